package com.teltarix.core;

import android.os.Handler;
import android.os.Looper;

public class UiThreadManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once on the UI thread, and is posted to it from any other.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
