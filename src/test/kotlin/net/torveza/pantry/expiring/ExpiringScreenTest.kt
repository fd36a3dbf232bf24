/*
 * Expiring screen tests against the seeded stub server: the day-window chips filter the list, and
 * the add-to-shopping-list button reports success or failure. Each test reaches the screen through
 * openExpiring, which clicks the tab by its role and waits until the milk, the one item inside the
 * default window, is listed.
 */
package net.torveza.pantry.expiring

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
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
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class ExpiringScreenTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val repository
        get() = (ApplicationProvider.getApplicationContext<Context>() as PantryApplication).repository

    /**
     * Waits up to 10 s until matching nodes are present or, with present = false, until none are.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun openExpiring() {
        compose.onNode(hasText("Expiring") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
        waitFor(hasText("Whole milk", substring = true))
    }

    @Test
    fun theDayWindowChangesTheList() {
        openExpiring()
        // 14 days by default: the milk (2 days) but not the oats (20 days).
        compose.onNodeWithText("Expires in 2 days").assertExists()
        compose.onNodeWithText("In Fridge").assertExists()
        compose.onNodeWithText("Oat flakes", substring = true).assertDoesNotExist()

        // Widening the window to 30 days lets the oats (20 days) in.
        compose.onNodeWithText("30 days").performClick()
        waitFor(hasText("Oat flakes", substring = true))
        compose.onNodeWithText("Minced beef", substring = true).assertDoesNotExist()

        // The Expired filter matches nothing in the seed, so the empty message replaces the list.
        compose.onNodeWithText("Expired").performClick()
        waitFor(hasText("Nothing is expiring"))
        compose.onNodeWithText("Whole milk", substring = true).assertDoesNotExist()
    }

    @Test
    fun addingAnItemToTheShoppingListConfirms() {
        // The list is chosen before the screen opens, so the add goes to it. The stub then records
        // the item under that list id.
        runBlocking { repository.setMealieShoppingListId("list-party") }
        openExpiring()
        // onNode needs exactly one match, so only the milk may carry the button in the default
        // window.
        compose.onNode(hasContentDescription("Add to shopping list")).performClick()
        waitFor(hasText("Whole milk added to the shopping list"))
        assertEquals(listOf("Whole milk"), stub.server.shoppingListItems("list-party"))
    }

    @Test
    fun aFailedAddIsReported() {
        // No list chosen: the server refuses the add.
        openExpiring()
        compose.onNode(hasContentDescription("Add to shopping list")).performClick()
        waitFor(hasText("Could not add to the shopping list", substring = true))
    }
}
