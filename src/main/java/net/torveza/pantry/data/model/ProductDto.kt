/*
 * Holds one product record as JSON reads or writes it through kotlinx.serialization, with
 * @SerialName mapping the snake_case keys to the Kotlin properties.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that lacks any key still decodes, for example defaultUnit
 * becomes "stk". A JSON null is accepted only for the nullable properties, so minimumStock and
 * storageType may be null despite their 0.0 and "pantry" defaults.
 */
@Serializable
data class ProductDto(
    val id: Int = 0,
    val ean: String = "",
    val name: String = "",
    val brand: String? = null,
    val category: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("default_unit") val defaultUnit: String = "stk",
    @SerialName("default_shelf_life_days") val defaultShelfLifeDays: Int? = null,
    @SerialName("minimum_stock") val minimumStock: Double? = 0.0,
    @SerialName("mealie_food_id") val mealieFoodId: String? = null,
    val notes: String? = null,
    @SerialName("is_custom") val isCustom: Boolean = false,
    @SerialName("storage_type") val storageType: String? = "pantry",
    @SerialName("total_stock") val totalStock: Double = 0.0,
    @SerialName("label_png_url") val labelPngUrl: String? = null,
    @SerialName("label_svg_url") val labelSvgUrl: String? = null,
    @SerialName("qr_png_url") val qrPngUrl: String? = null,
    @SerialName("qr_svg_url") val qrSvgUrl: String? = null,
)
