package com.seldefen.app;

/**
 * Automatic generated BuildConfig file
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.seldefen.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "offical";
    public static final int VERSION_CODE = 67;
    public static final String VERSION_NAME = "1.62_build_Offical";
}
