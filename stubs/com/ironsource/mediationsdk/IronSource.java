/* Ad stand-in: this host serves no ads, so every load fails with no fill. */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

/**
 * init, onPause and onResume do nothing; loading and showing fail at once through the listener, or
 * silently if none is set.
 */
public final class IronSource {
    private static LevelPlayInterstitialListener interstitialListener;

    private IronSource() {
    }

    public enum AD_UNIT {
        INTERSTITIAL
    }

    public static void init(Activity activity, String appKey, AD_UNIT... units) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        if (interstitialListener != null)
            interstitialListener.onAdLoadFailed(new IronSourceError());
    }

    public static void showInterstitial(String placement) {
        if (interstitialListener != null)
            interstitialListener.onAdShowFailed(new IronSourceError(), null);
    }
}
