/*
 * Describes a barcode lookup result as decoded by kotlinx.serialization, with snake_case JSON keys
 * bound to constructor properties and exposed again through camelCase read-only getters.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BarcodeLookupResultDto(
    val ean: String,
    val name: String,
    val brand: String? = null,
    val category: String? = null,
    @SerialName("image_url") val image_url: String? = null,
    @SerialName("default_unit") val default_unit: String? = "stk",
    val source: String = "unknown",
    @SerialName("is_existing") val is_existing: Boolean = false,
    val existingProduct: ProductDto? = null,
    @SerialName("found_in_digi") val foundInDigi: Boolean = false,
    @SerialName("requires_manual_entry") val requiresManualEntry: Boolean = false,
) {
    /**
     * These getters just forward to the serialized fields, so the JSON key names stay unchanged.
     */
    val imageUrl: String?
        get() = image_url

    // Falls back to "stk" when the server sends an explicit null unit
    val defaultUnit: String
        get() = default_unit ?: "stk"

    val isExisting: Boolean
        get() = is_existing
}
