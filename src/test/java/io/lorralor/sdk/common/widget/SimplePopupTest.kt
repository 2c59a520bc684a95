/*
 * Checks SimplePopup, a chained builder shown as an AlertDialog. It covers the title and body, the
 * OK confirm button, and a cancel button shown only when cancel text or a cancel block is set. It
 * also covers an optional third button, button colours and cancelling on an outside tap. Each test
 * shows the popup, drains the main looper and takes the newest dialog from ShadowDialog; clicks
 * are followed by another drain so the blocks have run before results are read.
 */
package io.lorralor.sdk.common.widget

import android.app.AlertDialog
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SimplePopupTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun show(popup: SimplePopup): AlertDialog {
        popup.showWithContext(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // getLatestDialog returns the newest dialog, so a second show in the same test reads the
        // new one.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun okRunsTheConfirmBlockThenTheDismissBlock() {
        val log = mutableListOf<String>()
        val dialog = show(SimplePopup().setTitleText("T").setBodyText("B")
            .setConfirmBlock { log += "confirm" }.setDismissBlock { log += "dismiss" })

        assertEquals("T", shadowOf(dialog).title)
        assertEquals("B", shadowOf(dialog).message)
        // Confirm defaults to "OK"; with no cancel or third button set, those buttons are hidden.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).visibility)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirm runs its block first and the dismiss block after it.
        assertEquals(listOf("confirm", "dismiss"), log)
    }

    @Test
    fun cancelShowsWithATextOrABlock() {
        // Cancel text alone makes the negative button visible with that text.
        val withText = show(SimplePopup().setBodyText("B").addCancelButtonText("No"))
        assertEquals("No", withText.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        assertEquals(View.VISIBLE, withText.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        withText.dismiss()

        var cancelled = false
        val withBlock = show(SimplePopup().setBodyText("B").setCancelBlock { cancelled = true })
        // A cancel block alone gets the default "Cancel" label, and tapping it runs the block.
        assertEquals("Cancel", withBlock.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        withBlock.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, cancelled)
    }

    @Test
    fun thirdButtonColoursAndOutsideTapAreApplied() {
        var third = false
        val dialog = show(SimplePopup().setBodyText("B").setThirdButtonText("Later").setThirdButtonBlock { third = true }
            .setConfirmButtonColor(Color.RED).setThirdButtonColor(Color.GREEN).setDismissOnOutSideTap(false))

        // The third button is the neutral one, and each colour applies to its own button.
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text)
        assertEquals(Color.RED, dialog.getButton(AlertDialog.BUTTON_POSITIVE).currentTextColor)
        assertEquals(Color.GREEN, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).currentTextColor)
        // setDismissOnOutSideTap(false) stops outside touches from cancelling the dialog.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, third)
    }
}
