/*
 * Builds a client through NXPOkHttpClient from an NXPRequest holding an X-Id header and calls a
 * local MockWebServer once. It checks four things: the body arrives, the server saw the header,
 * the connect timeout is 60 seconds, and retry on connection failure is off.
 */
package com.callalin.platform.inface.network

import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NXPOkHttpClientTest {

    @Test
    fun callsCarryTheRequestHeadersWithTheClientSettings() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("ok"))
            // Port 0 lets the system pick a free port, which server.url() then uses.
            server.start(java.net.InetAddress.getByName("localhost"), 0)

            val client = NXPOkHttpClient(NXPRequest(mapOf("X-Id" to "42"))).build()
            client.newCall(Request.Builder().url(server.url("/status")).build()).execute().use {
                assertEquals("ok", it.body!!.string())
            }

            assertEquals("42", server.takeRequest().getHeader("X-Id"))
            // connectTimeoutMillis is in milliseconds, so 60_000 is one minute.
            assertEquals(60_000, client.connectTimeoutMillis)
            assertFalse(client.retryOnConnectionFailure)
        }
    }
}
