/*
 * Drives the Settings tab against the stub server and checks the saved values through the
 * repository. The tests cover the server URL and API key, with the https rule and the connection
 * test that follows a save, choosing and clearing the Mealie shopping list, and the expiry
 * notification switch, day slider and permission notice. Weekly groceries appearing marks the
 * screen as loaded.
 */
package net.torveza.pantry.settings

import android.Manifest
import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.MainActivity
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class SettingsScreenTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val repository
        get() = (ApplicationProvider.getApplicationContext<Context>() as PantryApplication).repository

    /**
     * substring = true matches part of a node's text, for messages that carry more detail.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openSettings() {
        compose.onNode(hasText("Settings") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
        // The shopping list comes from the server, so its name shows once the screen's data has
        // loaded.
        waitFor("Weekly groceries")
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun saveRefusesHttpThenSavesHttpsAndShowsTheConnectionResult() {
        openSettings()
        val https = stub.server.baseUrl
        // Same URL with the http scheme. It is refused, and the stored URL stays the https one.
        field("Server URL").performTextReplacement(https.replaceFirst("https://", "http://"))
        compose.onNodeWithText("Save").performClick()
        waitFor("must start with https://", substring = true)
        assertEquals(https, runBlocking { repository.serverUrlFlow.first() })

        // A wrong key is saved too, and the test that follows the save fails.
        field("Server URL").performTextReplacement("$https/")
        field("API key").performTextReplacement("wrong-key")
        compose.onNodeWithText("Save").performClick()
        waitFor("Connection failed", substring = true)
        // The key is stored even though the connection test with it fails.
        assertEquals("wrong-key", runBlocking { repository.apiKeyFlow.first() })

        // The stub's own token passes the connection test.
        field("API key").performTextReplacement(stub.server.token)
        compose.onNodeWithText("Save").performClick()
        waitFor("Connected to the Pantry server")
        compose.onNodeWithText("Mealie is connected").assertExists()
        // The Mealie status and the food count come from the stub's Mealie replies.
        compose.onNodeWithText("5 foods in Mealie").assertExists()
        assertEquals(https, runBlocking { repository.serverUrlFlow.first() })
    }

    @Test
    fun choosingAShoppingListSavesItAndClearingRemovesIt() {
        openSettings()
        // "Not set" shows while no list has been chosen.
        compose.onNodeWithText("Not set").assertExists()
        // Scrolled into view before clicking, as the list lies further down the screen.
        compose.onNodeWithText("Weekly groceries").performScrollTo().performClick()
        waitFor("Shopping list set to Weekly groceries")
        compose.onNodeWithText("Chosen in the app").assertExists()
        // Choosing a list stores its id, list-weekly.
        assertEquals("list-weekly", runBlocking { repository.getAppSettings() }.mealieShoppingListId)

        compose.onNodeWithText("Use server default").performScrollTo().performClick()
        waitFor("Shopping list: none chosen")
        // "Use server default" stores null rather than an id.
        assertNull(runBlocking { repository.getAppSettings() }.mealieShoppingListId)
    }

    @Test
    fun expiryNotificationsAreStoredAndAMissingPermissionShows() {
        val app = shadowOf(compose.activity.application)
        // Denied before the screen opens, so its first check finds the permission missing.
        app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The DataStore outlives a test in this JVM: start from notifications off.
        runBlocking { repository.setExpiryNotificationsEnabled(false) }
        openSettings()
        waitFor("Notifications are not allowed", substring = true)
        compose.onNodeWithText("Notifications are not allowed", substring = true).performScrollTo()
        // The switch must read off before it is flipped, confirming the reset has reached the
        // screen.
        compose.waitUntil(10_000) { compose.onAllNodes(isOff()).fetchSemanticsNodes().isNotEmpty() }
        // onNode needs exactly one toggleable node, so the switch is the only one on the screen.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { repository.expiryNotificationsEnabled() })
        // The slider is found by its SetProgress action. Setting 10 stores 10 days and shows "10
        // days".
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(10f) }
        waitFor("10 days")
        assertEquals(10, runBlocking { repository.expiryNotificationDays() })

        // Granted elsewhere: the next visit no longer reports it missing.
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Leaving for Products and coming back makes the screen check the permission again.
        compose.onNode(hasText("Products") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
        openSettings()
        compose.onNodeWithText("Notifications are not allowed", substring = true).assertDoesNotExist()
    }
}
