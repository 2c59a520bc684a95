/*
 * Runs the analytics library in two parts. First, NPAMaskingFilter.filter turns a user id into the
 * text printed for a log line. Second, the singleton NPAActivityManager records a state per
 * activity name and a resolution taken from a laid-out view. The resumed activity is reported as
 * top, and checkAllActivityPauseOrStop turns true only after that activity moves to paused.
 */
package com.callalin.platform.stat.analytics;

import android.view.View;

import com.callalin.platform.stat.analytics.feature.inputevent.NPAActivityManager;
import com.callalin.platform.stat.analytics.feature.inputevent.NPAActivityState;
import com.callalin.platform.stat.analytics.feature.inputevent.NPALayoutConfiguration;
import com.callalin.platform.stat.analytics.feature.logfilter.NPAMaskingFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Analytics library: masks a user id for a log line and keeps activity states and resolutions.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Test
    public void run() {
        System.out.println("masked user id: " + new NPAMaskingFilter().filter("player-2025"));

        // getInstance returns shared state, so entries put here stay for later users in the same
        // process; NPAActivityManagerTest clears both containers before each test.
        NPAActivityManager manager = NPAActivityManager.getInstance();
        manager.putActivityState("LobbyActivity", NPAActivityState.VALUE_ACTIVITY_STATE_STOPPED);
        manager.putActivityState("GameActivity", NPAActivityState.VALUE_ACTIVITY_STATE_RESUMED);
        View decor = new View(RuntimeEnvironment.getApplication());
        // layout() gives the view bounds from 0,0 to 1080,2400, which putActivityResolution reads;
        // a view never laid out is refused.
        decor.layout(0, 0, 1080, 2400);
        manager.putActivityResolution("GameActivity", decor);
        NPALayoutConfiguration resolution = manager.getTopActivityResolution();
        System.out.println("top activity: " + manager.getTopActivityName() + " at " + resolution.getRight() + "x" + resolution.getBottom());
        System.out.println("all paused or stopped: " + manager.checkAllActivityPauseOrStop());
        manager.putActivityState("GameActivity", NPAActivityState.VALUE_ACTIVITY_STATE_PAUSED);
        System.out.println("after the game pauses, all paused or stopped: " + manager.checkAllActivityPauseOrStop());
    }
}
