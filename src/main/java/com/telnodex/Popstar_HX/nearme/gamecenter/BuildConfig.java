package com.telnodex.Popstar_HX.nearme.gamecenter;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.telnodex.popstargad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yyb";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "5.0";
  public static final String FLAVOR_ADAPTER_CLASS_NAME = "com.solritra.ZYFlavorAdapteryyb";
  public static final String RATE_PACKAGE = "com.tencent.android.qqdownloader";
}
