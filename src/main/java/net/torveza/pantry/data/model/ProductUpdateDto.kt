package net.torveza.pantry.data.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Null fields are always left out of the encoded output.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ProductUpdateDto(
    @EncodeDefault(EncodeDefault.Mode.NEVER) val name: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val brand: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val category: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("default_unit") val defaultUnit: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("minimum_stock") val minimumStock: Double? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("mealie_food_id") val mealieFoodId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val notes: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("default_shelf_life_days") val defaultShelfLifeDays: Int? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("storage_type") val storageType: String? = null,
)
