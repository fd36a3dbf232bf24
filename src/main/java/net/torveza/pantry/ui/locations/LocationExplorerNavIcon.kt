/*
 * Shows an icon button only while a location is selected, and pressing it clears the selection on
 * the view model.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LocationExplorerNavIcon(screenState: State<LocationUiState>, viewModel: LocationViewModel) {
        // The state is read during composition, so the button appears or disappears when the
        // selection changes, and nothing is drawn when none is set.
        if (screenState.value.selectedLocation != null) {
            IconButton(onClick = viewModel::clearSelection) {
                locationExplorerNavIconContent()
            }
        }
    }
