/*
 * Checks that NXPSerialJobManager runs submitted blocks one at a time, on coroutines started in
 * Dispatchers.Main, whose work Robolectric runs only while the main looper is idled. The first
 * test submits two blocks together. It expects the second to start only after the first's delay
 * ends, with each caller getting its own block's value. The second test cancels the first caller
 * while its block sits in a non-cancellable delay, and expects the next block to wait until that
 * block finishes.
 */
package com.callalin.core_ktx.core.utils.concurrent

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NXPSerialJobManagerTest {

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun blocksSubmittedTogetherRunOneAfterTheOther() {
        val manager = NXPSerialJobManager()
        val log = mutableListOf<String>()
        val scope = CoroutineScope(Dispatchers.Main)

        val first = scope.async { manager.submit { log += "first start"; delay(100); log += "first end"; 1 } }
        val second = scope.async { manager.submit { log += "second start"; 2 } }
        // One second of looper time is more than the 100 ms delay, so both blocks finish;
        // getCompleted throws if either is unfinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(listOf("first start", "first end", "second start"), log)
        assertEquals(1, first.getCompleted())
        assertEquals(2, second.getCompleted())
    }

    @Test
    fun aCancelledCallerStillHoldsTheNextBlockUntilItsOwnBlockEnds() {
        val manager = NXPSerialJobManager()
        val log = mutableListOf<String>()
        val scope = CoroutineScope(Dispatchers.Main)

        val first = scope.launch { manager.submit { withContext(NonCancellable) { delay(100); log += "first end" } } }
        // Ten milliseconds lets the first block start and enter its delay before its caller is
        // cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        first.cancel()
        scope.launch { manager.submit { log += "second start" } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Had cancelling the caller freed the manager at once, "second start" would come before
        // "first end".
        assertEquals(listOf("first end", "second start"), log)
    }
}
