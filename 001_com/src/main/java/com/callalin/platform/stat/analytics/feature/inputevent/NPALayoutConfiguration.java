package com.callalin.platform.stat.analytics.feature.inputevent;

/**
 * An activity's layout bounds, from the origin to (width, height).
 */
public class NPALayoutConfiguration {
    private final int right;
    private final int bottom;

    public NPALayoutConfiguration(int width, int height) {
        this.right = width;
        this.bottom = height;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
