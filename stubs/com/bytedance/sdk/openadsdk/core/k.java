// Stand-in for the ad SDK's shared state (the SDK itself is not rebuilt).
package com.bytedance.sdk.openadsdk.core;

public final class k {
  public static boolean a_4;
  public static Object b_3;
}
