/*
 * Launches MainActivity through Robolectric with the picture-in-picture system feature switched
 * on. It then prints three things: the class of the first view in the content frame, each entry of
 * UnityPlayer.sentMessages as target.method("argument"), and the parameters built from
 * MainActivity's private pipParamBuilder field. The feature is set before setup(), because
 * MainActivityTest shows that without it the builder stays null and the build() call below would
 * fail.
 */
package com.callalin.garlarel.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches MainActivity, the launcher, on Robolectric (a device with picture-in-picture)
 * and prints what the launch did.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("activity up: " + activity.getClass().getName() + " resumed, showing "
                + content.getChildAt(0).getClass().getName());
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("sent to Unity: " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
        }
        // pipParamBuilder is private, so it is read by reflection; if it is renamed,
        // getDeclaredField throws NoSuchFieldException, which the throws clause lets escape.
        Field field = MainActivity.class.getDeclaredField("pipParamBuilder");
        field.setAccessible(true);
        PictureInPictureParams params = ((PictureInPictureParams.Builder) field.get(activity)).build();
        // The orientation is printed beside the ratio because the ratio follows it;
        // MainActivityTest expects 3:2 in landscape and 2:3 in portrait.
        System.out.println("picture-in-picture: auto-enter " + params.isAutoEnterEnabled()
                + ", aspect ratio " + params.getAspectRatio()
                + " (" + (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait") + ")");
    }
}
