/*
 * Serializable response pairing one product with its stock batches; fields missing from the input
 * decode to the defaults shown.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PortionBatchResponseDto(
    val batches: List<StockBatchDto> = emptyList(),
    val product: ProductDto = ProductDto(),
)
