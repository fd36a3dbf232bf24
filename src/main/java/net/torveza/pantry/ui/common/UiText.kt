package net.torveza.pantry.ui.common

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Text for the UI that view models can hold without a Context: a string resource with its format
 * arguments, or several texts shown one after another.
 */
sealed class UiText {
    data class Res(@StringRes val id: Int, val args: List<Any>) : UiText()

    data class Joined(val parts: List<UiText>) : UiText()

    /** Resolves against [context]; Joined parts are separated by a space. */
    fun asString(context: Context): String = when (this) {
        is Res -> context.getString(id, *args.toTypedArray())
        is Joined -> parts.joinToString(" ") { it.asString(context) }
    }

    companion object {
        fun res(@StringRes id: Int, vararg args: Any): UiText = Res(id, args.toList())
    }
}

@Composable
fun UiText.asString(): String = asString(LocalContext.current)
