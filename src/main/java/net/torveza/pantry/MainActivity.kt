/*
 * Routes pantry-scheme links that open the activity, whether at launch or while it is already
 * running, to the expiring list, the dashboard or the scanner. onCreate and onNewIntent only store
 * the link in pendingDeepLink, and handleDeepLink later passes it to handlePantryUri. Setup links
 * are handled in a coroutine that suspends in confirmSetupLink until the deferred published in
 * setupLinkToConfirm is completed. Only an accepted and confirmed code saves the server URL and
 * then the API key.
 */
package net.torveza.pantry

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.notifications.isExpiringDeepLink
import net.torveza.pantry.ui.dashboard.DashboardViewModel
import net.torveza.pantry.ui.navigation.Screen
import net.torveza.pantry.ui.scanner.ScanRouting
import net.torveza.pantry.ui.scanner.ScanTarget
import net.torveza.pantry.ui.scanner.ScannerViewModel
import net.torveza.pantry.ui.scanner.SetupQrResult

class MainActivity : ComponentActivity() {
    /**
     * Observable state holding the link still waiting to be handled, where null means none, so a
     * link set by onNewIntent reaches the composition without recreating the activity.
     */
    val pendingDeepLink = mutableStateOf<Uri?>(null)

    /** The server a setup link names while the user is asked about it, and where the answer goes. */
    val setupLinkToConfirm = mutableStateOf<Pair<String, CompletableDeferred<Boolean>>?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without data, or without an intent, leaves no pending link.
        pendingDeepLink.value = intent?.data
        val app = application as PantryApplication
        val repository = app.repository

        setContent {
            PantryApp(repository, this@MainActivity)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps the activity's intent in step with the newest link, so later reads do
        // not see the launch intent.
        setIntent(intent)
        pendingDeepLink.value = intent.data
    }

    fun handlePantryUri(
        uri: Uri,
        repository: PantryRepository,
        scannerViewModel: ScannerViewModel,
        dashboardViewModel: DashboardViewModel,
        navController: NavController
    ) {
        val uriStr = uri.toString()
        if (uri.scheme != "pantry") return

        if (isExpiringDeepLink(uriStr)) {
            // launchSingleTop keeps repeated links from stacking copies of the same screen on the
            // back stack.
            navController.navigate(Screen.Expiring.route) {
                launchSingleTop = true
            }
            return
        }

        val isSetup = ScanRouting.classify(uriStr) == ScanTarget.SETUP ||
            uri.host.equals("setup", ignoreCase = true)

        if (isSetup) {
            // An accepted setup code that the user confirms stores server URL and API key; a refused
            // one changes nothing; anything else goes to the scanner
            lifecycleScope.launch {
                val result = ScanRouting.checkSetupQr(uriStr)
                if (result is SetupQrResult.Accepted) {
                    // Any app or page can open this link, so the server it names is used only once
                    // the user has said yes to it.
                    if (!confirmSetupLink(result.url)) return@launch
                    // If saveServerUrl throws, runCatching turns that into a failure, and the link
                    // goes to the scanner instead.
                    val success = runCatching { repository.saveServerUrl(result.url) }.isSuccess
                    if (success) {
                        // The key is stored only after the URL saved, so a failed URL leaves the
                        // stored key untouched.
                        repository.saveApiKey(result.token)
                        dashboardViewModel.loadData()
                        navController.navigate(Screen.Dashboard.route) { launchSingleTop = true }
                    } else {
                        scannerViewModel.onBarcodeDetected(uriStr)
                        navController.navigate(Screen.Scanner.route) { launchSingleTop = true }
                    }
                } else {
                    // Codes that checkSetupQr does not accept are handed to the scanner as though
                    // they had been scanned.
                    scannerViewModel.onBarcodeDetected(uriStr)
                    navController.navigate(Screen.Scanner.route) { launchSingleTop = true }
                }
            }
        } else if (uriStr.startsWith("pantry://loc/") || uriStr.startsWith("pantry://batch/")) {
            scannerViewModel.onBarcodeDetected(uriStr)
            navController.navigate(Screen.Scanner.route) { launchSingleTop = true }
        }
    }

    /** Shows the setup link's server in PantryScreen's dialog and waits for the user's answer. */
    private suspend fun confirmSetupLink(url: String): Boolean {
        val answer = CompletableDeferred<Boolean>()
        setupLinkToConfirm.value = url to answer
        return try {
            answer.await()
        } finally {
            // finally clears the prompt even if the coroutine is cancelled while waiting, so no
            // stale dialog stays up.
            setupLinkToConfirm.value = null
        }
    }
}
