package com.example.wespada.condorservicio;

public final class BuildConfig {
  public static final String APPLICATION_ID = "cl.example.alertasos";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "AlertaSos 2.1.9";
}
