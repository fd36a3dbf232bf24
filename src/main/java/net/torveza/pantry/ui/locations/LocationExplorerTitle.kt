/*
 * Shows a bold title: the name of the selected location, or the locations_title string resource
 * when nothing is selected.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import net.torveza.pantry.R

@Composable
internal fun LocationExplorerTitle(screenState: State<LocationUiState>) {
    val currentLocation = screenState.value.selectedLocation
    // If Pantry is selected, the title reads "Pantry". After the selection is cleared, it falls
    // back to the resource text.
    Text(
        text = currentLocation?.name ?: stringResource(R.string.locations_title),
        fontWeight = FontWeight.Bold
    )
}
