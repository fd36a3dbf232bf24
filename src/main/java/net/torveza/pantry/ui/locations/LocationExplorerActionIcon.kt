package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.LocationExplorerActionIcon(viewModel: LocationViewModel) {
        // Knapp øverst til høyre som laster lokasjonene på nytt
        IconButton(onClick = viewModel::loadLocations) {
            // Reloads every location, not only the current selection.
            locationExplorerActionIconContent()
        }
    }
