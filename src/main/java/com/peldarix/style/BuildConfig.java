package com.peldarix.style;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.peldarix.style";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "1.0.52";
}
