/*
 * Decoded reply pairing a stock batch with a staging item, plus a status flag and message.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing success or message fields take their defaults; batch and staging_item must be present to
 * decode.
 */
@Serializable
data class StagingCommitResponseDto(
    val success: Boolean = true,
    val message: String = "",
    val batch: StockBatchDto,
    @SerialName("staging_item") val stagingItem: StagingItemDto,
)
