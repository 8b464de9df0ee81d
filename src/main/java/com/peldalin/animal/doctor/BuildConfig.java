package com.peldalin.animal.doctor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.peldalin.animal.doctor";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 4026;
    public static final String VERSION_NAME = "1.2.4";
}
