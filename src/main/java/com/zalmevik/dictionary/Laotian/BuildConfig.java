package com.zalmevik.dictionary.Laotian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmevik.dictionary.Laotian";
  public static final String BUILD_TYPE = "release";
  public static final String AUTHORITY = "com.zalmevik.dictionary.Laotian.provider";
  public static final String ACCOUNT_TYPE = "com.zalmevik.dictionary.Laotian.account";
  public static final int VERSION_CODE = 241;
  public static final String VERSION_NAME = "4.4";
}
