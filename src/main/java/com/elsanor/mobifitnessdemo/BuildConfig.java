package com.elsanor.mobifitnessdemo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elsanor.worldofartist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "artist_world";
  public static final int VERSION_CODE = 66;
  public static final String VERSION_NAME = "2.3";
  public static final String GIT_SHA = "3bee4c4";
}
