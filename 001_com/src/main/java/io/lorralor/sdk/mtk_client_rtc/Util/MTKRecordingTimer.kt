/*
 * Schedules a one-shot restart callback for each publisher two hours after start, keeping one
 * java.util.Timer per publisher in a shared map. Starting again for the same publisher cancels its
 * earlier timer first, and stopping cancels and forgets it.
 */
package io.lorralor.sdk.mtk_client_rtc.Util

import io.lorralor.sdk.mtk_client_rtc.MTKPublisher
import java.util.Timer
import java.util.TimerTask

object MTKRecordingTimer {
    private const val RECORDING_RESTART_TIME: Long = 1000 * 60 * 60 * 2 // 2시간

    private val timers = mutableMapOf<MTKPublisher, Timer>()

    @JvmStatic
    fun startRecordingTimer(publisher: MTKPublisher, restartRecording: () -> Unit) {

        // Cancelling first leaves at most one pending restart per publisher.
        stopRecordingTimer(publisher)

        val timer = createTimer {
            restartRecording()
        }
        timers[publisher] = timer
    }

    @JvmStatic
    fun stopRecordingTimer(publisher: MTKPublisher) {
        timers[publisher]?.cancel()
        timers.remove(publisher)
    }

    private fun createTimer(action: () -> Unit): Timer {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own background thread, not the caller's.
                action()
            }
        }, RECORDING_RESTART_TIME)
        return timer
    }
}
