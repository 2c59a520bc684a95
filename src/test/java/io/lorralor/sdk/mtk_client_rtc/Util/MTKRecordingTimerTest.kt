/*
 * Checks that starting MTKRecordingTimer a second time for the same publisher puts a new Timer in
 * the map and cancels the old one. It also checks that stopping removes the publisher's entry. The
 * private timers map is read by reflection from the object's declared field.
 */
package io.lorralor.sdk.mtk_client_rtc.Util

import io.lorralor.sdk.mtk_client_rtc.MTKPublisher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import java.util.Timer
import java.util.TimerTask

class MTKRecordingTimerTest {

    @Suppress("UNCHECKED_CAST")
    private fun timers(): Map<MTKPublisher, Timer> =
        MTKRecordingTimer::class.java.getDeclaredField("timers").apply { isAccessible = true }.get(MTKRecordingTimer) as Map<MTKPublisher, Timer>

    /**
     * Reports whether a Timer is cancelled: java.util.Timer.schedule throws IllegalStateException
     * on a cancelled timer. On a live timer the probe task is scheduled a minute out and the timer
     * is then cancelled, so the result is false.
     */
    private fun isCancelled(timer: Timer) = try {
        timer.schedule(object : TimerTask() { override fun run() {} }, 60_000)
        timer.cancel()
        false
    } catch (e: IllegalStateException) {
        true
    }

    @Test
    fun onePendingRestartPerPublisherAndStopCancelsIt() {
        val publisher = MTKPublisher()
        MTKRecordingTimer.startRecordingTimer(publisher) { }
        val first = timers().getValue(publisher)
        MTKRecordingTimer.startRecordingTimer(publisher) { }
        val second = timers().getValue(publisher)

        assertNotSame(first, second)
        assertEquals(true, isCancelled(first))
        assertEquals(false, isCancelled(second))

        MTKRecordingTimer.stopRecordingTimer(publisher)
        assertEquals(null, timers()[publisher])
        assertEquals(true, isCancelled(second))
    }
}
