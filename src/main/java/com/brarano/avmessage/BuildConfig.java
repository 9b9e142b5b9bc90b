package com.brarano.avmessage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.brarano.avmessage";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "productionBuild";
    public static final int VERSION_CODE = 72;
    public static final String VERSION_NAME = "1.4.18.79";
}
