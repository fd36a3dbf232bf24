/*
 * Models one scanned staging entry as JSON, with kotlinx.serialization mapping the snake_case keys
 * onto Kotlin properties.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys may be missing only for properties with defaults. Decoding fails if id, ean, product_name
 * or scanned_at is absent.
 */
@Serializable
data class StagingItemDto(
    val id: Int,
    val ean: String,
    @SerialName("product_id") val productId: Int? = null,
    @SerialName("product_name") val productName: String,
    @SerialName("product_brand") val productBrand: String? = null,
    @SerialName("product_image_url") val productImageUrl: String? = null,
    val quantity: Double = 1.0,
    val unit: String = "stk",
    @SerialName("shopping_list_item_id") val shoppingListItemId: String? = null,
    val status: String = "pending",
    @SerialName("scanned_at") val scannedAt: String,
)
