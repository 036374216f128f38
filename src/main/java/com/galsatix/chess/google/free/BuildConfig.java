package com.galsatix.chess.google.free;

public final class BuildConfig {

  public static final String APPLICATION_ID = "com.galsatix.chess.google.free";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.9";
  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 13;
}
