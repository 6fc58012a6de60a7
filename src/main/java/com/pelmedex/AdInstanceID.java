/*
 * Holds fixed identifier strings in three groups, each with an app key plus splash, banner and
 * interstitial ids, every one returned by its own static getter.
 */
package com.pelmedex;

public class AdInstanceID {

    /**
     * Each getter returns the same literal on every call, so changing an id means editing its
     * return value here.
     */
    public static String getQQKey() {
        return "YOUR_QQ_APP_ID";
    }


    public static String getQQSplash() {
        return "YOUR_QQ_SPLASH_ID";
    }

    public static String getQQBanner() {
        return "YOUR_QQ_BANNER_ID";
    }

    public static String getQQInt() {
        return "YOUR_QQ_INTERSTITIAL_ID";
    }

    public static String getTTKey() {
        return "YOUR_TT_APP_ID";
    }

    public static String getTTSplash() {
        return "YOUR_TT_SPLASH_ID";
    }

    public static String getTTBanner() {
        return "YOUR_TT_BANNER_ID";
    }

    public static String getTTInt() {
        return "YOUR_TT_INTERSTITIAL_ID";
    }

    public static String getOppoKey() {
        return "YOUR_OPPO_APP_ID";
    }

    public static String getOppoSplash() {
        return "YOUR_OPPO_SPLASH_ID";
    }

    public static String getOppoBanner() {
        return "YOUR_OPPO_BANNER_ID";
    }

    public static String getOppoInt() {
        return "YOUR_OPPO_INTERSTITIAL_ID";
    }
}
