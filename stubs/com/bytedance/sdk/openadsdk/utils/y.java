// Stand-in for the ad SDK's argument check (the SDK itself is not rebuilt).
package com.bytedance.sdk.openadsdk.utils;

public final class y {
  public static void a(Object value, String message) {
    if (value == null) {
      throw new IllegalArgumentException(message);
    }
  }
}
