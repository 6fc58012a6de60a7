/*
 * Wraps the ad SDK for the app's activities. Every entry point first calls getAdConfig, which
 * returns the SDK's one shared manager, then asks it to load an ad of one kind into a given
 * container. The splash load passes the SDK listener's show, click, end and error on to the
 * caller's AdCallback. Banners follow the activity lifecycle through a weak map from activity to
 * layout: a resume records the layout and fills it if it is empty, and the next pause of that
 * activity empties it again.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's glue to the ad SDK: the splash ad, the banner of a resumed activity and the promote
 * view.
 */
public class AdInstanceImpl {
    private static final String TAG = "AdInstanceImpl";
    // The banner layout of each resumed activity, so that its pause can take the banner away.
    private static final Map<Activity, ViewGroup> sBannerLayouts = new WeakHashMap<>();

    /**
     * Receives the splash ad's outcome; the SDK listener calls it without a null check, so it must
     * not be null once a load has started.
     */
    public interface AdCallback {
        void onAdFailed();

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }

    /**
     * Starts the ad SDK with the app's id and name. Only the first call configures it.
     */
    public static TTAdManager getAdConfig(Context context) {
        // The label is read again on every call, but the SDK keeps only the first config's id and
        // name, as the SDK test shows.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(AdInstanceID.getTTKey())
                .appName(appName)
                .build());
    }

    /**
     * Loads the splash ad into the container. Returns false when no load was started.
     */
    public static boolean showSplashAd(Activity activity, ViewGroup container, final AdCallback callback) {
        // With no container nothing is loaded and the callback is never called, so a caller that
        // gets false must go on by itself.
        if (container == null) {
            return false;
        }
        getAdConfig(activity).loadAd(AdInstanceID.getTTSplash(), container, new TTAdManager.AdListener() {
            @Override
            public void onShow() {
                Log.i(TAG, "splash ad shown");
                callback.onAdShow();
            }

            @Override
            public void onClick() {
                Log.i(TAG, "splash ad clicked");
                callback.onAdClicked();
            }

            @Override
            public void onEnd() {
                Log.i(TAG, "splash ad ended");
                callback.onAdDismissed();
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "splash ad failed: " + code + " " + message);
                // The error code and message only reach the log; the callback learns just that the
                // ad failed.
                callback.onAdFailed();
            }
        });
        // True means only that the load was handed to the SDK; the outcome comes later through the
        // callback.
        return true;
    }

    /**
     * Loads a banner into the layout when it has none.
     */
    public static void activityResume(Activity activity, ViewGroup bannerLayout) {
        if (bannerLayout == null) {
            return;
        }
        sBannerLayouts.put(activity, bannerLayout);
        // A layout that still holds a banner, as after two resumes with no pause between, keeps it
        // instead of getting a second one on top.
        if (bannerLayout.getChildCount() == 0) {
            getAdConfig(activity).loadAd(AdInstanceID.getTTBanner(), bannerLayout, null);
        }
    }

    /**
     * The activity's banner leaves its layout, so that the next resume loads a fresh one.
     */
    public static void activityPause(Activity activity) {
        // remove both finds and forgets the layout, so a pause with no recorded resume finds null
        // and does nothing.
        ViewGroup bannerLayout = sBannerLayouts.remove(activity);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    public static void addPromoteView(Activity activity, ViewGroup promptLayout) {
        // Unlike the banner, this layout is not recorded, so no pause empties it.
        getAdConfig(activity).loadAd(AdInstanceID.getTTInt(), promptLayout, null);
    }
}
