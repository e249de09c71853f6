package com.ellania.toy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ellania.toy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 20180724;
  public static final String VERSION_NAME = "3.0.2";
  public static final boolean API_ENV = true;
}
