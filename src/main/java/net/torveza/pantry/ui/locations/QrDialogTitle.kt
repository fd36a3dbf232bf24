/*
 * Title for the QR code dialog, built from a formatted string resource with the location's name as
 * its argument.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class QrDialogTitle(
    private val loc: LocationTreeNodeDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Text(stringResource(R.string.locations_qr_dialog_title, loc.name))
}
