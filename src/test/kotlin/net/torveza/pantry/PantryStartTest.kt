/*
 * Launch tests for MainActivity driven by intents. Each test starts the activity itself through
 * ActivityScenario, with or without a deep link, against the stub server that StubServerRule has
 * already made the repository's target. The empty compose rule launches no activity of its own; it
 * only finds the Compose tree of whichever activity is running.
 */
package net.torveza.pantry

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PantryStartTest {
    private val stub = StubServerRule()
    private val compose = createEmptyComposeRule()

    /**
     * The stub rule is outermost, so the server URL and key are saved before the compose rule or
     * any activity starts.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val repository get() = (context as PantryApplication).repository

    /**
     * Matches a node by its text together with the Tab role, so a tab is not confused with other
     * text of the same name on screen.
     */
    private fun tab(title: String) =
        compose.onNode(hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /**
     * Uses a substring match with a 10 s limit. Data loaded over the network shows up
     * asynchronously, so assertions wait for it instead of checking once.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theAppStartsOnTheDashboardWithSixTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            listOf("Dashboard", "Scanner", "Locations", "Products", "Expiring", "Settings").forEach {
                tab(it).assertExists()
            }
            tab("Dashboard").assertIsSelected()
            compose.onNodeWithText("Overview").assertExists()
            waitForText("Freezer")
        }
    }

    @Test
    fun theSetupLinkStoresUrlAndKeyOnlyOnceTheUserConfirmsIt() {
        // Start from a server that does not answer, then open the stub's own setup link.
        runBlocking {
            repository.saveServerUrl("https://localhost:1")
            repository.saveApiKey("old-key")
        }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(stub.server.setupLink)).setPackage(context.packageName)
        ActivityScenario.launch<MainActivity>(link).use { scenario ->
            // Refused, the link changes nothing.
            waitForText(stub.server.baseUrl)
            compose.onNodeWithText("Cancel").performClick()
            compose.waitForIdle()
            runBlocking {
                assertEquals("https://localhost:1", repository.serverUrlFlow.first())
                assertEquals("old-key", repository.apiKeyFlow.first())
            }

            // Setting pendingDeepLink again replays the same link, which brings the confirmation
            // back without relaunching the activity.
            scenario.onActivity { it.pendingDeepLink.value = link.data }
            waitForText(stub.server.baseUrl)
            compose.onNodeWithText("Confirm").performClick()
            // Freezer appears only after the app has loaded data from the stub, which shows that
            // it now uses the confirmed server.
            waitForText("Freezer")
            runBlocking {
                assertEquals(stub.server.baseUrl, repository.serverUrlFlow.first())
                assertEquals("stub-token", repository.apiKeyFlow.first())
            }
        }
    }

    @Test
    fun aLocationLinkOpensTheScannerOnThatLocation() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("pantry://loc/fridge")).setPackage(context.packageName)
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitUntil(10_000) {
                // Tab selection follows the link asynchronously. assertIsSelected throws until the
                // tab is selected, and runCatching turns that into false, which keeps waitUntil
                // polling.
                runCatching { tab("Scanner").assertIsSelected() }.isSuccess
            }
            // The scanner inspects the fridge: its one batch, ready to use the fridge as active location.
            waitForText("Use here")
            compose.onNodeWithText("Whole milk").assertExists()
        }
    }

    @Test
    fun theExpiringLinkOpensExpiring() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("pantry://expiring")).setPackage(context.packageName)
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitUntil(10_000) {
                runCatching { tab("Expiring").assertIsSelected() }.isSuccess
            }
        }
    }
}
