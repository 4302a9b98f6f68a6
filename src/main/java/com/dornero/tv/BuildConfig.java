package com.dornero.tv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dornero.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shafa";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.2.0";
  public static final boolean OUTPUT_LOG = false;
}
