package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A food entry in Mealie; its id is Mealie's UUID string.
 */
@Serializable
data class MealieFoodDto(
    val id: String,
    val name: String,
    @SerialName("plural_name") val pluralName: String? = null,
    val description: String? = null,
)
