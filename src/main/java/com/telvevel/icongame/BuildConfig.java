package com.telvevel.icongame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvevel.icongame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "version11Plus";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "3.2.3";
}
