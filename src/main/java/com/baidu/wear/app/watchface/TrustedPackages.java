/*
 * Holds a fixed list of three package names, filled once by the static initializer; isTrusted is
 * an exact, case-sensitive string match against it.
 */
package com.baidu.wear.app.watchface;

import java.util.ArrayList;

public class TrustedPackages {
  private static final ArrayList<String> TRUSTED_PACKAGES = new ArrayList<String>();

  static {
    initTrustedPackages();
  }

  private static void initTrustedPackages() {
    TRUSTED_PACKAGES.add("com.baidu.wear.app");
    TRUSTED_PACKAGES.add("com.baidu.wear.watchface");
    TRUSTED_PACKAGES.add("com.baidu.wear.fitness");
  }

  public static boolean isTrusted(String packageName) {
    return TRUSTED_PACKAGES.contains(packageName);
  }
}
