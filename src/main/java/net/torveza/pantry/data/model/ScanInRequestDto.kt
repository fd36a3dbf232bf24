/*
 * Holds one scan-in request for kotlinx.serialization: the ean and location id are required,
 * quantity defaults to 1.0, and all other fields default to null, with SerialName mapping several
 * properties to snake_case JSON keys.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether the default quantity and null fields get encoded depends on the Json instance's
 * encodeDefaults setting.
 */
@Serializable
data class ScanInRequestDto(
    val ean: String,
    @SerialName("location_id") val locationId: Int,
    val quantity: Double = 1.0,
    val unit: String? = null,
    @SerialName("expiration_date") val expirationDate: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("product_brand") val productBrand: String? = null,
    @SerialName("product_category") val productCategory: String? = null,
    @SerialName("product_image_url") val productImageUrl: String? = null,
    val notes: String? = null,
    @SerialName("client_op_id") val clientOpId: String? = null,
)
