package com.branoro.im.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.branoro.im.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1082;
  public static final String VERSION_NAME = "1.0.82";

	public static final String  R_1 = "R_1_PLACEHOLDER";
	public static final String  R_2 = "R_2_PLACEHOLDER";
	public static final String  R_5 = "R_5_PLACEHOLDER";
	public static final String  E_M_K = "E_M_K_PLACEHOLDER";
	public static final boolean E_M_M = true;
	public static final String  G_C_U = "G_C_U_MC";

}
