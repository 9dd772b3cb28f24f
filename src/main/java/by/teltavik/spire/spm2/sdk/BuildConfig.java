package by.teltavik.spire.spm2.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "by.teltavik.spire.spm2.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "masterSession";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final byte secureMode = 51;
  public static final boolean isQuickRefund = true;
  public static final boolean isDUKPT = false;
}
