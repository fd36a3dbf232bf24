/*
 * Dashboard tests on MainActivity against the seeded stub server. One test checks what the screen
 * shows from the seed; the other checks that a failed reload keeps the earlier data beside an
 * error banner. The stub rule wraps the compose rule, so the repository points at the stub before
 * the activity starts.
 */
package net.torveza.pantry.dashboard

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import net.torveza.pantry.MainActivity
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.PantryViewModelFactory
import net.torveza.pantry.StubServerRule
import net.torveza.pantry.ui.dashboard.DashboardViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DashboardScreenTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Expects exactly one scrollable node on screen. performScrollToNode scrolls it until the
     * matching item is composed, which a lazy list needs before the item can be asserted.
     */
    private fun scrollTo(matcher: SemanticsMatcher) {
        compose.onNode(hasScrollAction()).performScrollToNode(matcher)
    }

    @Test
    fun theDashboardShowsLocationsExpiringItemsAndRecentActivity() {
        waitFor(hasText("Freezer"))
        // Only the milk (2 days) is inside the 7-day window.
        scrollTo(hasText("Whole milk"))
        compose.onNode(hasText("2 days")).assertExists()
        compose.onNode(hasText("Oat flakes")).assertDoesNotExist()
        // The newest three entries are the seeded scan-ins: oats +1, beef +500, milk +2.
        scrollTo(hasText("+2"))
        // Each seeded scan-in row carries the label Scanned in, so a count of three means all
        // three newest entries are shown.
        compose.onAllNodes(hasText("Scanned in")).assertCountEquals(3)
    }

    @Test
    fun aFailedLoadShowsTheErrorBannerNextToTheLastData() {
        waitFor(hasText("Freezer"))
        stub.server.shutdown()
        val repository = (ApplicationProvider.getApplicationContext<Context>() as PantryApplication).repository
        // Gets the DashboardViewModel from the activity's own ViewModelProvider and reloads it, so
        // the failure reaches the state that the running screen displays.
        ViewModelProvider(compose.activity, PantryViewModelFactory(repository))[DashboardViewModel::class.java].loadData()
        waitFor(hasText("Could not load from the server", substring = true))
        compose.onNode(hasText("Freezer")).assertExists()
    }
}
