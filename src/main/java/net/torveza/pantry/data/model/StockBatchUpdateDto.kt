package net.torveza.pantry.data.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Partial update of a stock batch; null fields are left out of the encoded body. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class StockBatchUpdateDto(
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("location_id") val locationId: Int? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val quantity: Double? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val unit: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("expiration_date") val expirationDate: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val notes: String? = null,
)
