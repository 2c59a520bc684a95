/*
 * Calls LogoutUIManager.showLogoutPopup on a separate thread, since the call hands back its
 * KGResult only after the player answers. Meanwhile the test thread pumps the main looper until
 * the popup dialog is showing. It then prints the popup's title and two descriptions, taps OK,
 * waits for the calling thread and prints the result's code and success flag.
 */
package com.teltarix.auth.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.teltarix.KGResult;
import com.teltarix.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logout confirmation: a game thread asks to log out a Google player; the player taps OK.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutPopupExample {

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The AtomicReference carries the result from the game thread; join() below ensures the
        // value is set before it is read.
        AtomicReference<KGResult<Void>> result = new AtomicReference<>();
        Thread game = new Thread(() -> result.set(LogoutUIManager.showLogoutPopup(activity, "google", LogoutUIManager.RequestType.LOGOUT)));
        game.start();
        Dialog dialog = null;
        // getLatestDialog stays null or unshown until the game thread's request has been posted
        // and the looper has run it; the sleep gives that thread time to post.
        while (dialog == null || !dialog.isShowing()) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        for (int id : new int[] {R.id.kakao_game_sdk_logout_title, R.id.kakao_game_sdk_logout_idp_desc, R.id.kakao_game_sdk_logout_desc}) {
            System.out.println("popup: " + ((TextView) dialog.findViewById(id)).getText());
        }
        System.out.println("tapping: " + ((TextView) dialog.findViewById(R.id.kakao_game_sdk_logout_btn_ok)).getText());
        dialog.findViewById(R.id.kakao_game_sdk_logout_btn_ok).performClick();
        // join waits until showLogoutPopup returns on the game thread, so result holds a value
        // when it is read.
        game.join();
        System.out.println("result: code " + result.get().getCode() + ", success " + result.get().isSuccess());
    }
}
