package com.galvanix.accesscontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.northgate.northgate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "northgateEstate";
  public static final int MIN_SDK_VERSION = 19;
  public static final String FLAVOR_client = "northgate";
  public static final String FLAVOR_guard = "estate";
  public static final int VERSION_CODE = 202107161;
  public static final String VERSION_NAME = "6.6.82";
}
