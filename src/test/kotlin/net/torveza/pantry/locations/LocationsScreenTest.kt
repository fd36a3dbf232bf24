/*
 * Locations screen tests against the seeded stub server. They cover browsing into locations, a
 * reply that arrives after the user has moved on, rename, delete, create, batch editing, and
 * saving and sharing the QR label. Each test starts from the root list and checks the result
 * twice: on screen and, through the repository, on the server itself. In the seed the Freezer
 * (location 1) holds only a drawer (location 3) whose one batch is the beef, and the Fridge
 * (location 2) holds the milk.
 */
package net.torveza.pantry.locations

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.HeldReplyServer
import net.torveza.pantry.MainActivity
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.StubServerRule
import net.torveza.pantry.data.model.LocationCreateDto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
// Height only: a width qualifier makes a text field in a dialog window never idle (robolectric#8460).
@Config(qualifiers = "h891dp")
class LocationsScreenTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val repository get() = (context as PantryApplication).repository

    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Matches a text field by its label or by the value it holds. The rename test finds the name
     * field by its current text; the other dialogs find fields by label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** Root cards in tree order: Freezer, Fridge, Pantry shelf. */
    private fun openLocations() {
        compose.onNode(hasText("Locations") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
        // Pantry shelf is the last root card, so once it shows, the whole root list is there.
        waitFor(hasText("Pantry shelf"))
    }

    /**
     * Reads the roots from the server through the repository, not from the screen.
     */
    private fun rootNames() = runBlocking { repository.getLocationTree().map { it.name } }

    private fun openFridge() {
        openLocations()
        compose.onNodeWithText("Fridge").performClick()
        waitFor(hasText("Whole milk"))
    }

    @Test
    fun drillingIntoALocationShowsItsBatchesAndDeductsOne() {
        openLocations()
        compose.onNodeWithText("Freezer").performClick()
        // The freezer holds only its drawer; the beef sits in the drawer.
        waitFor(hasText("Freezer drawer 1"))
        compose.onNodeWithText("Nothing stored here yet.").assertExists()
        compose.onNodeWithText("Freezer drawer 1").performClick()
        waitFor(hasText("Minced beef"))
        compose.onNodeWithText("500 g").assertExists()

        // Takes one unit off the beef's 500 g, so both the screen and the server must then show
        // 499.
        compose.onNodeWithContentDescription("Take one out").performClick()
        waitFor(hasText("499 g"))
        waitFor(hasText("Took out 1 × Minced beef"))
        assertEquals(499.0, runBlocking { repository.getInventory(3) }.single().quantity, 0.0)

        // Back leads up to the root list.
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(hasText("Pantry shelf"))
    }

    @Test
    fun aLateReplyForTheParentLeavesTheDrawersItems() {
        // The Freezer's inventory is asked of a server that answers only when released.
        val slow = HeldReplyServer({ "location_id=1" in it.path!! }, { "[]" })
        try {
            openLocations()
            // The app points at the slow server only for this click, so only the Freezer's load
            // goes there.
            runBlocking { repository.saveServerUrl(slow.url) }
            compose.onNodeWithText("Freezer").performClick()
            // Idling lets the main looper run the steps before the request leaves.
            compose.waitUntil(10_000) { compose.waitForIdle().let { slow.asked.count == 0L } }
            // Switching back lets the drawer load from the stub at once, while the Freezer request
            // is still held.
            runBlocking { repository.saveServerUrl(stub.server.baseUrl) }
            compose.onNodeWithText("Freezer drawer 1").performClick()
            waitFor(hasText("Minced beef"))

            slow.release()
            // Written into the state, the Freezer's late reply would empty the drawer within milliseconds.
            assertThrows("The drawer showed the Freezer's reply", ComposeTimeoutException::class.java) {
                compose.waitUntil(3_000) { compose.onAllNodesWithText("Nothing stored here yet.").fetchSemanticsNodes().isNotEmpty() }
            }
            compose.onNodeWithText("Minced beef").assertExists()
        } finally {
            // Releases any request still held before stopping, so no dispatch thread is left
            // blocked.
            slow.shutdown()
        }
    }

    @Test
    fun renameSavesNameAndDescription() {
        openLocations()
        // The menus are in root order, so index 2 belongs to the Pantry shelf, which the server
        // keeps as id 4.
        compose.onAllNodesWithContentDescription("More actions")[2].performClick()
        compose.onNodeWithText("Rename").performClick()
        field("Pantry shelf").performTextReplacement("Spice shelf")
        field("Description").performTextInput("By the stove")
        compose.onNodeWithText("Save").performClick()
        waitFor(hasText("Saved Spice shelf"))
        val node = runBlocking { repository.getLocationTree() }.single { it.id == 4 }
        assertEquals("Spice shelf" to "By the stove", node.name to node.description)
    }

    @Test
    fun deleteAsksFirstAndTakesTheSubLocationsAlong() {
        openLocations()
        // Index 0 is the Freezer, the root that holds the drawer and its beef.
        compose.onAllNodesWithContentDescription("More actions")[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Delete Freezer?").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        waitFor(hasText("Delete Freezer?"), present = false)
        assertEquals(listOf("Freezer", "Fridge", "Pantry shelf"), rootNames())

        compose.onAllNodesWithContentDescription("More actions")[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        // The first click hits the menu entry, and the second hits the confirm button of the
        // dialog it opens.
        compose.onNodeWithText("Delete").performClick()
        waitFor(hasText("Freezer"), present = false)
        assertEquals(listOf("Fridge", "Pantry shelf"), rootNames())
        // The drawer's stock is gone as well, which shows that the delete reached the
        // sub-location.
        assertEquals(emptyList<Any>(), runBlocking { repository.getInventory(3) })
    }

    @Test
    fun addingALocationInsideTheOpenOneNestsIt() {
        openFridge()
        // The button is found by content description, so the later wait on the text New location
        // only sees the dialog title.
        compose.onNodeWithContentDescription("New location").performClick()
        field("Name").performTextInput("Door shelf")
        compose.onNodeWithText("Create").performClick()
        // The dialog closes once the server has the location; the list then shows it.
        waitFor(hasText("New location"), present = false)
        waitFor(hasText("Door shelf"))
        val fridge = runBlocking { repository.getLocationTree() }.single { it.name == "Fridge" }
        // Only the Fridge's children are read, which also checks that the location was nested
        // rather than added as a root.
        assertEquals(listOf("Door shelf"), fridge.children.map { it.name })
    }

    @Test
    fun editingABatchQuantityIsSaved() {
        openFridge()
        // The Fridge holds one batch, so there is a single Edit button. Its saved quantity and
        // notes are read back from location 2.
        compose.onNodeWithContentDescription("Edit").performClick()
        field("Quantity").performTextReplacement("3.5")
        field("Notes").performTextInput("Opened")
        compose.onNodeWithText("Save").performClick()
        waitFor(hasText("3.5 l"))
        val batch = runBlocking { repository.getInventory(2) }.single()
        assertEquals(3.5 to "Opened", batch.quantity to batch.notes)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theQrLabelExportsAsPng() {
        // With native graphics the label is really drawn and compressed. The insert counter is set
        // to 0 so that the next insert returns the URI ending in /1, and the stream registered
        // there captures the PNG bytes.
        val resolver = shadowOf(context.contentResolver)
        resolver.setNextDatabaseIdForInserts(0)
        val written = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), written)

        openLocations()
        // Index 1 of the QR buttons belongs to the Fridge.
        compose.onAllNodesWithContentDescription("QR label")[1].performClick()
        waitFor(hasText("Label for Fridge"))
        compose.onNodeWithText("Save as PNG").performClick()

        val values = resolver.insertStatements.single().contentValues
        assertEquals("Fridge.png", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        val png = written.toByteArray()
        // The first four bytes must be the PNG file signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        assertEquals("Label saved to Pictures", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theQrLabelOfANameWithASlashIsShared() {
        // The location is created straight on the server, so Refresh is needed before the screen
        // lists it as the fourth root.
        runBlocking { repository.createLocation(LocationCreateDto(name = "Jars/tins")) }
        openLocations()
        compose.onNode(hasContentDescription("Refresh")).performClick()
        waitFor(hasText("Jars/tins"))
        compose.onAllNodesWithContentDescription("QR label")[3].performClick()
        waitFor(hasText("Label for Jars/tins"))
        compose.onNodeWithText("Share").performClick()

        // The activity starts the chooser, and the share intent is its EXTRA_INTENT. The subject
        // keeps the slash even though the cached file name replaces it.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Label: Jars/tins", send.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun aFailedLoadShowsItsError() {
        openLocations()
        stub.server.shutdown()
        // Refreshing after the server has stopped forces a load that fails.
        compose.onNode(hasContentDescription("Refresh")).performClick()
        waitFor(hasText("Could not load locations", substring = true))
        // The tree loaded before stays.
        compose.onNodeWithText("Pantry shelf").assertExists()
    }
}
