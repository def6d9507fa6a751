package com.ElneRix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.qilive.SmartRemote";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qilive";
  public static final int VERSION_CODE = 3030000;
  public static final String VERSION_NAME = "3.3.0";
}
