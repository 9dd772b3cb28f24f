package by.teltavik.utils;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "by.teltavik.utils";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    // Fields from build type: release
    public static final String LOG_AUTHORITY = "by.teltavik.1598877517387.log.provider";
    public static final Date buildTime = new Date(1598877517386L);
}
