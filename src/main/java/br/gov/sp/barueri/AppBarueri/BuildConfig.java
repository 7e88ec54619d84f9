package br.gov.sp.barueri.AppBarueri;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.gov.sp.barueri.AppBarueri";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "2.3.1";
}
