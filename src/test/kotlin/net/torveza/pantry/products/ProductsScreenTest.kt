/*
 * Drives the Products tab of MainActivity against the stub server and reads the results back
 * through the repository. The tests cover search filtering, saving an edited product, linking and
 * unlinking a Mealie food, and a late reply to an older search. The RuleChain makes the server
 * start before the activity and stop after it. Helpers wait on semantics nodes rather than
 * sleeping, so each step goes on once the UI has caught up.
 */
package net.torveza.pantry.products

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.HeldReplyServer
import net.torveza.pantry.MainActivity
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.StubServerRule
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class ProductsScreenTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * stub is the outer rule, so the server is already up when the activity first loads and is
     * still up while the activity is torn down.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val repository
        get() = (ApplicationProvider.getApplicationContext<Context>() as PantryApplication).repository

    /**
     * This polls for up to 10 s until having a match equals present, so present = false waits for
     * a node to disappear. On timeout it throws ComposeTimeoutException.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun openProducts() {
        // Requiring the Tab role keeps onNode from matching any other node with the text
        // "Products", which would make it fail as ambiguous.
        compose.onNode(hasText("Products") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
        // Whole milk shows once the list has loaded from the server.
        waitFor(hasText("Whole milk"))
    }

    /**
     * hasText matches a field's label or its current text. That is why field("oa") later finds the
     * search field by what was typed into it.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun searchNarrowsTheListAndAnEditIsSaved() {
        openProducts()
        field("Search products").performTextInput("oat")
        waitFor(hasText("Whole milk"), present = false)
        // This can be asserted at once, because the filtered list was already in place when milk
        // vanished.
        compose.onNodeWithText("Minced beef").assertDoesNotExist()

        compose.onNodeWithText("Oat flakes").performClick()
        field("Minimum stock").performTextClearance()
        field("Minimum stock").performTextInput("2.5")
        field("Shelf life (days)").performTextClearance()
        field("Shelf life (days)").performTextInput("180")
        field("Storage type").performTextClearance()
        // The surrounding spaces check that the stored storage type is trimmed ("cupboard").
        field("Storage type").performTextInput("  cupboard ")
        compose.onNodeWithText("Save").performClick()
        waitFor(hasText("Oat flakes saved"))

        val saved = runBlocking { repository.getProduct(3) }
        assertEquals(2.5, saved.minimumStock)
        assertEquals(180, saved.defaultShelfLifeDays)
        assertEquals("cupboard", saved.storageType)
        // The unit was never touched, so its stored value is expected to survive the save.
        assertEquals("pk", saved.defaultUnit)
    }

    @Test
    fun aLinkedMealieFoodShowsOnTheRowAndCanBeUnlinked() {
        openProducts()
        // The row is matched by the name and the link state together, so the same matcher tells
        // the row's state before and after linking.
        val milkRow = { state: String -> hasText("Whole milk") and hasText(state) }
        compose.onNode(milkRow("Not linked to Mealie")).performClick()
        compose.onNodeWithText("Choose").performClick()
        waitFor(hasText("Butter"))
        // Upper-case "MIL" still finds "Milk" but not "Butter", so the food search ignores case.
        field("Search foods").performTextInput("MIL")
        compose.onNodeWithText("Butter").assertDoesNotExist()
        compose.onNodeWithText("Milk").performClick()

        // The picker closes and the editor names the linked food.
        waitFor(hasText("Choose a Mealie food"), present = false)
        compose.onNodeWithText("Milk").assertExists()
        // Cancel leaves the editor without saving, yet the row shows the link. The link is stored
        // when the food is picked.
        compose.onNodeWithText("Cancel").performClick()
        waitFor(milkRow("Linked to Mealie"))
        assertEquals("food-milk", runBlocking { repository.getProduct(1) }.mealieFoodId)

        compose.onNode(milkRow("Linked to Mealie")).performClick()
        compose.onNodeWithText("Unlink").performClick()
        waitFor(milkRow("Not linked to Mealie"))
    }

    @Test
    fun aLateReplyForAnEarlierQueryLeavesTheListOfTheCurrentOne() {
        // "oa" is answered only when released, "oat" at once.
        val query = { r: RecordedRequest -> r.requestUrl!!.queryParameter("query") }
        // Only requests with query "oa" are held. The reply names Stale oats for "oa" and Fresh
        // oats for any other query, so the list shows whose reply it got.
        val slow = HeldReplyServer({ query(it) == "oa" }) {
            """[{"id": 3, "name": "${if (query(it) == "oa") "Stale" else "Fresh"} oats"}]"""
        }
        try {
            openProducts()
            // The list has already loaded from the stub, and only the searches that follow go to
            // the slow server.
            runBlocking { repository.saveServerUrl(slow.url) }
            field("Search products").performTextInput("oa")
            // The wait ends once the held "oa" request has reached the server (asked has counted
            // down to zero), so "oat" is sent while "oa" is still in flight.
            compose.waitUntil(10_000) { compose.waitForIdle().let { slow.asked.count == 0L } }
            field("oa").performTextInput("t")
            waitFor(hasText("Fresh oats"))

            slow.release()
            // Passing requires a timeout: within 3 s of release, the stale reply never replaces
            // the current results.
            assertThrows("The list showed the earlier query's reply", ComposeTimeoutException::class.java) {
                compose.waitUntil(3_000) { compose.onAllNodesWithText("Stale oats").fetchSemanticsNodes().isNotEmpty() }
            }
        } finally {
            // Shuts the slow server down even when an assertion fails.
            slow.shutdown()
        }
    }
}
