package com.sydelia.nationfinder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sydelia.nationfinder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "1.0.29";
  public static final boolean extended = false;
}
