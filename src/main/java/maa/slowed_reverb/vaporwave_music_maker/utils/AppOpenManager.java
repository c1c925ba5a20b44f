/*
 * Keeps one app-open ad loaded and shows it when the process comes to the foreground. The
 * constructor registers for activity callbacks, which track the activity to show over, and for
 * process lifecycle events, whose ON_START calls showAdIfReady. That method shows a held ad under
 * four hours old, or else calls loadAd; loading is asynchronous and stores the ad and its load
 * time, and dismissal clears the ad and loads the next. The static isShowingAd flag and a
 * preference flag for a showing interstitial keep it from showing over another ad.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.constant.TimeConstants;
import maa.slowed_reverb.vaporwave_music_maker.R;
import com.blankj.utilcode.util.NetworkUtils;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so shared by all instances; set when the ad appears and cleared on dismissal.
     */
    private static boolean isShowingAd = false;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final BaseApplication application;
    private Activity currentActivity;
    /**
     * Milliseconds when appOpenAd arrived; meaningful only while appOpenAd is non-null.
     */
    private long loadTime = 0;

    /** Constructor. */
    public AppOpenManager(BaseApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Builds an ad request. */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null && isAdFresh(4);
    }

    /** Check if the ad was loaded less than the given number of hours ago. */
    private boolean isAdFresh(long hours) {
        // TimeConstants.HOUR is an hour in milliseconds, so with 4 hours an ad loaded 14,400,000
        // ms ago or more counts as stale.
        return (new Date()).getTime() - this.loadTime < (TimeConstants.HOUR * hours);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfReady();
        Log.d("AppOpenManager", "onStart");
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfReady() {

        // Offline, or while the preference says an interstitial is on screen, nothing happens, not
        // even a load.
        if (NetworkUtils.isConnected() && !SPUtils.getInstance().getBoolean("isInterstitialAdShowing", false)) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd || !isAdAvailable()) {
                Log.d("AppOpenManager", "Can not show ad.");
                // A busy or missing ad starts a load, so a later foreground start can show one.
                loadAd();
                return;
            }

            Log.d("AppOpenManager", "Will show ad.");

            // Create a full screen content callback
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A shown ad can't be reused, so it is dropped and a fresh one
                            // requested.
                            appOpenAd = null;
                            isShowingAd = false;

                            loadAd();
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity is the activity last started or resumed, per the callbacks below.
            appOpenAd.show(currentActivity);

        }
    }

    /** Request an ad. */
    public void loadAd() {
        // A fresh held ad stops the request; a stale or missing one leads to a new load.
        if (isAdAvailable())
            return;

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("AppOpenManager", "failed to load");
                    }
                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                application,
                StringUtils.getString(R.string.admob_open_ads),
                request,
                loadCallback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared so the manager keeps no reference to a destroyed activity.
        currentActivity = null;
    }
}
