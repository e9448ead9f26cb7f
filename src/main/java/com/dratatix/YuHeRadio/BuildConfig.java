package com.dratatix.YuHeRadio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
