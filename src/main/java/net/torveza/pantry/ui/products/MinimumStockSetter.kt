/*
 * Wraps a mutable Compose state as a callback that stores each new minimum-stock string.
 */
package net.torveza.pantry.ui.products

import androidx.compose.runtime.MutableState

internal class MinimumStockSetter(
    private val minimumStock: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        minimumStock.value = value
    }
}
