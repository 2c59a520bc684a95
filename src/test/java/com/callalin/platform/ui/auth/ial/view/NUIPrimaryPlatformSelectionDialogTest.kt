/*
 * Shows the primary platform selection dialog inside a Robolectric activity and drives it with
 * taps. show builds the dialog through newInstance with a selection type and a platform code,
 * wires both callbacks into one shared results list, and drains the main looper so the fragment's
 * view exists. The tests check which messages, labels and icon each type and platform produce.
 * They also check that confirm stays disabled until one of the two mutually exclusive options is
 * selected, what confirm and cancel report, and that a landscape change reorients the options
 * without inflating a new view.
 */
package com.callalin.platform.ui.auth.ial.view

import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.ial.view.NUIPrimaryPlatformSelectionDialog.NUISelectionType
import com.callalin.platform.ui.databinding.NuiPrimaryPlatformSelectionViewBinding
import com.callalin.platform.ui.model.NUIError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NUIPrimaryPlatformSelectionDialogTest {
    /**
     * Built through setup so the activity is resumed and its supportFragmentManager can show the
     * dialog straight away.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Shared by both callbacks, so a test sees successes (the chosen type string) and failures (an
     * NUIError) in the order they arrived; JUnit makes a new instance per test, so lists never
     * mix.
     */
    private val results = mutableListOf<Any>()

    private fun show(type: NUISelectionType, platform: String = "steam"): NUIPrimaryPlatformSelectionDialog {
        // The platform argument is what confirming the console option reports, and "company" is
        // what confirming the company option reports.
        val dialog = NUIPrimaryPlatformSelectionDialog.newInstance(activity, type, "token", platform, "s-1", "company", "c-1")
        dialog.successCallback = { results += it }
        dialog.failureCallback = { results += it }
        dialog.show(activity.supportFragmentManager, NUIPrimaryPlatformSelectionDialog.TAG)
        // show commits the fragment transaction asynchronously; idling runs it so requireView
        // works before any assertion.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * Reads a TextView's text as a plain String so it can be compared with getString results and
     * literals.
     */
    private fun NUIPrimaryPlatformSelectionDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** A person's tap: the click listener swallows taps that follow each other too quickly. */
    private fun NUIPrimaryPlatformSelectionDialog.tap(id: Int) {
        // One second of looper time is taken as longer than that window, so each helper tap counts
        // even right after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        requireView().findViewById<View>(id).performClick()
        // Idling after the click lets posted work such as the dismissal run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun string(id: Int) = activity.getString(id)

    @Test
    fun choosingTheConsolePlatformAndConfirmingReportsItsType() {
        val dialog = show(NUISelectionType.General)
        // For General the alert joins the linking and conflict messages with a single space.
        assertEquals(string(R.string.npres_ial_account_linking_alert_message) + " " + string(R.string.npres_ial_account_conflict_alert_message),
            dialog.text(R.id.alertMessage))
        assertEquals(string(R.string.npres_ial_account_selection_message), dialog.text(R.id.selectionMessage))
        // A known code shows its display name, here "STEAM" for "steam", while the company option
        // shows the default company name string.
        assertEquals("STEAM", dialog.text(R.id.steamConsolePlatformTextView))
        assertEquals(string(R.string.npres_default_company_name), dialog.text(R.id.nexonTextView))
        val icon = dialog.requireView().findViewById<ImageView>(R.id.steamConsoleIconImageView)
        assertEquals(R.drawable.ic_platform_steam, shadowOf(icon.drawable).createdFromResId)
        val confirm = dialog.requireView().findViewById<Button>(R.id.confirmButton)
        // Confirm stays disabled until an option is selected.
        assertFalse(confirm.isEnabled)

        dialog.tap(R.id.steamConsolePlatformLayout)
        assertTrue(dialog.requireView().findViewById<View>(R.id.steamConsolePlatformLayout).isSelected)
        // Selecting an option marks its layout selected and enables confirm.
        assertTrue(confirm.isEnabled)

        dialog.tap(R.id.confirmButton)
        // Confirm reports the platform code given to newInstance through successCallback and then
        // removes the dialog.
        assertEquals(listOf("steam"), results)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun choosingTheCompanyAccountSendsItsType() {
        val dialog = show(NUISelectionType.General)
        dialog.tap(R.id.steamConsolePlatformLayout)
        dialog.tap(R.id.nexonLayout)
        // The options are exclusive: selecting the company option clears the console option's
        // selection.
        assertFalse(dialog.requireView().findViewById<View>(R.id.steamConsolePlatformLayout).isSelected)
        dialog.tap(R.id.confirmButton)
        // The company option reports the "company" value given to newInstance.
        assertEquals(listOf("company"), results)
    }

    @Test
    fun cancelReportsTheUserCancelError() {
        show(NUISelectionType.General).tap(R.id.cancelButton)
        // Cancel goes through failureCallback with the UserCancel code and the login-cancel
        // string, compared with NUIError's equals.
        assertEquals(listOf(NUIError(AuthErrorCode.UserCancel.value, string(R.string.npres_logincancel))), results)
    }

    @Test
    fun messagesFollowTheSelectionTypeAndUnknownPlatformsShowAsGiven() {
        val withoutGuid = show(NUISelectionType.WithoutGuid, "psn")
        // WithoutGuid formats the account-creation message with the platform's display name, not
        // its code.
        assertEquals(string(R.string.npres_ial_account_creation_message).format("PlayStation™Network"), withoutGuid.text(R.id.selectionMessage))
        // Dismissed before the next show, which uses the same TAG.
        withoutGuid.dismiss()

        val change = show(NUISelectionType.AccountChange, "foo")
        assertTrue(change.text(R.id.alertMessage).startsWith(string(R.string.npres_ial_account_resolving_alert_message)))
        // An unrecognised code is shown as given, and the icon still uses the default console
        // drawable.
        assertEquals("foo", change.text(R.id.steamConsolePlatformTextView))
        val icon = change.requireView().findViewById<ImageView>(R.id.steamConsoleIconImageView)
        assertEquals(R.drawable.ic_platform_steam, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun landscapeRelaysTheOptionsWithoutANewInflate() {
        val dialog = show(NUISelectionType.General)
        val root = dialog.requireView()
        val options = root.findViewById<LinearLayout>(R.id.platformOptionsLayout)
        assertEquals(LinearLayout.VERTICAL, options.orientation)

        // onConfigurationChanged is called directly with a copy of the current configuration set
        // to landscape, so no activity recreation takes place.
        dialog.onConfigurationChanged(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        shadowOf(Looper.getMainLooper()).idle()
        // Same root view: the options layout is reoriented in place rather than a new view being
        // inflated.
        assertSame(root, dialog.requireView())
        assertEquals(LinearLayout.HORIZONTAL, options.orientation)
    }

    @Test
    fun theBindingIsFoundThroughTheProjectsMapperChain() {
        val dialog = show(NUISelectionType.General)
        // The view's binding is found and is the generated binding class for this layout.
        assertTrue(DataBindingUtil.getBinding<ViewDataBinding>(dialog.requireView()) is NuiPrimaryPlatformSelectionViewBinding)

        // The global lookup and a directly built DataBinderMapperImpl are checked side by side:
        // the global one turns BR id 34 into viewModel, while that mapper alone gives null for id
        // 35 and 0 for this layout's tag.
        assertEquals("viewModel", DataBindingUtil.convertBrIdToString(34))
        assertNull(com.callalin.garlarel.mm.DataBinderMapperImpl().convertBrIdToString(35))
        assertEquals(0, com.callalin.garlarel.mm.DataBinderMapperImpl().getLayoutId("layout/nui_primary_platform_selection_view_0"))
    }
}
