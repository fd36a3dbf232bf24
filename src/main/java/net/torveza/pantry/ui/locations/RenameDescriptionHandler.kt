/*
 * Stores each edited text in the description state that RenameLocationConfirmAction later reads.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.runtime.MutableState

internal class RenameDescriptionHandler(
    private val description: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        description.value = text
    }
}
