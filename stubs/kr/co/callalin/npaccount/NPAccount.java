/*
 * Stand-in for the account / billing SDK's entry point (an outside SDK that is not part of this
 * repository). It signs nobody in and sells nothing: it keeps what the activity hands it, so a
 * run can show it.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class NPAccount {
    private static NPAccount instance;

    public Intent newIntent;
    /** {requestCode, resultCode, data} of the last activity result. */
    public Object[] activityResult;
    /** {requestCode, permissions, grantResults} of the last permission result. */
    public Object[] permissionsResult;
    public boolean billingDisposed;

    public static synchronized NPAccount getInstance(Context context) {
        if (instance == null) {
            instance = new NPAccount();
        }
        return instance;
    }

    public void onNewIntent(Intent intent) {
        newIntent = intent;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        activityResult = new Object[] {requestCode, resultCode, data};
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        permissionsResult = new Object[] {requestCode, permissions, grantResults};
    }

    public void billingDispose() {
        billingDisposed = true;
    }
}
