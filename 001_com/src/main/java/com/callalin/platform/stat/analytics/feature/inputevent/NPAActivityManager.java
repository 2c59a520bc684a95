/*
 * Keeps, in one shared instance, two maps keyed by activity name: the latest lifecycle state of
 * each activity and the window size measured from its decor view. Callers record states and sizes
 * as activities change and remove entries by name. getTopActivityResolution joins the two maps: it
 * finds a resumed activity in the state map and looks up its size. checkAllActivityPauseOrStop
 * reads the same state map to tell whether every known activity is at or past the paused state.
 * Both maps are plain HashMaps reached through the single instance.
 */
package com.callalin.platform.stat.analytics.feature.inputevent;

import android.view.View;

import com.callalin.platform.stat.analytics.util.NPALogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity 상태를 관리하는 클래스입니다.
 */
public class NPAActivityManager {
    /**
     * Created lazily by getInstance, and the constructor is private, so this is the only instance.
     */
    private static NPAActivityManager instance;

    /**
     * Latest state per activity name; a later put for the same name replaces the earlier state.
     */
    private Map<String, NPAActivityState> activityStateContainer = new HashMap<>();
    /**
     * Window size per activity name, filled by putActivityResolution and read by
     * getActivityResolution.
     */
    private Map<String, NPALayoutConfiguration> activityResolutionContainer = new HashMap<>();

    public static NPAActivityManager getInstance() {
        if (instance == null) {
            instance = new NPAActivityManager();
        }

        return instance;
    }

    private NPAActivityManager() {
    }

    /**
     * Returns false for a null or empty name or for the destroyed state, and true once stored.
     * Because destroyed is refused, an ending activity leaves this map only through
     * removeActivityState.
     */
    public boolean putActivityState(String activityName, NPAActivityState state) {
        if (activityName == null || activityName.isEmpty()) return false;
        if (state.getValue() == NPAActivityState.VALUE_ACTIVITY_STATE_DESTROYED.getValue()) {
            NPALogger.e("Can't enter Destroyed Activity State!, activity name : " + activityName);
            return false;
        }

        //Add Activity
        activityStateContainer.put(activityName, state);
        NPALogger.d("putActivityState(), Add activity : " + activityName + ", State:" + state);

        return true;
    }

    /**
     * Measures the decor view and stores its size under the name through the
     * NPALayoutConfiguration overload, which also does the name check.
     */
    public boolean putActivityResolution(String activityName, View decorView) {
        if (decorView == null) {
            NPALogger.e("putActivityResolution(), Decorview is null");
            return false;
        }
        int viewWidth = decorView.getWidth();
        int viewHeight = decorView.getHeight();
        // Both sides zero means the view has not been laid out yet. A size with only one zero
        // side, such as 1080x0, still passes and is stored.
        if (viewWidth == 0 && viewHeight == 0) {
            NPALogger.e("decorview, putActivityResolution(), not loaded Adjust Window Resolution! width: " + viewWidth + ", height : " + viewHeight);
            return false;
        }

        NPALayoutConfiguration resolution = new NPALayoutConfiguration(viewWidth, viewHeight);

        return NPAActivityManager.getInstance().putActivityResolution(activityName, resolution);
    }

    public boolean putActivityResolution(String activityName, NPALayoutConfiguration resolution) {
        if (activityName == null || activityName.isEmpty()) return false;
        if (resolution == null) return false;

        //Add Activity
        activityResolutionContainer.put(activityName, resolution);
        NPALogger.d("putActivityResolution(), Add activity : " + activityName + ", resolution:" + resolution.getRight() + "x" + resolution.getBottom());

        return true;
    }

    /**
     * Returns true only if an entry for the name existed and was removed.
     */
    public boolean removeActivityResolution(String activityName) {
        if (activityName == null || activityName.isEmpty()) return false;

        if (activityResolutionContainer.containsKey(activityName)) {
            //remove activity
            activityResolutionContainer.remove(activityName);
            NPALogger.d("removeActivityResolution(), remove activity(resolution) : " + activityName);

            return true;
        }

        return false;
    }

    /**
     * Returns null when no activity is resumed, since getTopActivityName then gives null and
     * getActivityResolution rejects a null name.
     */
    public NPALayoutConfiguration getTopActivityResolution() {
        String topActivityName = getTopActivityName();
        NPALogger.d("getTopActivityResolution(), Top activity name : " + topActivityName);
        return getActivityResolution(topActivityName);
    }

    public NPALayoutConfiguration getActivityResolution(String activityName) {
        if (activityName == null || activityName.isEmpty()) return null;

        if (!activityResolutionContainer.containsKey(activityName)) return null;

        NPALayoutConfiguration resolution = activityResolutionContainer.get(activityName);
        NPALogger.d("getActivityResolution(), activity name : " + activityName + ", width: " + resolution.getRight() + ", height:" + resolution.getBottom());
        return resolution;
    }

    /**
     * Scans the state map and returns the first resumed activity it meets, or null when none is
     * resumed. HashMap iteration order is not defined, so if several activities are recorded as
     * resumed, which one is returned is not fixed.
     */
    public String getTopActivityName() {
        String topActivityName = null;
        Iterator<String> iter = activityStateContainer.keySet().iterator();
        while (iter.hasNext()) {
            String activityName = iter.next();
            NPAActivityState state = activityStateContainer.get(activityName);
            if (state.getValue() == NPAActivityState.VALUE_ACTIVITY_STATE_RESUMED.getValue()) {
                topActivityName = activityName;
                break;
            }
        }

        return topActivityName;
    }


    public boolean removeActivityState(String activityName) {
        if (activityName == null || activityName.isEmpty()) return false;

        if (activityStateContainer.containsKey(activityName)) {
            //remove activity
            activityStateContainer.remove(activityName);
            NPALogger.d("removeActivityState(), remove activity : " + activityName);

            return true;
        }

        return false;
    }

    /**
     * Returns false when no states are recorded. Otherwise it returns true only if every state's
     * value is at least the paused value, so the check relies on later states having larger
     * values. The first state below paused ends the scan with false.
     */
    public boolean checkAllActivityPauseOrStop() {
        if (activityStateContainer == null || activityStateContainer.isEmpty()) {
            return false;
        }

        Iterator<String> iter = activityStateContainer.keySet().iterator();
        boolean isAllPause = true;
        while (iter.hasNext()) {
            String activityName = iter.next();
            NPAActivityState state = activityStateContainer.get(activityName);
            if (state.getValue() >= NPAActivityState.VALUE_ACTIVITY_STATE_PAUSED.getValue()) {
                continue;
            }

            isAllPause = false;
            break;
        }

        NPALogger.i("All Activity State is PAUSED or STOPPED : " + isAllPause);

        return isAllPause;
    }

    /**
     * Null for a null or empty name or for a name that was never recorded.
     */
    public NPAActivityState getActivityState(String activityName) {
        if (activityName == null || activityName.isEmpty()) return null;

        if (!activityStateContainer.containsKey(activityName)) return null;

        return activityStateContainer.get(activityName);
    }

    /**
     * Clears only the state map; sizes stay until clearActivityResolutionContainer is called.
     */
    public void clearStateContainer() {
        activityStateContainer.clear();
    }

    public void clearActivityResolutionContainer() {
        activityResolutionContainer.clear();
    }
}
