/*
 * Shows a modal popup that asks the user to confirm logging out of, or unregistering from, an
 * identity provider, and hands the choice back to the calling thread as a result. showLogoutPopup
 * builds the dialog on the UI thread through UiThreadManager and then waits on a MutexLock it
 * shares with the dialog. The dialog's OK, cancel and back-key handlers each store a result in
 * that lock and then release it. The request type picks the title, description and button text.
 * The provider code picks the icon, the divider and the provider name shown.
 */
package com.teltarix.auth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGResult;
import com.teltarix.Logger;
import com.teltarix.R;
import com.teltarix.core.UiThreadManager;
import com.teltarix.util.MutexLock;
import com.teltarix.util.ResourceUtil;

public class LogoutUIManager {
    private static final String TAG = "LogoutUIManager";

    /**
     * Selects the popup wording: UNREGISTER switches the title, description and OK button to
     * unregister strings, and any other value uses the logout strings.
     */
    public enum RequestType {
        LOGOUT,
        UNREGISTER
    }

    /**
     * Returns a success result when the user confirms, and result code 9001 on cancel or back. It
     * returns 4001 with the exception text if building the dialog or the wait throws. The call
     * does not return until one of these paths has produced a result.
     */
    public static KGResult<Void> showLogoutPopup(final Activity activity, final String idpCode, final RequestType requestType) {
        Logger.d(TAG, "showLogoutPopup: " + idpCode);
        try {
            // The lock carries both the wake-up signal and the result from the UI thread to the
            // thread waiting below.
            final MutexLock<KGResult<Void>> uiLock = MutexLock.createLock();
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogoutPopupDialog dialog = new LogoutPopupDialog(activity, idpCode, requestType, uiLock);
                        dialog.show();
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception in LogoutPopupDialog:" + e, e);
                        // If the dialog cannot be built, no button or key handler will ever
                        // release the lock. This path must therefore set a result and unlock, or
                        // the caller would wait with nothing to wake it.
                        KGResult<Void> result = KGResult.getResult(4001, e.toString());
                        uiLock.setContent(result);
                        uiLock.unlock();
                    }
                }
            });
            // Blocks until the dialog reports a result
            uiLock.lock();
            return uiLock.getContent();

        } catch (Exception e) {
            Logger.e(TAG, "Exception in showStartingPromotionPopups:" + e, e);
            return KGResult.getResult(4001, e.toString());
        }
    }

    private static class LogoutPopupDialog extends Dialog {
        private static final String TAG = "LogoutPopupDialog";

        private final Activity activity;
        private final String idpCode;
        private final RequestType requestType;
        /**
         * Shared with showLogoutPopup. Each closing path below sets its content and only then
         * unlocks it, so the woken caller always reads the result meant for it.
         */
        private final MutexLock<KGResult<Void>> uiLock;


        public LogoutPopupDialog(final Activity activity, final String idpCode, final RequestType requestType, final MutexLock<KGResult<Void>> uiLock) {
            super(activity, R.style.Base_AlertDialog_AppCompat);
            this.activity = activity;
            this.idpCode = idpCode;
            this.requestType = requestType;
            this.uiLock = uiLock;

            // Android only accepts window feature requests before content is added, so this must
            // stay ahead of setContentView at the end of the constructor.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

            this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            // Outside touches cannot close the dialog, so it only closes through a handler that
            // reports a result. A silent dismissal would leave the caller blocked.
            this.setCanceledOnTouchOutside(false);
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                    // Only the key-up of the back key is handled. It is consumed and reported as
                    // 9001, the same as cancel, rather than letting the dialog close without a
                    // result.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                            keyCode == KeyEvent.KEYCODE_BACK) {
                        KGResult<Void> result = KGResult.getResult(9001);
                        uiLock.setContent(result);
                        uiLock.unlock();
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // The display name comes from a string resource whose key is the fixed prefix followed
            // by idpCode exactly as passed in.
            String idpName = ResourceUtil.getString(activity, "kakao_game_sdk_idp_" + idpCode);

            View contentView = ResourceUtil.getLayout(activity, R.layout.kakao_game_sdk_logout_popup);

            TextView title = contentView.findViewById(R.id.kakao_game_sdk_logout_title);
            TextView desc = contentView.findViewById(R.id.kakao_game_sdk_logout_desc);
            ImageView idpIcon = contentView.findViewById(R.id.kakao_game_sdk_logout_idp_icon);
            TextView idpDesc = contentView.findViewById(R.id.kakao_game_sdk_logout_idp_desc);
            View idpLine = contentView.findViewById(R.id.kakao_game_sdk_logout_idp_line);

            // idpName is inserted into the provider line's text regardless of which provider
            // branch below matches.
            idpDesc.setText(ResourceUtil.getString(activity, R.string.kakao_game_sdk_logout_idp, idpName));

            // 색상
            if (KGIdpProfile.KGIdpCode.Kakao.getCode().equalsIgnoreCase(idpCode)) {
                // Provider codes are compared ignoring case, and the first matching branch wins. A
                // code that matches no branch leaves the icon and divider as the layout defines
                // them.
                idpIcon.setImageResource(R.drawable.login_ico_talk_brown);
                idpLine.setBackgroundResource(R.drawable.login_img_popup_bar_talk);
            } else if (KGIdpProfile.KGIdpCode.Facebook.getCode().equalsIgnoreCase(idpCode)) {
                idpIcon.setImageResource(R.drawable.login_ico_fb_blue);
                idpLine.setBackgroundResource(R.drawable.login_img_popup_bar_fb);
            } else if (KGIdpProfile.KGIdpCode.Google.getCode().equalsIgnoreCase(idpCode)) {
                idpIcon.setImageResource(R.drawable.login_ico_google);
                idpLine.setBackgroundResource(R.drawable.login_img_popup_bar_google);
            } else if (KGIdpProfile.KGIdpCode.SigninWithApple.getCode().equalsIgnoreCase(idpCode)) {
                idpIcon.setImageResource(R.drawable.login_ico_siwa);
                idpLine.setBackgroundResource(R.drawable.login_img_popup_bar_guest);
            } else if (KGIdpProfile.KGIdpCode.Gamania.getCode().equalsIgnoreCase(idpCode)) {
                idpIcon.setImageResource(R.drawable.login_ico_guest_black);
                idpLine.setBackgroundResource(R.drawable.login_img_popup_bar_guest);
            } else if (KGIdpProfile.KGIdpCode.Twitter.getCode().equalsIgnoreCase(idpCode)) {
                idpIcon.setImageResource(R.drawable.login_ico_twitter);
                idpLine.setBackgroundResource(R.drawable.login_img_popup_bar_guest);
            } else if (KGIdpProfile.KGIdpCode.Guest.getCode().equalsIgnoreCase(idpCode)) {
                idpIcon.setImageResource(R.drawable.login_ico_guest_black);
                idpLine.setBackgroundResource(R.drawable.login_img_popup_bar_guest);
            }

            final TextView ok = contentView.findViewById(R.id.kakao_game_sdk_logout_btn_ok);
            final TextView cancel = contentView.findViewById(R.id.kakao_game_sdk_logout_btn_cancel);

            // For unregister, only the first provider code gets its own description, and every
            // other code shares the generic one. For logout, only the guest code gets a
            // description without the provider name, and every other code has idpName inserted.
            if (requestType == RequestType.UNREGISTER) {
                title.setText(R.string.kakao_game_sdk_unregister_title);
                if (KGIdpProfile.KGIdpCode.Kakao.getCode().equalsIgnoreCase(idpCode)) {
                    desc.setText(ResourceUtil.getString(activity, R.string.kakao_game_sdk_unregister_desc_kakao));
                } else {
                    desc.setText(ResourceUtil.getString(activity, R.string.kakao_game_sdk_unregister_desc));
                }
                ok.setText(R.string.kakao_game_sdk_unregister_btn);
            } else {
                title.setText(R.string.kakao_game_sdk_logout_title);
                if (KGIdpProfile.KGIdpCode.Guest.getCode().equalsIgnoreCase(idpCode)) {
                    desc.setText(ResourceUtil.getString(activity, R.string.kakao_game_sdk_logout_desc_guest));
                } else {
                    desc.setText(ResourceUtil.getString(activity, R.string.kakao_game_sdk_logout_desc, idpName));
                }
                ok.setText(R.string.kakao_game_sdk_logout_btn);
            }

            // Confirming reports success. The result is stored before unlock so the woken caller
            // reads it, and the dialog is dismissed afterwards.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KGResult<Void> result = KGResult.getSuccessResult();
                    uiLock.setContent(result);
                    uiLock.unlock();
                    dismiss();
                }
            });

            // Cancel reports the same 9001 code as the back key, so the caller cannot tell these
            // two apart.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KGResult<Void> result = KGResult.getResult(9001);
                    uiLock.setContent(result);
                    uiLock.unlock();
                    dismiss();
                }
            });

            // The inflated layout becomes the dialog body only here, after every view in it has
            // been filled in and wired.
            setContentView(contentView);

        }

    }
}
