/*
 * Tests MainActivity under Robolectric against UnityPlayer and NPAccount, whose public fields
 * record what reached them. Helpers switch the picture-in-picture system feature, read the private
 * pipParamBuilder by reflection, and fetch the UnityPlayer as the content frame's first child. The
 * tests cover several behaviours. At launch, the ready message goes to Unity. Auto-enter uses a
 * 3:2 or 2:3 ratio by orientation. A DoNotUsePip.txt marker turns auto-enter off. The builder is
 * rebuilt only on an orientation change, and nothing is set without the feature. Unity keeps
 * running in picture-in-picture. Intents and results are forwarded to NPAccount, and destroy
 * disposes billing.
 */
package com.callalin.garlarel.mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Rational;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;

import kr.co.callalin.npaccount.NPAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // sentMessages is static, so it is cleared before each test; otherwise messages from
        // earlier launches would break the count of 1.
        UnityPlayer.sentMessages.clear();
        // The feature is on by default; withoutThePipFeatureNothingIsSet turns it off before it
        // builds its activity.
        setPipFeature(true);
    }

    static void setPipFeature(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, present);
    }

    /**
     * Returns the activity's current builder, or null when none was assigned; if the field is
     * renamed, NoSuchFieldException propagates to the calling test.
     */
    static PictureInPictureParams.Builder pipBuilder(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("pipParamBuilder");
        field.setAccessible(true);
        return (PictureInPictureParams.Builder) field.get(activity);
    }

    static UnityPlayer unityPlayer(Activity activity) {
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchCreatesUnityAndTellsItTheActivityIsReady() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(unityPlayer(activity).isRunning());
        // Launch sends exactly one message, the activity-ready call with an empty argument.
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[] {"MMAndroidPluginBehaviour", "OnAndroidActivityReady", ""},
                UnityPlayer.sentMessages.get(0));

        // After a back press the activity must not be finishing, so back does not close it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startSetsAutoEnterPipWithTheRatioOfTheOrientation() throws Exception {
        // Qualifiers set before the build fix the starting orientation; landscape yields 3:2.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PictureInPictureParams params = pipBuilder(activity).build();
        assertTrue(params.isAutoEnterEnabled());
        assertEquals(new Rational(3, 2), params.getAspectRatio());

        // After switching to portrait, TogglePip(true) must rebuild with the reversed ratio 2:3.
        RuntimeEnvironment.setQualifiers("+port");
        activity.TogglePip(true);
        assertEquals(new Rational(2, 3), pipBuilder(activity).build().getAspectRatio());
    }

    @Test
    public void markerFileInEitherFilesDirTurnsAutoEnterOff() throws Exception {
        // The loop runs once per folder, internal files then external files, each time with a
        // fresh activity.
        for (File dir : new File[] {RuntimeEnvironment.getApplication().getFilesDir(),
                RuntimeEnvironment.getApplication().getExternalFilesDir(null)}) {
            File marker = new File(dir, "DoNotUsePip.txt");
            // createNewFile returns true only if the marker did not exist yet, and deleting it at
            // the end keeps the next pass and the other tests free of it.
            assertTrue(marker.createNewFile());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            PictureInPictureParams params = pipBuilder(activity).build();
            assertFalse(params.isAutoEnterEnabled());
            // With auto-enter off, no aspect ratio is set, so the built parameters hold null.
            assertNull(params.getAspectRatio());
            assertTrue(marker.delete());
        }
    }

    @Test
    public void configurationChangeRebuildsOnlyWhenTheOrientationChanges() throws Exception {
        RuntimeEnvironment.setQualifiers("+port");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        PictureInPictureParams.Builder first = pipBuilder(activity);

        // This copy of the current configuration changes only keyboardHidden and keeps the
        // orientation.
        Configuration same = new Configuration(activity.getResources().getConfiguration());
        same.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
        controller.configurationChange(same);
        // assertSame requires the very same builder object, so a change that leaves the
        // orientation alone must not replace it.
        assertSame(first, pipBuilder(activity));

        // Once landscape is set, the configuration change must yield a builder with 3:2.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        assertEquals(new Rational(3, 2), pipBuilder(activity).build().getAspectRatio());
    }

    @Test
    public void withoutThePipFeatureNothingIsSet() throws Exception {
        setPipFeature(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the feature, the builder field is never assigned.
        assertNull(pipBuilder(activity));
    }

    @Test
    public void unityKeepsRunningWhenPausedInPip() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Entering picture-in-picture before the pause means the pause happens in that mode, where
        // the UnityPlayer must keep running.
        activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        controller.pause();
        assertTrue(unityPlayer(activity).isRunning());
    }

    @Test
    public void intentsAndResultsReachNPAccountAndDestroyDisposesBilling() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NPAccount account = NPAccount.getInstance(activity);

        Intent intent = new Intent("com.example.DEEP_LINK");
        // newIntent must hand the same Intent object to NPAccount and also make it the activity's
        // current intent.
        controller.newIntent(intent);
        assertSame(intent, account.newIntent);
        assertSame(intent, activity.getIntent());

        Intent data = new Intent();
        // onActivityResult is called directly; its three arguments must reach NPAccount unchanged
        // and in order.
        activity.onActivityResult(5, Activity.RESULT_OK, data);
        assertArrayEquals(new Object[] {5, Activity.RESULT_OK, data}, account.activityResult);

        String[] permissions = {"android.permission.CAMERA"};
        int[] grants = {PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(7, permissions, grants);
        // assertArrayEquals compares nested arrays by content, so copies of permissions and grants
        // would also pass.
        assertArrayEquals(new Object[] {7, permissions, grants}, account.permissionsResult);

        // The flag is cleared first, so the assertion below can pass only because of this destroy.
        account.billingDisposed = false;
        controller.pause().stop().destroy();
        assertTrue(account.billingDisposed);
    }
}
