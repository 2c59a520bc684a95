package com.callalin.garlarel.mm;

/**
 * Automatic generated. Do not modify
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.callalin.garlarel.mm";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 207;
    public static final String VERSION_NAME = "1.3.711";
}
