package com.galdarel.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galdarel.app";
    public static final String BUILD_TYPE = "beta";
    public static final boolean DEBUG = false;
    public static final boolean FCM_ENABLED = true;
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "0.2.3-beta";
}
