package by.teltavik.gandlyarok;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "by.teltavik.gandlyarok";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodMasterSession";
  public static final String FLAVOR_server = "prod";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "2.2.2.10";
  public static final boolean ICON_LITE_STYLE = false;
  public static final boolean isProd = true;
  public static final boolean isOauthAllow = false;
  public static final boolean isTemplateAllow = true;
  public static final boolean isMultiUserAllow = false;
  public static final boolean isFilterAllow = true;
  public static final String FLAVOR_security = "masterSession";
  public static final boolean isReversalAllow = true;
  public static final boolean isTaxi = false;
}
