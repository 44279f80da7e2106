package com.seldefen.app;

/**
 * Holds the custom permission name string; the app package name is its suffix.
 */
public final class Manifest {
  public static final class permission {
    public static final String app = "getui.permission.GetuiService.com.seldefen.app";
  }
}
