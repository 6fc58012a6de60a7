/*
 * Configures the shared TTAdManager once and hands it out. On the first init call, applyConfig
 * pushes the TTAdConfig into static fields and the http stack, then copies the remaining settings
 * onto the manager from TTAdManagerFactory through its chained setters. Every later call skips
 * configuration and returns the existing manager, so a different config passed later has no
 * effect.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.k;
import com.bytedance.sdk.openadsdk.g.e;
import com.bytedance.sdk.openadsdk.utils.o;
import com.bytedance.sdk.openadsdk.utils.t;
import com.bytedance.sdk.openadsdk.utils.y;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TTAdSdk {
  private static AtomicBoolean initialized = new AtomicBoolean(false);

  private static void applyConfig(Context context, TTAdConfig config) {
    if(config.getHttpStack() != null) {
      e.a(config.getHttpStack());
    }
    k.a_4 = config.isAsyncInit();
    k.b_3 = config.getCustomController();
    if(config.isDebug()) {
      t.b();
    }

    TTAdManager mgr = TTAdManagerFactory.getInstance(context,
      config.isSupportMultiProcess());
    if(config.isDebug()) {
      mgr.openDebugMode();
    }
    mgr.setAppId(config.getAppId()).
    setName(config.getAppName()).
    setPaid(config.isPaid()).
    setKeywords(config.getKeywords()).
    setData(config.getData()).
    setTitleBarTheme(config.getTitleBarTheme()).
    setAllowShowNotifiFromSDK(config.isAllowShowNotify()).
    setAllowLandingPageShowWhenScreenLock(config.isAllowShowPageWhenScreenLock()).
    setDirectDownloadNetworkType(config.getDirectDownloadNetworkType()).
    isUseTextureView(config.isUseTextureView()).
    setTTDownloadEventLogger(config.getTTDownloadEventLogger()).
    setNeedClearTaskReset(config.getNeedClearTaskReset()).
    setTTSecAbs(config.getTTSecAbs()).
    setCustomController(config.getCustomController());
    // Any Throwable from this last step is swallowed, so the caller of init never sees it.
    try {
      o.a();
    } catch (Throwable t) {
    }
  }

  public static TTAdManager getAdManager() {
    return TTAdManagerFactory.a();
  }

  public static TTAdManager init(Context context, TTAdConfig config) {
    y.a(context, "Context is null, please check.");
    y.a(config, "TTAdConfig is null, please check.");

    if(!initialized.get()) {
      applyConfig(context, config);
      // The flag is set only after applyConfig returns, so if configuration throws, the next init
      // call runs it again.
      initialized.set(true);
    }
    return getAdManager();
  }
}
