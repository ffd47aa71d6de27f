package com.talrobex.privacy.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.talrobex.privacy.lib";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String DEPRECATED_PACKAGE_NAME = "com.talrobex.privacy.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String APP_NAME = "Privacy Space";
  public static final String APP_PACKAGE_NAME = "com.talrobex.privacy";
  public static final int BUILD_NUMBER = 2881;
  public static final String ICON_REAL_KEEP_ALIVE_NAME = "icon_lock_real_keep_alive";
  public static final String RESOURCE_TYPE_DRAWABLE = "drawable";
  public static final String ICON_KEEP_ALIVE_NAME = "icon_lock_keep_alive";
}
