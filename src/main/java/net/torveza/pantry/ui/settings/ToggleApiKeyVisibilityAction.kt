/*
 * Flips the shared visibility flag, so each press inverts whatever value it holds.
 */
package net.torveza.pantry.ui.settings

import androidx.compose.runtime.MutableState

class ToggleApiKeyVisibilityAction(private val isApiKeyVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isApiKeyVisible.value = !isApiKeyVisible.value
    }
}
