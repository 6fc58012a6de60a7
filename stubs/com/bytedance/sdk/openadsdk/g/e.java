// Stand-in for the ad SDK's network holder (the SDK itself is not rebuilt): keeps the HTTP stack.
package com.bytedance.sdk.openadsdk.g;

public final class e {
  public static Object httpStack;

  public static void a(Object stack) {
    httpStack = stack;
  }
}
