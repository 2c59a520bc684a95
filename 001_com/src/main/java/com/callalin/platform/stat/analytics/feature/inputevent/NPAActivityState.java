package com.callalin.platform.stat.analytics.feature.inputevent;

/**
 * Activity life-cycle states, valued in life-cycle order: PAUSED and every later state count as
 * paused or stopped.
 */
public enum NPAActivityState {
    VALUE_ACTIVITY_STATE_CREATED(0),
    VALUE_ACTIVITY_STATE_STARTED(1),
    VALUE_ACTIVITY_STATE_RESUMED(2),
    VALUE_ACTIVITY_STATE_PAUSED(3),
    VALUE_ACTIVITY_STATE_STOPPED(4),
    VALUE_ACTIVITY_STATE_DESTROYED(5);

    private final int value;

    NPAActivityState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
