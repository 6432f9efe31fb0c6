package com.dorvotia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
