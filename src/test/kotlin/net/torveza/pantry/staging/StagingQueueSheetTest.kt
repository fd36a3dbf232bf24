/*
 * Opens the staging queue sheet from the dashboard banner and works its one pending Salmon fillet.
 * Placing stores it with a chosen location and shelf life; portioning splits it into batches with
 * QR labels. salmonIn reads the resulting stock back from a location through the repository.
 * Location 3 is where Freezer drawer 1's stock is read.
 */
package net.torveza.pantry.staging

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.MainActivity
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Default width: wider screens make a dialog holding a text field loop in layout under Robolectric.
@Config(qualifiers = "h891dp")
class StagingQueueSheetTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val repository
        get() = (ApplicationProvider.getApplicationContext<Context>() as PantryApplication).repository

    /**
     * Polls up to 10 s for a matching node, or throws ComposeTimeoutException.
     */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /** Opens the sheet from the dashboard banner and picks the drawer, which the dashboard does not list. */
    private fun openSalmon(action: String) {
        // The banner count of 1 is the single pending Salmon fillet.
        waitFor(hasText("Waiting to be placed: 1"))
        compose.onNodeWithText("Waiting to be placed: 1").performClick()
        waitFor(hasText("Salmon fillet"))
        compose.onNodeWithText(action).performClick()
    }

    /**
     * Filters the stock at the location to Salmon fillet, so other items there don't count.
     */
    private fun salmonIn(locationId: Int) = runBlocking {
        repository.getInventory(locationId = locationId).filter { it.product?.name == "Salmon fillet" }
    }

    @Test
    fun committingMovesTheItemToProcessedAndAddsStock() {
        openSalmon("Place")
        compose.onNodeWithText("Location").performClick()
        compose.onNodeWithText("Freezer drawer 1").performClick()
        // The 7-day preset sets the expiry, which the check reads back as daysUntilExpiration 7.
        compose.onNodeWithText("7 days").performClick()
        compose.onNodeWithText("Save").performClick()
        // The empty-queue message shows once the item has left pending.
        waitFor(hasText("No items are waiting"))

        // The committed item is listed under History.
        compose.onNodeWithText("History").performClick()
        waitFor(hasText("Salmon fillet"))
        val batch = salmonIn(3).single()
        // single() asserts one batch. It carries the staged quantity, 2.0.
        assertEquals(2.0, batch.quantity, 0.0)
        assertEquals(7, batch.daysUntilExpiration)
    }

    @Test
    fun aPortionCreatesLabelledBatches() {
        openSalmon("Portion")
        compose.onNodeWithText("Choose a location").performClick()
        compose.onNodeWithText("Freezer drawer 1").performClick()
        // The confirmation names the product and the drawer picked.
        compose.onNodeWithText("Salmon fillet in Freezer drawer 1").assertExists()
        compose.onNodeWithText("Place in location").performClick()
        waitFor(hasText("Batch labels"))

        val batches = salmonIn(3)
        assertEquals(4, batches.size)
        assertTrue(batches.all { it.batchQr!!.startsWith("pantry://batch/") })
        // Nothing is left pending once portioning is done.
        assertTrue(runBlocking { repository.getStagingQueue("pending") }.isEmpty())
    }
}
