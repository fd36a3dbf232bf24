/*
 * Builds the app's navigation graph from one NavHostController and six view models supplied at
 * construction, so each destination gets the same view model instance on every recomposition.
 * Calling the object with padding hosts the graph, starts at the Dashboard route and maps each
 * Screen route to its screen composable. Only Dashboard and Settings receive navigation callbacks;
 * the other screens get just their view model.
 */
package net.torveza.pantry

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import net.torveza.pantry.ui.dashboard.DashboardScreen
import net.torveza.pantry.ui.dashboard.DashboardViewModel
import net.torveza.pantry.ui.expiring.ExpiringScreen
import net.torveza.pantry.ui.expiring.ExpiringViewModel
import net.torveza.pantry.ui.locations.LocationViewModel
import net.torveza.pantry.ui.locations.LocationsScreen
import net.torveza.pantry.ui.navigation.Screen
import net.torveza.pantry.ui.products.ProductsScreen
import net.torveza.pantry.ui.products.ProductsViewModel
import net.torveza.pantry.ui.scanner.ScannerScreen
import net.torveza.pantry.ui.scanner.ScannerViewModel
import net.torveza.pantry.ui.settings.SettingsScreen
import net.torveza.pantry.ui.settings.SettingsViewModel

/**
 * Because the view models are constructor fields rather than obtained inside composables, their
 * lifetime is set by whoever constructs this class.
 */
class MainNavContent(
    private val navController: NavHostController,
    private val dashboardViewModel: DashboardViewModel,
    private val scannerViewModel: ScannerViewModel,
    private val locationViewModel: LocationViewModel,
    private val productsViewModel: ProductsViewModel,
    private val expiringViewModel: ExpiringViewModel,
    private val settingsViewModel: SettingsViewModel
) {
    /**
     * Declaring invoke as an operator lets callers write mainNavContent(padding), as if this were
     * a composable function.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The caller's padding is applied to the whole host, so every destination is laid out
        // inside it rather than each screen handling it.
        NavHost(
            navController = navController,
            startDestination = Screen.Dashboard.route,
            modifier = Modifier.padding(innerPadding)
        ) {
            // Dashboard is the start destination; its actions push Scanner, Locations or Expiring on
            // top, so Back returns to Dashboard.
            composable(Screen.Dashboard.route) {
                DashboardScreen(
                    dashboardViewModel,
                    { navController.navigate(Screen.Scanner.route) },
                    { navController.navigate(Screen.Locations.route) },
                    { navController.navigate(Screen.Expiring.route) },
                )
            }
            composable(Screen.Scanner.route) { ScannerScreen(scannerViewModel) }
            composable(Screen.Locations.route) { LocationsScreen(locationViewModel) }
            composable(Screen.Products.route) { ProductsScreen(productsViewModel) }
            composable(Screen.Expiring.route) { ExpiringScreen(expiringViewModel) }
            // Settings gets popBackStack as its back action, which removes Settings and shows
            // whichever entry lies beneath it.
            composable(Screen.Settings.route) { SettingsScreen(settingsViewModel, { navController.popBackStack() }) }
        }
    }
}
