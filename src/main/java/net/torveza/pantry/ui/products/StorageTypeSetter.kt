/*
 * Wraps a mutable Compose state as a callback that stores each new storage-type string.
 */
package net.torveza.pantry.ui.products

import androidx.compose.runtime.MutableState

internal class StorageTypeSetter(
    private val storageType: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        storageType.value = value
    }
}
