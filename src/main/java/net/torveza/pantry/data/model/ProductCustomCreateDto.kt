/*
 * A serializable record of a custom product, with snake_case JSON keys wherever the Kotlin
 * property names differ.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name is required; when omitted, the unit defaults to "stk", the storage type to "pantry",
 * and every other field to null.
 */
@Serializable
data class ProductCustomCreateDto(
    val name: String,
    val category: String? = null,
    val description: String? = null,
    @SerialName("default_unit")
    val defaultUnit: String = "stk",
    @SerialName("default_location_id")
    val defaultLocationId: Int? = null,
    @SerialName("default_shelf_life_days")
    val defaultShelfLifeDays: Int? = null,
    @SerialName("storage_type")
    val storageType: String = "pantry",
    val notes: String? = null,
)
