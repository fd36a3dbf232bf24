/*
 * Writes each edited name into the name state that RenameLocationConfirmAction reads on confirm.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.runtime.MutableState

internal class RenameNameHandler(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        name.value = text
    }
}
