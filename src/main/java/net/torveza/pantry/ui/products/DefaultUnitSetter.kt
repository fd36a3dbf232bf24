/*
 * Wraps a mutable Compose state as a one-argument callback that stores each new default-unit
 * string.
 */
package net.torveza.pantry.ui.products

import androidx.compose.runtime.MutableState

internal class DefaultUnitSetter(
    private val defaultUnit: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        defaultUnit.value = value
    }
}
