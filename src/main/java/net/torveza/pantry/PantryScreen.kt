/*
 * Assembles the app's main screen: a navigation controller, camera and notification permission
 * requests, six view models from one factory, deep-link handling, a bottom bar with navigation
 * content, and a setup-link confirmation dialog. The current route, read from the back stack,
 * feeds both the bottom bar and the deep-link effect. The view models are obtained here, above the
 * navigation content, and handed down to it, so they are scoped to the owner above the navigation
 * host rather than to individual destinations.
 */
package net.torveza.pantry

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.dashboard.DashboardViewModel
import net.torveza.pantry.ui.expiring.ExpiringViewModel
import net.torveza.pantry.ui.locations.LocationViewModel
import net.torveza.pantry.ui.navigation.Screen
import net.torveza.pantry.ui.products.ProductsViewModel
import net.torveza.pantry.ui.scanner.ScannerViewModel
import net.torveza.pantry.ui.settings.SettingsViewModel

@Composable
internal fun PantryScreen(repository: PantryRepository, activity: MainActivity) {
    val navController = rememberNavController()
    // Reading the back stack as state makes this composable recompose on every navigation; the
    // entry is null until the NavHost has set its graph and first destination.
    val currentBackStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = currentBackStackEntry?.destination?.route

    // Permissions
    val hasCameraPermission = remember {
        // The initial value comes from a synchronous check, so an already granted permission is
        // known on the first frame; remember keeps the holder across recompositions.
        mutableStateOf(
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // The result callback gets the same state holder the check above fills, so a permission result
    // can update what the UI reads.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        PermissionResultHandler(hasCameraPermission),
    )

    // Keyed on Unit, the request runs once when this composable enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { requestCameraPermission(cameraPermissionLauncher, hasCameraPermission) }

    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        NotificationPermissionCallback,
    )

    // Same run-once pattern as the camera request, here given the activity and the notification
    // launcher.
    LaunchedEffect(Unit) { requestNotificationPermission(activity, notificationPermissionLauncher) }

    // Keyed on repository: the same repository reuses the factory across recompositions, while a
    // new one builds a new factory.
    val viewModelFactory = remember(repository) { PantryViewModelFactory(repository) }

    // Each call is keyed by view model class, so once a type exists the stored instance is
    // returned and the factory is not asked again.
    val dashboardViewModel: DashboardViewModel = viewModel(factory = viewModelFactory)
    val scannerViewModel: ScannerViewModel = viewModel(factory = viewModelFactory)
    val locationViewModel: LocationViewModel = viewModel(factory = viewModelFactory)
    val productsViewModel: ProductsViewModel = viewModel(factory = viewModelFactory)
    val expiringViewModel: ExpiringViewModel = viewModel(factory = viewModelFactory)
    val settingsViewModel: SettingsViewModel = viewModel(factory = viewModelFactory)

    // Deep link handling
    val pendingDeepLink = activity.pendingDeepLink
    // Re-runs whenever the pending link value changes; posting an equal value again does not
    // retrigger it. A link that starts the app waits for the first destination: navigating needs
    // the NavHost's graph.
    LaunchedEffect(pendingDeepLink.value, currentRoute != null) {
        if (currentRoute != null) {
            // The link state holder itself is passed, not the value read for the key, together
            // with the navigation controller and two view models.
            handleDeepLink(pendingDeepLink, activity, repository, scannerViewModel, dashboardViewModel, navController)
        }
    }

    val screens =
        listOf(
            Screen.Dashboard,
            Screen.Scanner,
            Screen.Locations,
            Screen.Products,
            Screen.Expiring,
            Screen.Settings
        )

    // The navigation content returns a function of the padding, invoked here so destinations sit
    // clear of the bottom bar; the setup dialog below is drawn after the Scaffold only while a
    // pair is pending, and each button or dismissal completes its answer with true or false.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            PantryBottomBar(screens = screens, currentRoute = currentRoute, navController = navController)
        }
    ) { innerPadding ->
        MainNavContent(
            navController = navController,
            dashboardViewModel = dashboardViewModel,
            scannerViewModel = scannerViewModel,
            locationViewModel = locationViewModel,
            productsViewModel = productsViewModel,
            expiringViewModel = expiringViewModel,
            settingsViewModel = settingsViewModel,
        )(innerPadding)
    }

    // A setup link changes server and key only when the user confirms the server it names.
    activity.setupLinkToConfirm.value?.let { (url, answer) ->
        AlertDialog(
            onDismissRequest = { answer.complete(false) },
            text = { Text(stringResource(R.string.setup_link_confirm, url)) },
            confirmButton = {
                TextButton(onClick = { answer.complete(true) }) { Text(stringResource(R.string.action_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { answer.complete(false) }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
}
