/*
 * Supplies the rename and delete entries of a location's dropdown menu. Each entry first clears
 * the shared open flag, which closes the menu, and then calls the matching callback passed in by
 * the caller.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

internal class LocationTreeMenuItems(
    private val onRenameClick: () -> Unit,
    private val onDeleteClick: () -> Unit,
    private val isMenuOpen: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(dropdownMenu: ColumnScope) {
        // Each click lambda is remembered with its callback as the key, so recompositions reuse
        // the lambda until a different callback instance is passed in.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.locations_rename)) },
            onClick = remember(onRenameClick) {
                {
                    isMenuOpen.value = false
                    onRenameClick()
                }
            },
        )

        DropdownMenuItem(
            text = { Text(stringResource(R.string.action_delete)) },
            onClick = remember(onDeleteClick) {
                {
                    isMenuOpen.value = false
                    onDeleteClick()
                }
            },
        )
    }
}
