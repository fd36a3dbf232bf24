/*
 * Holds the decoded reply to a scan: the product, an optional location and batch, the remaining
 * stock, and whether a Mealie shopping-list push happened.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON that lacks any key still decodes; snake_case keys map through
 * SerialName.
 */
@Serializable
data class ScanResponseDto(
    val success: Boolean = true,
    val message: String = "",
    val product: ProductDto = ProductDto(),
    val location: LocationDto? = null,
    val batch: StockBatchDto? = null,
    @SerialName("remaining_total_stock") val remainingTotalStock: Double = 0.0,
    @SerialName("auto_added_to_mealie_shopping_list") val autoAddedToMealieShoppingList: Boolean = false,
    @SerialName("mealie_push_status") val mealiePushStatus: String = "not_needed",
    @SerialName("mealie_push_reason") val mealiePushReason: String? = null
)
