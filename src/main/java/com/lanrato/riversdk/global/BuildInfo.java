/*
 * Build constants: a debug flag parsed as false, plus the package name, build type and flavor
 * strings.
 */
package com.lanrato.riversdk.global;

public final class BuildInfo {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String PACKAGE_NAME = "com.lanrato.riversdk.global";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blanco";
}
