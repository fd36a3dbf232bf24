/*
 * Composable dialog title that fills the locations_delete_title string with the location's name,
 * so that resource must take one format argument.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class DeleteTitleContent(
    private val loc: LocationTreeNodeDto,
) {
    @Composable
    operator fun invoke() {
        Text(stringResource(R.string.locations_delete_title, loc.name))
    }
}
