/*
 * Callable that opens a menu by setting the shared open flag to true.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(
    private val isMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isMenuOpen.value = true
    }
}
