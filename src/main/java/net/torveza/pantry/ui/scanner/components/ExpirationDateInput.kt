/*
 * Callback that writes each edited text value into the shared expiration-date state, unchanged and
 * unvalidated.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.runtime.MutableState

internal class ExpirationDateInput(
    private val expirationDate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        expirationDate.value = text
    }
}
