/*
 * Launches MainActivity with the stub server's setup link, clicks Confirm, and reads nothing until
 * a seeded location's name appears; each of the two waits throws after a minute. The printed texts
 * come from a depth-first walk of every root's unmerged semantics tree that collects Text and
 * EditableText values. The PNG is the activity's decor view drawn into an ARGB bitmap.
 */
package net.torveza.pantry.stub

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import net.torveza.pantry.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command: runs the app in its host, Robolectric (the manifest's PantryApplication and
 * MainActivity), against the stub Pantry server, pointing it there through the app's own setup
 * deep link as the launch intent, confirmed in the app's dialog. Once the Dashboard shows data it
 * prints the texts on screen, leaves target/start-screen.png and stops. Not a test (its name
 * doesn't end in Test); run it with
 * `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StubPantryServer().start()
        println("Pantry stub server at ${server.baseUrl}; opening ${server.setupLink}")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(server.setupLink))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use { scenario ->
            // The app asks before it uses the server that a setup link names.
            compose.waitUntil(60_000) { compose.onAllNodes(hasText("Confirm")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Confirm")).performClick()
            // Bounded: the Dashboard has its data (a seeded location's name) within a minute, or the run fails.
            compose.waitUntil(60_000) {
                compose.onAllNodes(hasText("Pantry shelf", substring = true), useUnmergedTree = true)
                    .fetchSemanticsNodes().isNotEmpty()
            }
            compose.waitForIdle()
            println("--- texts on screen ---")
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts).forEach(::println)
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/start-screen.png").absoluteFile
                png.parentFile.mkdirs()
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("--- screen saved to $png")
            }
        }
        server.shutdown()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText))).map { it.text } +
            node.children.flatMap(::texts)
}
