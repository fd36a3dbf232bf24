/*
 * Composable confirm button for the delete dialog, showing the delete string. Clicking runs a
 * DeleteLocationAction bound to this view model and location, so the click targets the location
 * this content was built with.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class DeleteConfirmContent(
    private val viewModel: LocationViewModel,
    private val loc: LocationTreeNodeDto,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = DeleteLocationAction(viewModel, loc)) {
            Text(stringResource(R.string.action_delete))
        }
    }
}
