/*
 * Plain JVM tests of how API failures are classified and described. isTransient decides which
 * failures may be retried later, and ApiErrors.describe turns any failure into a one-line message.
 */
package net.torveza.pantry.data

import java.net.ConnectException
import kotlinx.serialization.SerializationException
import net.torveza.pantry.data.api.ApiErrors
import net.torveza.pantry.data.sync.isTransient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiFailuresTest {
    /**
     * Builds the HttpException that Retrofit throws for a non-success reply, with the given status
     * code and JSON body. Response.error accepts only codes of 400 and up.
     */
    private fun http(code: Int, body: String = "") =
        HttpException(Response.error<Unit>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun networkFailuresAndRetryableStatusesAreTransientTheRestPermanent() {
        assertTrue(isTransient(ConnectException("Connection refused")))
        listOf(408, 429, 503).forEach { assertTrue("HTTP $it", isTransient(http(it))) }
        listOf(400, 404, 422).forEach { assertFalse("HTTP $it", isTransient(http(it))) }
        assertFalse(isTransient(SerializationException("Unexpected JSON token")))
    }

    @Test
    fun describeNamesTheHttpCodeWithTheServerDetailOrTheFailure() {
        assertEquals(
            "HTTP 404: Product not found: 42",
            ApiErrors.describe(http(404, """{"detail":"Product not found: 42"}""")),
        )
        // A body that is not JSON with a detail field leaves only the status code in the message.
        assertEquals("HTTP 502", ApiErrors.describe(http(502, "<html>Bad gateway</html>")))
        assertEquals("Network error: Connection refused", ApiErrors.describe(ConnectException("Connection refused")))
        assertEquals("Unknown queued write type: X", ApiErrors.describe(IllegalArgumentException("Unknown queued write type: X")))
    }
}
