package com.norsazo.cooper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norsazo.cooper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm";
  public static final int VERSION_CODE = 10138;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  // Fields from product flavor: arm
}
