/*
 * Serializable request body keyed by an EAN; omitted fields default to quantity 1.0 and reason
 * "consumed", others to null.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two properties use snake_case JSON keys, and under default kotlinx.serialization settings
 * properties still equal to their defaults are left out of the encoded JSON.
 */
@Serializable
data class ScanOutRequestDto(
    val ean: String,
    @SerialName("location_id") val locationId: Int? = null,
    val quantity: Double = 1.0,
    val reason: String? = "consumed",
    val notes: String? = null,
    @SerialName("client_op_id") val clientOpId: String? = null,
)
