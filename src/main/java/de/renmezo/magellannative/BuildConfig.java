package de.renmezo.magellannative;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.renmezo.sat1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sat1";
  public static final int VERSION_CODE = 2009;
  public static final String VERSION_NAME = "2.7.5";
}
