/*
 * Wraps a mutable Compose state as a callback that stores each new shelf-life-days string.
 */
package net.torveza.pantry.ui.products

import androidx.compose.runtime.MutableState

internal class ShelfLifeDaysSetter(
    private val shelfLifeDays: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        shelfLifeDays.value = value
    }
}
