package by.teltavik.gandlyarok.net.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "by.teltavik.gandlyarok.net.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.2.2.10";
  public static final String apiOrg = "Example Org";
  public static final String apiName = "newGOK";
  public static final String host = "activate.service.example";
  public static final int port = 8507;
}
