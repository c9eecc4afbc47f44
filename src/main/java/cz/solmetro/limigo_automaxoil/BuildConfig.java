package cz.solmetro.limigo_automaxoil;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.solmetro.limigo_automaxoil_cz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "automaxoilcz";
  public static final int VERSION_CODE = 176;
  public static final String VERSION_NAME = "9.2.1.1.176";
}
