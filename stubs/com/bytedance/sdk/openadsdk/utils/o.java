// Stand-in for the ad SDK's last start step (the SDK itself is not rebuilt): marks it started, so
// that ads load.
package com.bytedance.sdk.openadsdk.utils;

public final class o {
  private static volatile boolean started;

  public static void a() {
    started = true;
  }

  public static boolean isStarted() {
    return started;
  }
}
