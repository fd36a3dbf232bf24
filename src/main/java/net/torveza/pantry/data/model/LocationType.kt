/*
 * Defines the kinds of storage location, written to and read from JSON by their lowercase serial
 * names, and maps each kind to a string resource that getDisplayName resolves through a Context.
 */
package net.torveza.pantry.data.model

import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.torveza.pantry.R

@Serializable
enum class LocationType {
    /**
     * Encoded JSON uses these serial names, not the constant names, so changing one means earlier
     * encoded values no longer decode.
     */
    @SerialName("freezer") FREEZER,
    @SerialName("fridge") FRIDGE,
    @SerialName("cabinet") CABINET,
    @SerialName("drawer") DRAWER,
    @SerialName("pantry") PANTRY,
    @SerialName("shelf") SHELF,
    @SerialName("spice") SPICE,
    @SerialName("cellar") CELLAR,
    @SerialName("general") GENERAL;

    /**
     * The when has no else branch, so a new constant won't compile until it is given a string
     * resource.
     */
    fun getDisplayNameRes(): Int {
        return when (this) {
            FREEZER -> R.string.loc_type_freezer
            FRIDGE -> R.string.loc_type_fridge
            CABINET -> R.string.loc_type_cabinet
            DRAWER -> R.string.loc_type_drawer
            PANTRY -> R.string.loc_type_pantry
            SHELF -> R.string.loc_type_shelf
            SPICE -> R.string.loc_type_spice
            CELLAR -> R.string.loc_type_cellar
            GENERAL -> R.string.loc_type_general
        }
    }

    /**
     * For example, FRIDGE resolves R.string.loc_type_fridge in the given Context.
     */
    fun getDisplayName(context: Context): String {
        return context.getString(getDisplayNameRes())
    }
}
