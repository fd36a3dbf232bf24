/*
 * Wraps app content in a MaterialTheme whose color scheme depends on the light/dark mode and on
 * the platform version. With dynamicColor on and Android 12 (API 31) or newer, the scheme comes
 * from the system's dynamic colors; otherwise the fixed green/orange schemes below are used.
 * Typography always comes from Type.kt.
 */
package net.torveza.pantry.ui.theme

import android.os.Build

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Fixed dark scheme: light green tones from Color.kt paired with black text on primary and
 * secondary.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Green80,
    onPrimary = Color.Black,
    secondary = GreenGrey80,
    onSecondary = Color.Black,
    tertiary = Orange80,
    background = DarkBackground,
    onBackground = Color.White,
    surface = DarkSurface,
    onSurface = Color.White,
)

private val LightColorScheme = lightColorScheme(
    primary = Green40,
    onPrimary = Color.White,
    secondary = GreenGrey40,
    onSecondary = Color.White,
    tertiary = Orange40,
    background = LightBackground,
    onBackground = Color.Black,
    surface = LightSurface,
    onSurface = Color.Black,
)

@Composable
fun MealiePantryTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    // The SDK check guards the dynamic scheme functions, which exist only from API 31, so older
    // devices take the fixed schemes even when dynamicColor is true.
    val scheme: ColorScheme =
        if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The context is read only in this branch, because the dynamic scheme builders need it
            // and the fixed schemes do not.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        } else {
            if (darkTheme) DarkColorScheme else LightColorScheme
        }
    MaterialTheme(
        colorScheme = scheme,
        typography = Typography,
        content = content,
    )
}
