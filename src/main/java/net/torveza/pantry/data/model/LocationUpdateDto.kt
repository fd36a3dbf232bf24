package net.torveza.pantry.data.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Null fields are never written, whatever the Json configuration says.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class LocationUpdateDto(
    @EncodeDefault(EncodeDefault.Mode.NEVER) val name: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val description: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("parent_id") val parentId: Int? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val type: LocationType? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val color: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val icon: String? = null
)
