/*
 * Wraps a mutable Compose state as a callback storing each new notes string.
 */
package net.torveza.pantry.ui.products

import androidx.compose.runtime.MutableState

internal class NotesSetter(
    private val notes: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        notes.value = value
    }
}
