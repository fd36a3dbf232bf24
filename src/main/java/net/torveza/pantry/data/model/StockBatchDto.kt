/*
 * Holds one stock batch decoded from snake_case JSON by kotlinx.serialization; only id, product_id
 * and location_id are required, and every other field falls back to its default when absent.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates stay unparsed strings, and the nested product and location objects are null unless the
 * payload embeds them.
 */
@Serializable
data class StockBatchDto(
    val id: Int,
    @SerialName("product_id") val productId: Int,
    @SerialName("location_id") val locationId: Int,
    val quantity: Double = 1.0,
    val unit: String = "stk",
    @SerialName("expiration_date") val expirationDate: String? = null,
    @SerialName("opened_at") val openedAt: String? = null,
    val notes: String? = null,
    @SerialName("batch_qr") val batchQr: String? = null,
    val product: ProductDto? = null,
    val location: LocationDto? = null,
    @SerialName("days_until_expiration") val daysUntilExpiration: Int? = null,
    @SerialName("label_png_url") val labelPngUrl: String? = null,
    @SerialName("label_svg_url") val labelSvgUrl: String? = null,
)
