package com.xiaomi.mgp.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.mgp.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 107061;
  public static final String VERSION_NAME = "1.7.6.1";
  public static final String HTTP_BASE = "http://account.example";
  public static final String PF_APPID = "YOUR_PF_APPID";
  public static final String PF_AREA = "HKMOTW";
  public static final String Git_Branch = "master";
  public static final String Build_Time = "107061_202112131450";
  public static final String Git_Commit_Number = "235";
}
