package com.obmemex.img;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obmemex.img";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1200110;
  public static final String VERSION_NAME = "1.2.0.0110";
  public static final String APP_ID = "YOUR_APP_ID";
  public static final String SECRET_ID = "YOUR_SECRET_ID";
  public static final String GOOGLE_PLAY_LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
  public static final String HTTP_BASE = "https://api.unsplash.com/";
  public static final String HTTP_OAUTH = "https://unsplash.com/oauth/";
  public static final String HTTP_JOIN = "https://unsplash.com/join";
  public static final boolean LOG_DEBUG = false;
}
