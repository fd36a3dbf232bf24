/*
 * Drives the Scanner tab of MainActivity by calling the view model's onBarcodeDetected as the
 * camera path would, then checks uiState, the screen and the repository. openScanner fetches the
 * same ScannerViewModel the screen uses, so state changes show in the UI. awaitState idles the
 * main looper on every poll. Between them, the tests cover stocking a scanned product, a double
 * confirmation, a search cancelled in flight, location and batch QR codes, portioning into labels,
 * and a take-out queued while the server is down.
 */
package net.torveza.pantry.scanner

import android.content.Context
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.MainActivity
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.R
import net.torveza.pantry.StubServerRule
import net.torveza.pantry.ui.scanner.ScanMode
import net.torveza.pantry.ui.scanner.ScanStatusTone
import net.torveza.pantry.ui.scanner.ScannerUiState
import net.torveza.pantry.ui.scanner.ScannerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The scan loop through the Scanner tab, fed codes the way the camera hands them on. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ScannerFlowTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The server starts before the activity and outlives it.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private lateinit var scanner: ScannerViewModel

    private val repository get() = (ApplicationProvider.getApplicationContext<Context>() as PantryApplication).repository

    /**
     * Expected text comes from the app's own string resources with format arguments, so assertions
     * follow its wording.
     */
    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /** Waits on the state, idling the main looper the view model's coroutines resume on. */
    private fun awaitState(condition: (ScannerUiState) -> Boolean): ScannerUiState {
        // Throws ComposeTimeoutException if the condition stays false for 10 s.
        compose.waitUntil(10_000) { compose.waitForIdle(); condition(scanner.uiState.value) }
        return scanner.uiState.value
    }

    @Before
    fun openScanner() {
        // Opening the tab composes the screen, which creates the view model before it is looked
        // up.
        compose.onNodeWithText(text(R.string.nav_scanner)).performClick()
        // The one the app's screen holds: PantryScreen makes it in the activity's store.
        scanner = ViewModelProvider(compose.activity)[ScannerViewModel::class.java]
        // Tests dereference activeLocation with !!, so setup waits until the server has supplied
        // one.
        awaitState { it.activeLocation != null }
    }

    @Test
    fun productBarcodeBecomesPendingAndIsStockedInAtActiveLocation() {
        // The stub resolves this EAN to Butter.
        scanner.onBarcodeDetected("7038010000041")
        // Both flags are needed: pendingItem can be set while the lookup still runs.
        val pending = awaitState { it.pendingItem != null && !it.isLookupLoading }
        assertEquals("Butter", pending.pendingItem!!.name)
        val active = pending.activeLocation!!
        compose.onNodeWithText("Butter").assertIsDisplayed()

        // The button text carries the active location's name, so it is built from the same
        // resource.
        compose.onNodeWithText(text(R.string.pending_place_in_active_loc, active.name)).performClick()

        val done = awaitState { !it.isWaitingForLocation }
        assertEquals(ScanStatusTone.SUCCESS, done.statusTone)
        val stocked = runBlocking { repository.getInventory(active.id) }
        // any(), because the location may hold other items. A new scan is stocked with quantity
        // 1.0.
        assertTrue(stocked.any { it.product?.name == "Butter" && it.quantity == 1.0 })
    }

    @Test
    fun aSecondConfirmationWhileTheFirstRunsStocksTheItemOnce() {
        scanner.onBarcodeDetected("7038010000041")
        val active = awaitState { it.pendingItem != null && !it.isLookupLoading }.activeLocation!!
        // Sums every Butter batch at the location, so a second stocking would show as a total
        // above 1.0.
        val butter = { runBlocking { repository.getInventory(active.id) }.filter { it.product?.name == "Butter" }.sumOf { it.quantity } }

        // A double tap: both confirmations are under way before either lookup has come back.
        compose.runOnUiThread {
            scanner.confirmWithActiveLocation()
            scanner.confirmWithActiveLocation()
        }

        awaitState { !it.isWaitingForLocation }
        // The wait must time out: for 3 s the total never exceeds 1.0. The exact check that
        // follows rules out zero as well.
        assertThrows("The item was stocked twice", ComposeTimeoutException::class.java) {
            compose.waitUntil(3_000) { butter() > 1.0 }
        }
        assertEquals(1.0, butter(), 0.0)
    }

    @Test
    fun aSearchCancelledInFlightLeavesNoError() {
        // A server that takes the connection and never answers keeps the search in flight.
        ServerSocket(0).use { silent ->
            runBlocking { repository.saveServerUrl("https://localhost:${silent.localPort}") }
            compose.runOnUiThread {
                scanner.openProductSearch()
                scanner.setProductSearchQuery("Butter")
            }
            // Dismissing only after loading starts makes the cancel land mid-request.
            awaitState { it.isProductSearchLoading }

            compose.runOnUiThread { scanner.dismissProductSearch() }

            compose.waitForIdle()
            // Cancelling must not be reported as a failure in statusMessage.
            assertEquals(null, scanner.uiState.value.statusMessage)
        }
    }

    @Test
    fun locationQrWithNothingPendingOpensInspectionWithItsInventory() {
        // With nothing pending, a location code opens inspection rather than placing anything.
        scanner.onBarcodeDetected("pantry://loc/fridge")

        val state = awaitState { it.inspectedLocation != null && !it.isInspectingLoading }
        assertTrue(state.isLocationInspectionOpen)
        assertEquals("Fridge", state.inspectedLocation!!.name)
        // In the stub, the Fridge holds only Whole milk.
        assertEquals(listOf("Whole milk"), state.inspectedInventory.map { it.product?.name })
        compose.onNodeWithText("Whole milk").assertIsDisplayed()
    }

    @Test
    fun batchQrOpensScanOutSheetWithBatchQuantity() {
        // Batch 2 carries 500 as its quantity, and the scan switches the mode to INVENTORY_OUT.
        scanner.onBarcodeDetected("pantry://batch/2")

        val state = awaitState { it.isBottomSheetOpen }
        assertEquals(ScanMode.INVENTORY_OUT, state.scanMode)
        assertEquals(500.0, state.quantity, 0.0)
        // The quantity is shown as "500", with no decimal part.
        compose.onNodeWithText("500").assertIsDisplayed()
        compose.onNodeWithText(text(R.string.scan_sheet_deduct_from_inventory)).assertIsDisplayed()
    }

    @Test
    fun aTakeOutLeavesNoQuantityOrExpiryForTheNextItem() {
        scanner.onBarcodeDetected("pantry://batch/2")
        awaitState { it.isBottomSheetOpen }
        // The 6-month preset sets an expiration date. The wait confirms it landed before the
        // take-out.
        compose.onNodeWithText(text(R.string.portion_months_preset, 6)).performClick()
        compose.waitUntil(10_000) { scanner.uiState.value.expirationDate != null }

        compose.onNodeWithText(text(R.string.scan_sheet_deduct_from_inventory)).performClick()

        val done = awaitState { !it.isBottomSheetOpen }
        assertEquals(ScanStatusTone.SUCCESS, done.statusTone)
        // After the take-out, the next item starts at quantity 1.0 with no expiry.
        assertEquals(1.0 to null, done.quantity to done.expirationDate)
    }

    @Test
    fun portionsOfScannedBatchOpenTheirLabels() {
        scanner.onBarcodeDetected("pantry://batch/2")
        awaitState { it.isBottomSheetOpen }

        // What the portion dialog hands on by default (4 × 500 g); the dialog itself is left out,
        // as Robolectric never idles with a text field in a dialog window.
        compose.runOnUiThread {
            // The sheet is closed first, as the app does before portioning.
            scanner.dismissBottomSheet()
            scanner.confirmPortioning(4, 500.0, "g", "", "")
        }

        val state = awaitState { it.isLabelViewerOpen }
        // Four portions make four batches.
        assertEquals(4, state.createdPortionBatches.size)
        compose.onNodeWithText(text(R.string.label_viewer_count, 4)).assertIsDisplayed()
        // Print is enabled once a label has come from the server through the app's image loader.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(text(R.string.label_viewer_print)) and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun takeOutWhileServerIsDownIsQueuedWithWarning() {
        scanner.onBarcodeDetected("pantry://batch/2")
        awaitState { it.isBottomSheetOpen }
        // The server goes down after the sheet has opened, so only the take-out request fails.
        stub.server.shutdown()

        compose.onNodeWithText(text(R.string.scan_sheet_deduct_from_inventory)).performClick()

        // The wait is for any tone but SUCCESS, so an ERROR would fail the assertion that follows
        // instead of timing out.
        val state = awaitState { it.statusTone != ScanStatusTone.SUCCESS }
        assertEquals(ScanStatusTone.WARNING, state.statusTone)
        compose.onNodeWithText(text(R.string.scan_status_queued_offline, 1)).assertIsDisplayed()
    }
}
