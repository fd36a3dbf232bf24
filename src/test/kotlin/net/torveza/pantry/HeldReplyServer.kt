/*
 * A test HTTPS server whose replies can be delayed on purpose. When a held request arrives, the
 * dispatcher counts down asked and then blocks that request's thread on released. Because released
 * has a count of one, a single release lets every held request through, both earlier and later
 * ones. shutdown releases first, so no dispatch thread stays blocked on the latch.
 */
package net.torveza.pantry

import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * A server of a test's own, with the certificate that the stub made and the JVM trusts. It answers
 * every request with the JSON [body] gives, but holds those that [held] picks until [release], so
 * a test can let a reply come late.
 */
class HeldReplyServer(held: (RecordedRequest) -> Boolean, body: (RecordedRequest) -> String) {
    val asked = CountDownLatch(1)
    private val released = CountDownLatch(1)
    private val web = MockWebServer().apply {
        val cert = HeldCertificate.decode(System.getProperty("pantry.stub.cert"))
        useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (held(request)) asked.countDown().also { released.await() }
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body(request))
            }
        }
        start()
    }
    val url get() = "https://localhost:${web.port}"

    fun release() = released.countDown()

    fun shutdown() {
        release()
        web.shutdown()
    }
}
