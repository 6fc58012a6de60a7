// Stand-in for the ad SDK's log switch (the SDK itself is not rebuilt).
package com.bytedance.sdk.openadsdk.utils;

public final class t {
  public static boolean debug;

  /** Turns the SDK's debug log on. */
  public static void b() {
    debug = true;
  }
}
