package com.zaldevel.android;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String OAK = "0fc0b9cc4378e78832c6d7723e05ece7b";
  public static final String APPLICATION_ID = "com.zaldevel.android";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "30343037414332";
  public static final String VERSION_NAME = "17.4";
  public static final int VERSION_CODE = 141;
}
