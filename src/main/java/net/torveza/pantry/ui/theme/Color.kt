package net.torveza.pantry.ui.theme

import androidx.compose.ui.graphics.Color

// Green family (primary accent)
val Green80 = Color(0xFFA5D6A7) // light green
/**
 * The 80 shades feed the dark scheme and the 40 shades feed the light one in Theme.kt.
 */
val GreenGrey80 = Color(0xFFC8E6C9) // pale green
val Orange80 = Color(0xFFFFCC80) // warm accent

val Green40 = Color(0xFF2E7D32)
val GreenGrey40 = Color(0xFF388E3C)
val Orange40 = Color(0xFFE65100)

// Accent / neutral palette
val DarkBackground = Color(0xFF121212)
val DarkSurface = Color(0xFF1E1E1E)
val DarkCard = Color(0xFF2C2C2C)
val LightBackground = Color(0xFFF8F9FA)
val LightSurface = Color(0xFFFFFFFF)
