/*
 * Defines the app's navigation destinations as objects, each bundling a route string, a title
 * string resource id and an icon vector.
 */
package net.torveza.pantry.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import net.torveza.pantry.R

/**
 * The route is each destination's plain string key; the six routes below are distinct lowercase
 * words, so a route names one object.
 */
sealed class Screen(val route: String, val titleRes: Int, val icon: ImageVector) {
    /**
     * Each destination is a singleton object, so one instance serves every reference to it.
     */
    object Dashboard : Screen("dashboard", R.string.nav_dashboard, Icons.Default.Dashboard)
    object Products : Screen("products", R.string.nav_products, Icons.Default.Inventory2)
    object Scanner : Screen("scanner", R.string.nav_scanner, Icons.Default.QrCodeScanner)
    object Locations : Screen("locations", R.string.nav_locations, Icons.Default.Folder)
    object Expiring : Screen("expiring", R.string.nav_expiring, Icons.Default.Alarm)
    object Settings : Screen("settings", R.string.nav_settings, Icons.Default.Settings)
}
