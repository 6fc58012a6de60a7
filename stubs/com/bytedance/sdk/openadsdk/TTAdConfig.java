// Stand-in for the ad SDK's config (the SDK itself is not rebuilt): the Builder holds the settings
// that AdInstanceImpl gives; every other getter TTAdSdk calls answers a plain default.
package com.bytedance.sdk.openadsdk;

/**
 * The Builder here takes only appId and appName, while the SDK's own TTAdConfig.Builder also sets
 * options such as debug, paid, keywords and titleBarTheme that these getters report.
 */
public final class TTAdConfig {
  private final String appId;
  private final String appName;

  private TTAdConfig(Builder builder) {
    appId = builder.appId;
    appName = builder.appName;
  }

  public String getAppId() { return appId; }
  public String getAppName() { return appName; }
  public Object getHttpStack() { return null; }
  public boolean isAsyncInit() { return false; }
  public Object getCustomController() { return null; }
  public boolean isDebug() { return false; }
  public boolean isSupportMultiProcess() { return false; }
  public boolean isPaid() { return false; }
  public String getKeywords() { return null; }
  public String getData() { return null; }
  public int getTitleBarTheme() { return 0; }
  public boolean isAllowShowNotify() { return true; }
  public boolean isAllowShowPageWhenScreenLock() { return false; }
  public int[] getDirectDownloadNetworkType() { return new int[0]; }
  public boolean isUseTextureView() { return false; }
  public Object getTTDownloadEventLogger() { return null; }
  public String[] getNeedClearTaskReset() { return new String[0]; }
  public Object getTTSecAbs() { return null; }

  public static final class Builder {
    private String appId;
    private String appName;

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder appName(String appName) {
      this.appName = appName;
      return this;
    }

    public TTAdConfig build() {
      return new TTAdConfig(this);
    }
  }
}
