package com.ms.sdk.adapter.ironsource;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ms.sdk.adapter.ironsource";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7701;
  public static final String VERSION_NAME = "7.7.0.1";
  public static final String affName = "ironsource";
  public static final boolean ADS_DEV_LOG = false;
}
