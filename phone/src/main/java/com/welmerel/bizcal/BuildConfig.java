package com.welmerel.bizcal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welmerel.bizcal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 256001;
  public static final String VERSION_NAME = "2.56.0";
  public static final String BC2_ACCOUNT_TYPE = "com.welmerel.bizcal";
  public static final String BC2_TASKS_PROVIDER_AUTHORITY = "com.welmerel.bizcal.provider";
  public static final String AUTH_GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
  public static final String AUTH_GOOGLE_REDIRECT_SCHEME = "com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID";
  public static final boolean BC2_ATTACHMENT_SERVICE = Boolean.parseBoolean("true");
  public static final boolean BC2_CAL_DAV = Boolean.parseBoolean("true");
  public static final boolean BC2_GOOGLE_CALENDAR_SYNC = Boolean.parseBoolean("false");
  public static final int DATABASE_VERSION_CODE = 256001;
  public static final int CHANGELOG_VERSION = 2560;
  public static final String AUTH_DROPBOX_CLIENT_ID = "YOUR_DROPBOX_CLIENT_ID";
  public static final String AUTH_DROPBOX_SECRET = "YOUR_DROPBOX_SECRET";
  public static final String AUTH_DROPBOX_REDIRECT_SCHEME = "db-YOUR_DROPBOX_CLIENT_ID";
  public static final boolean BC2_MICROSOFT_CALENDAR_AND_TASK_SYNC = Boolean.parseBoolean("true");
  public static final String AUTH_MICROSOFT_REDIRECT_SCHEME = "msalYOUR_MICROSOFT_CLIENT_ID";
  public static final String AUTH_MICROSOFT_CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID";
  public static final String AUTH_MICROSOFT_SECRET = "YOUR_MICROSOFT_SECRET";
  public static final String BC2_CUSTOM_LISTENER_PROVIDER_AUTHORITY = "com.welmerel.bizcal.custom.listener.provider";
}
