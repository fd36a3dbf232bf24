/*
 * A Compose text button, labelled with the close string resource, that asks the view model to
 * dismiss the QR dialog when tapped.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

internal class DismissQrDialogButton(
    private val viewModel: LocationViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = TextButton(
        onClick = {
            viewModel.dismissQrDialog()
        },
        content = { Text(stringResource(R.string.action_close)) },
    )
}
