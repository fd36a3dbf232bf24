/*
 * Serializable data record for one audit entry: an action on a product with a quantity change,
 * remaining stock, optional location, reason and notes, and a timestamp string.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON lacking any key still decodes, taking that default instead
 * of failing; snake_case keys map through SerialName.
 */
@Serializable
data class AuditEntryDto(
    val id: Int = 0,
    val action: String = "",
    @SerialName("product_id") val productId: Int = 0,
    @SerialName("location_id") val locationId: Int? = null,
    @SerialName("quantity_change") val quantityChange: Double = 0.0,
    @SerialName("remaining_stock") val remainingStock: Double = 0.0,
    val reason: String? = null,
    val notes: String? = null,
    val timestamp: String = "",
)
