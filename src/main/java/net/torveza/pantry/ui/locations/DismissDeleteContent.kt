/*
 * Composable cancel button for the delete dialog. Clicking runs DismissDeleteAction, so dismissing
 * goes through the same view model call as CancelDeleteAction.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

internal class DismissDeleteContent(
    private val viewModel: LocationViewModel,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = DismissDeleteAction(viewModel)) {
            Text(stringResource(R.string.action_cancel))
        }
    }
}
