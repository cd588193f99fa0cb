package com.norlavik.skineditorforminecraftpe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norlavik.skineditorforminecraftpe";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13083;
  public static final String VERSION_NAME = "4.1.3";
}
