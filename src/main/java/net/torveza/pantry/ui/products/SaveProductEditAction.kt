/*
 * Builds a ProductUpdateDto from the edit form and hands it to onSave. The parsed numbers are
 * fixed at construction, while the three text states are read on each invoke, so picking up new
 * parsed numbers needs a fresh instance.
 */
package net.torveza.pantry.ui.products

import androidx.compose.runtime.MutableState
import net.torveza.pantry.data.model.ProductUpdateDto

internal class SaveProductEditAction(
    private val onSave: (ProductUpdateDto) -> Unit,
    private val parsedMinimum: Double?,
    private val parsedShelfLife: Int?,
    private val defaultUnit: MutableState<String>,
    private val notes: MutableState<String>,
    private val storageType: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val defaultUnit = defaultUnit.value
        val trimmedDefaultUnit = defaultUnit.trim()
        // For example " kg " becomes "kg", and a blank unit becomes null.
        val normalizedDefaultUnit = trimmedDefaultUnit.ifBlank { null }
        val notes = notes.value
        // Notes are trimmed but never nulled, so blank notes are sent as an empty string.
        val trimmedNotes = notes.trim()
        val storageType = storageType.value
        val trimmedStorageType = storageType.trim()
        val normalizedStorageType = trimmedStorageType.ifBlank { null }
        val dto = ProductUpdateDto(
            defaultUnit = normalizedDefaultUnit,
            minimumStock = parsedMinimum,
            notes = trimmedNotes,
            defaultShelfLifeDays = parsedShelfLife,
            storageType = normalizedStorageType,
        )
        onSave(dto)
    }
}
