/*
 * Stores one height per orientation, choosing the landscape or portrait slot from the activity's
 * current configuration on every set and get, so after a rotation reads return the value stored
 * for the new orientation.
 */
package ru.soldeza.mobileinput;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Keeps screen height separately for landscape and portrait orientation
 */
public class ScreenHeightProvider implements IScreenHeightSetter, IScreenHeightGetter {
    private Activity activity;
    private int landscapeHeight;
    private int portraitHeight;

    public ScreenHeightProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setScreenHeight(int screenHeight) {
        // Any orientation other than landscape, including undefined, uses the portrait slot.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeHeight = screenHeight;
        } else {
            portraitHeight = screenHeight;
        }
    }

    @Override
    public int getScreenHeight() {
        // Returns 0 if no height was set yet for the current orientation.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return landscapeHeight;
        } else {
            return portraitHeight;
        }
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }
}
