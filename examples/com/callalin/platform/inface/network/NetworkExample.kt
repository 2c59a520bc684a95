/*
 * Sends two requests to a local MockWebServer from coroutines started on the main dispatcher, each
 * through NXPSerialJobManager.submit on the IO dispatcher. The client comes from NXPOkHttpClient,
 * with an X-Id header supplied through NXPRequest. Each answer is printed, then what the server
 * received. Robolectric runs main-looper work only when the looper is idled, so the test pumps it
 * until both coroutines have counted their answer or ten seconds pass.
 */
package com.callalin.platform.inface.network

import android.os.Looper
import com.callalin.core_ktx.core.utils.concurrent.NXPSerialJobManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Platform network and coroutines: two calls through NXPOkHttpClient to a local server, submitted
 * together to NXPSerialJobManager, so they run one after the other.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkExample {

    @Test
    fun run() {
        MockWebServer().use { server ->
            repeat(2) { server.enqueue(MockResponse().setBody("pong $it")) }
            // Port 0 lets the system pick a free port, and server.url() then builds URLs with that
            // port.
            server.start(java.net.InetAddress.getByName("localhost"), 0)
            val client = NXPOkHttpClient(NXPRequest(mapOf("X-Id" to "42"))).build()
            val jobs = NXPSerialJobManager()
            var answered = 0
            repeat(2) { index ->
                CoroutineScope(Dispatchers.Main).launch {
                    val body = jobs.submit(Dispatchers.IO) {
                        // The blocking execute() runs on the IO dispatcher inside submit, and use
                        // closes the response once its body has been read.
                        client.newCall(Request.Builder().url(server.url("/ping/$index")).build()).execute().use { it.body!!.string() }
                    }
                    println("job $index answered: $body")
                    // The counter changes after the coroutine resumes on Dispatchers.Main, whose
                    // work runs only when the loop below idles the main looper.
                    answered++
                }
            }
            // 10_000_000_000 nanoseconds is ten seconds, a bound that stops the loop if an answer
            // never comes.
            val deadline = System.nanoTime() + 10_000_000_000
            while (answered < 2 && System.nanoTime() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            repeat(2) {
                // takeRequest hands back recorded requests in the order they arrived, so paths
                // show which index reached the server first.
                val request = server.takeRequest()
                println("server saw ${request.path} with X-Id ${request.getHeader("X-Id")}")
            }
        }
    }
}
