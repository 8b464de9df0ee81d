package com.oh.ohmmkv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oh.ohmmkv";
  public static final String BUILD_TYPE = "release";
}
