package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of a Mealie bridge call: the status check and adding to a shopping list. foodsCount is
 * only sent by the status check.
 */
@Serializable
data class MealieSyncResultDto(
    val success: Boolean = true,
    val message: String = "",
    @SerialName("foods_count") val foodsCount: Int? = null,
)
