package com.dalsalix.visualsounds3d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalsalix.visualsounds3d";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "12.0";
  public static final int VERSION_CODE = 12;
}
