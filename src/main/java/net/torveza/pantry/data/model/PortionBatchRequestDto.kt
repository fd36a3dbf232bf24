package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request to create portioned batches of one product.
 *
 * - `count` = how many packages are opened
 * - `portion_quantity` = size of one portion in `unit`
 */
@Serializable
data class PortionBatchRequestDto(
    val ean: String,
    @SerialName("location_id") val locationId: Int,
    val count: Int = 1,
    @SerialName("portion_quantity") val portionQuantity: Double = 1.0,
    val unit: String = "stk",
    @SerialName("expiration_date") val expirationDate: String? = null,
    val notes: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("product_brand") val productBrand: String? = null,
    @SerialName("product_category") val productCategory: String? = null,
    @SerialName("product_image_url") val productImageUrl: String? = null,
    @SerialName("client_op_id") val clientOpId: String? = null,
)
