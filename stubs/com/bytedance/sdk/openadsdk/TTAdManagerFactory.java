// Stand-in for the ad SDK's manager factory (the SDK itself is not rebuilt): one manager per process.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManagerFactory {
  private static TTAdManager manager;

  public static synchronized TTAdManager getInstance(Context context, boolean supportMultiProcess) {
    if (manager == null) {
      manager = new TTAdManager();
    }
    return manager;
  }

  public static synchronized TTAdManager a() {
    return manager;
  }
}
