/*
 * Checks that ScreenHeightProvider keeps a separate height for portrait and for landscape, chosen
 * by the orientation in force when each call is made. A landscape read before any landscape write
 * gives 0, and switching back to portrait returns the portrait value again.
 */
package ru.soldeza.mobileinput;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenHeightProviderTest {

    @Test
    public void heightIsKeptPerOrientation() {
        RuntimeEnvironment.setQualifiers("+port");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenHeightProvider provider = new ScreenHeightProvider(activity);
        provider.setScreenHeight(2400);
        assertEquals(2400, provider.getScreenHeight());

        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(0, provider.getScreenHeight());
        provider.setScreenHeight(1000);
        assertEquals(1000, provider.getScreenHeight());

        RuntimeEnvironment.setQualifiers("+port");
        assertEquals(2400, provider.getScreenHeight());
    }
}
