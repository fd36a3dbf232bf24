/*
 * Sends the current name and description states to onConfirm when it is invoked.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.runtime.MutableState

internal class RenameLocationConfirmAction(
    private val onConfirm: (String, String?) -> Unit,
    private val name: MutableState<String>,
    private val description: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onConfirm(
            name.value,
            description.value.ifBlank { null }
        )
    }
}
