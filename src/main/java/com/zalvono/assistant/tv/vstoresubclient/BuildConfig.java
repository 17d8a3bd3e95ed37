package com.zalvono.assistant.tv.vstoresubclient;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
