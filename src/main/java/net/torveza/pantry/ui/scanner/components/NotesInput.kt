/*
 * Callback that copies each edited text value, unchanged, into the shared notes state.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.runtime.MutableState

internal class NotesInput(
    private val notes: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        notes.value = text
    }
}
