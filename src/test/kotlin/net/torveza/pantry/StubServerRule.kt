/*
 * The server property can be set only by the rule, and tests may read it only after before() has
 * run. The URL and token saves run blocking, so they are finished when the inner rules start.
 */
package net.torveza.pantry

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.stub.StubPantryServer
import org.junit.rules.ExternalResource

/**
 * Starts a fresh stub Pantry server (seeded from stubs/seed.json) for each test and points the
 * app's repository at it before the inner rules run; stops the server afterwards.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubPantryServer
        private set

    override fun before() {
        server = StubPantryServer().start()
        val repo = (ApplicationProvider.getApplicationContext<Context>() as PantryApplication).repository
        runBlocking {
            repo.saveServerUrl(server.baseUrl)
            repo.saveApiKey(server.token)
        }
    }

    override fun after() {
        server.shutdown()
    }
}
