package com.seldedex;

/**
 * The build's settings: a release build, which loads the bundle that getJSBundleFile() chooses.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
