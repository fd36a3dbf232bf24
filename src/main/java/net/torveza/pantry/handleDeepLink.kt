/*
 * Consumes the pending deep link once: a non-null value goes through the activity's
 * handlePantryUri, and the activity's pendingDeepLink is then cleared.
 */
package net.torveza.pantry

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.dashboard.DashboardViewModel
import net.torveza.pantry.ui.scanner.ScannerViewModel

fun handleDeepLink(
    deepLink: MutableState<Uri?>,
    activity: MainActivity,
    repository: PantryRepository,
    scannerViewModel: ScannerViewModel,
    dashboardViewModel: DashboardViewModel,
    navController: NavHostController,
) {
    deepLink.value?.let { uri ->
        activity.handlePantryUri(uri, repository, scannerViewModel, dashboardViewModel, navController)
        // Clearing happens as soon as handlePantryUri returns, while a setup link's coroutine goes
        // on waiting for the user's answer.
        activity.pendingDeepLink.value = null
    }
}
