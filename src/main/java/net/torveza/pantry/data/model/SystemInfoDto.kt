package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * System info: service name, version and feature flags.
 */
@Serializable
data class SystemInfoDto(
    val service: String = "",
    val version: String = "",
    @SerialName("auth_enabled") val authEnabled: Boolean = false,
    @SerialName("mealie_configured") val mealieConfigured: Boolean = false,
    @SerialName("kassal_configured") val kassalConfigured: Boolean = false,
)
