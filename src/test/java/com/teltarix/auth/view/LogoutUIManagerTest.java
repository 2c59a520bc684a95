/*
 * Checks the popup shown by LogoutUIManager.showLogoutPopup, which blocks its calling thread until
 * the user answers and then returns a KGResult. show runs the call on a separate thread and pumps
 * the main looper until the dialog is showing. The test then clicks or sends keys on the UI side,
 * and awaitResult joins the thread to read what the call returned. Confirming gives success,
 * cancel or back gives code 9001, and an idp the popup cannot be built for gives 4001.
 */
package com.teltarix.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltarix.KGResult;
import com.teltarix.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutUIManagerTest {
    private Activity activity;
    /**
     * Written by the caller thread and read by the test thread; null means the call has not
     * returned yet.
     */
    private final AtomicReference<KGResult<Void>> result = new AtomicReference<>();
    private Thread caller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Calls showLogoutPopup off the UI thread, as the SDK's callers do, and runs the UI thread until the popup shows or the call returns. */
    private Dialog show(String idpCode, LogoutUIManager.RequestType type) throws InterruptedException {
        caller = new Thread(() -> result.set(LogoutUIManager.showLogoutPopup(activity, idpCode, type)));
        caller.start();
        // Up to 500 rounds of 10 ms, about five seconds, stopping early if the call returns
        // without a popup, in which case null comes back.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The isShowing check skips a dialog left over from an earlier show in the same test.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private KGResult<Void> awaitResult() throws InterruptedException {
        // Waits at most five seconds; if the call is still blocked, result stays null.
        caller.join(5000);
        return result.get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutPopupShowsTheIdpAndOkReturnsSuccess() throws InterruptedException {
        Dialog dialog = show("google", LogoutUIManager.RequestType.LOGOUT);
        // Literal English texts, so these assertions rely on the default-locale strings.
        assertEquals("Log out", text(dialog, R.id.kakao_game_sdk_logout_title));
        assertEquals("Log out of your Google account?", text(dialog, R.id.kakao_game_sdk_logout_desc));
        assertEquals("Signed in with Google", text(dialog, R.id.kakao_game_sdk_logout_idp_desc));
        ImageView icon = dialog.findViewById(R.id.kakao_game_sdk_logout_idp_icon);
        assertEquals(R.drawable.login_ico_google, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The call has not returned while the popup is open.
        assertTrue(caller.isAlive());

        dialog.findViewById(R.id.kakao_game_sdk_logout_btn_ok).performClick();
        KGResult<Void> outcome = awaitResult();
        assertTrue(outcome.isSuccess());
        // OK both completes the call and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelAndBackReturn9001() throws InterruptedException {
        show("guest", LogoutUIManager.RequestType.LOGOUT).findViewById(R.id.kakao_game_sdk_logout_btn_cancel).performClick();
        assertEquals(9001, awaitResult().getCode());

        // Reset so show waits for the second call instead of stopping on the first result.
        result.set(null);
        Dialog dialog = show("guest", LogoutUIManager.RequestType.LOGOUT);
        assertEquals(activity.getString(R.string.kakao_game_sdk_logout_desc_guest), text(dialog, R.id.kakao_game_sdk_logout_desc));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back key-down alone leaves the popup open; key-up cancels it with 9001.
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(9001, awaitResult().getCode());
    }

    @Test
    public void unregisterPopupUsesTheUnregisterTexts() throws InterruptedException {
        Dialog dialog = show("kakao", LogoutUIManager.RequestType.UNREGISTER);
        assertEquals("Delete account", text(dialog, R.id.kakao_game_sdk_logout_title));
        assertEquals(activity.getString(R.string.kakao_game_sdk_unregister_desc_kakao), text(dialog, R.id.kakao_game_sdk_logout_desc));
        // UNREGISTER swaps the title, description and confirm label, but confirming still returns
        // success.
        assertEquals("Delete", text(dialog, R.id.kakao_game_sdk_logout_btn_ok));
        dialog.findViewById(R.id.kakao_game_sdk_logout_btn_ok).performClick();
        assertTrue(awaitResult().isSuccess());
    }

    @Test
    public void aPopupThatCannotBeBuiltReturns4001() throws InterruptedException {
        // No dialog is shown for this idp, so show returns null once the call has returned.
        show("unknown-idp", LogoutUIManager.RequestType.LOGOUT);
        assertEquals(4001, awaitResult().getCode());
    }
}
