/*
 * Tests the singleton NPAActivityManager, which keeps a state per activity name and a resolution
 * per name taken from a view's bounds. The shared instance is cleared before each test. The
 * resumed activity must be reported as top. A destroyed state or an empty name must be refused and
 * not stored. The all-paused check must hold only when states exist and each one is paused or
 * stopped. A view without layout must give no resolution.
 */
package com.callalin.platform.stat.analytics.feature.inputevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NPAActivityManagerTest {
    /**
     * getInstance gives one object for the whole process, so each test sees whatever earlier tests
     * stored.
     */
    private final NPAActivityManager manager = NPAActivityManager.getInstance();

    @Before
    public void clear() {
        // Both containers are emptied, so entries from another test cannot change the top activity
        // or the all-paused check.
        manager.clearStateContainer();
        manager.clearActivityResolutionContainer();
    }

    @Test
    public void theResumedActivityIsTheTop() {
        assertTrue(manager.putActivityState("Lobby", NPAActivityState.VALUE_ACTIVITY_STATE_PAUSED));
        assertTrue(manager.putActivityState("Game", NPAActivityState.VALUE_ACTIVITY_STATE_RESUMED));
        assertEquals("Game", manager.getTopActivityName());

        // A refused entry returns false and is not stored, so the Shop lookup below finds nothing.
        assertFalse(manager.putActivityState("Shop", NPAActivityState.VALUE_ACTIVITY_STATE_DESTROYED));
        assertFalse(manager.putActivityState("", NPAActivityState.VALUE_ACTIVITY_STATE_RESUMED));
        assertNull(manager.getActivityState("Shop"));
    }

    @Test
    public void allPausedOnlyWhenEveryStateIsPausedOrLater() {
        // With no states at all, the check is false rather than vacuously true.
        assertFalse(manager.checkAllActivityPauseOrStop());

        manager.putActivityState("Lobby", NPAActivityState.VALUE_ACTIVITY_STATE_PAUSED);
        // A started activity counts as not paused, so this one entry keeps the result false.
        manager.putActivityState("Game", NPAActivityState.VALUE_ACTIVITY_STATE_STARTED);
        assertFalse(manager.checkAllActivityPauseOrStop());

        manager.putActivityState("Game", NPAActivityState.VALUE_ACTIVITY_STATE_STOPPED);
        assertTrue(manager.checkAllActivityPauseOrStop());
    }

    @Test
    public void resolutionComesFromTheDecorView() {
        View decor = new View(RuntimeEnvironment.getApplication());
        decor.layout(0, 0, 1080, 2400);
        assertTrue(manager.putActivityResolution("Game", decor));
        manager.putActivityState("Game", NPAActivityState.VALUE_ACTIVITY_STATE_RESUMED);
        NPALayoutConfiguration resolution = manager.getTopActivityResolution();
        assertEquals(1080, resolution.getRight());
        assertEquals(2400, resolution.getBottom());

        // A view that was never laid out has zero bounds and is refused, leaving no entry for that
        // name.
        assertFalse(manager.putActivityResolution("Lobby", new View(RuntimeEnvironment.getApplication())));
        assertNull(manager.getActivityResolution("Lobby"));
    }
}
