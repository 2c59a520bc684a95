/*
 * Shows NUIPrimaryPlatformSelectionDialog for an account that exists on a console platform and on
 * the company platform, with a fragment activity as host. It prints the four texts the dialog
 * displays, then taps the console platform row and the confirm button. The outcome arrives through
 * successCallback, which prints the new primary platform, or through failureCallback, which prints
 * the failure.
 */
package com.callalin.platform.ui

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.callalin.platform.ui.auth.ial.view.NUIPrimaryPlatformSelectionDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Primary platform selection: a player whose console account conflicts with the company account
 * picks the console platform and confirms.
 */
@RunWith(RobolectricTestRunner::class)
class PlatformSelectionExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = NUIPrimaryPlatformSelectionDialog.newInstance(activity,
            NUIPrimaryPlatformSelectionDialog.NUISelectionType.General, "token", "steam", "s-1", "company", "c-1")
        dialog.successCallback = { println("callback: success, primary platform is now '$it'") }
        dialog.failureCallback = { println("callback: failure $it") }
        dialog.show(activity.supportFragmentManager, NUIPrimaryPlatformSelectionDialog.TAG)
        // show() only commits the fragment transaction; idling the main looper runs it so that
        // requireView() has a view.
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.requireView()
        for (id in listOf(R.id.alertMessage, R.id.selectionMessage, R.id.nexonTextView, R.id.steamConsolePlatformTextView)) {
            println("dialog shows: ${view.findViewById<TextView>(id).text}")
        }
        for (id in listOf(R.id.steamConsolePlatformLayout, R.id.confirmButton)) {
            // Advances the looper clock by a second before each tap and runs whatever falls due,
            // so work the previous step queued has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            println("tap: ${view.resources.getResourceEntryName(id)}")
            view.findViewById<android.view.View>(id).performClick()
        }
        // Runs any work the confirm tap posted, so its callback output appears before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
