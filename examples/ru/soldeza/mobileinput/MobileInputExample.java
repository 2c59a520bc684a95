/*
 * Forces a portrait configuration, stores 2400 as the screen height in a ScreenHeightProvider,
 * then switches to landscape. The height is printed before and after storing 1000, which shows
 * whether a value stored in one orientation is read back in the other.
 */
package ru.soldeza.mobileinput;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Mobile input library: stores the keyboard-free screen height in portrait, rotates, and reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileInputExample {

    @Test
    public void run() {
        // The qualifier is set before the activity is built, so that the activity starts in
        // portrait.
        RuntimeEnvironment.setQualifiers("+port");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenHeightProvider provider = new ScreenHeightProvider(activity);
        provider.setScreenHeight(2400);
        System.out.println("portrait height: " + provider.getScreenHeight());
        // Only the configuration changes here; the provider and activity stay the same objects.
        RuntimeEnvironment.setQualifiers("+land");
        System.out.println("landscape height before it is set: " + provider.getScreenHeight());
        provider.setScreenHeight(1000);
        System.out.println("landscape height: " + provider.getScreenHeight());
    }
}
