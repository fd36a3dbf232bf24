/*
 * Callable that closes a menu by setting the shared open flag to false.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(
    private val isMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isMenuOpen.value = false
    }
}
