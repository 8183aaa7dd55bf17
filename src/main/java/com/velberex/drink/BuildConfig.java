package com.velberex.drink;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
