// Stand-in for the ad SDK's manager (an ad service: not rebuilt). It keeps what it is told, and as
// there is no ad server here, loadAd serves one plain placeholder ad that shows.
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.utils.o;
import com.bytedance.sdk.openadsdk.utils.t;

public class TTAdManager {
  /** How long a splash ad shows before it ends. */
  public static final long SPLASH_COUNTDOWN_MS = 3000;

  public interface AdListener {
    void onShow();
    void onClick();
    void onEnd();
    void onError(int code, String message);
  }

  boolean debugMode;
  String appId;
  String name;
  boolean paid;
  String keywords;
  String data;
  int titleBarTheme;
  boolean allowShowNotify;
  boolean allowLandingPageShowWhenScreenLock;
  int[] directDownloadNetworkType;
  boolean useTextureView;
  Object downloadEventLogger;
  String[] needClearTaskReset;
  Object secAbs;
  Object customController;

  public void openDebugMode() { debugMode = true; }
  public TTAdManager setAppId(String appId) { this.appId = appId; return this; }
  public TTAdManager setName(String name) { this.name = name; return this; }
  public TTAdManager setPaid(boolean paid) { this.paid = paid; return this; }
  public TTAdManager setKeywords(String keywords) { this.keywords = keywords; return this; }
  public TTAdManager setData(String data) { this.data = data; return this; }
  public TTAdManager setTitleBarTheme(int theme) { titleBarTheme = theme; return this; }
  public TTAdManager setAllowShowNotifiFromSDK(boolean allow) { allowShowNotify = allow; return this; }
  public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) { allowLandingPageShowWhenScreenLock = allow; return this; }
  public TTAdManager setDirectDownloadNetworkType(int... types) { directDownloadNetworkType = types; return this; }
  public TTAdManager isUseTextureView(boolean use) { useTextureView = use; return this; }
  public TTAdManager setTTDownloadEventLogger(Object logger) { downloadEventLogger = logger; return this; }
  public TTAdManager setNeedClearTaskReset(String[] reset) { needClearTaskReset = reset; return this; }
  public TTAdManager setTTSecAbs(Object abs) { secAbs = abs; return this; }
  public TTAdManager setCustomController(Object controller) { customController = controller; return this; }

  /**
   * Puts the placeholder ad of the slot into the container. With a listener it is a splash ad: it
   * reports shown, clicked when tapped, and ends after its countdown. An empty slot id or an SDK
   * that was never started gets an error instead.
   */
  public void loadAd(String slotId, ViewGroup container, final AdListener listener) {
    if (slotId == null || slotId.isEmpty() || !o.isStarted()) {
      if (listener != null) {
        final String message = o.isStarted() ? "empty slot id" : "SDK not started";
        container.post(() -> listener.onError(-1, message));
      }
      return;
    }
    float density = container.getResources().getDisplayMetrics().density;
    TextView ad = new TextView(container.getContext());
    ad.setText("Ad");
    ad.setTextColor(Color.WHITE);
    ad.setBackgroundColor(0xFFE65100);
    ad.setGravity(Gravity.CENTER);
    ad.setMinHeight((int) (50 * density));
    container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    if (t.debug) {
      Log.d("TTAdManager", "placeholder ad for " + slotId);
    }
    if (listener != null) {
      ad.setOnClickListener((View v) -> listener.onClick());
      container.postDelayed(listener::onEnd, SPLASH_COUNTDOWN_MS);
      listener.onShow();
    }
  }
}
