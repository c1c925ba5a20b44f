/*
 * Shows one interstitial ad per request through a waterfall. AdMob is tried first. IronSource
 * follows if AdMob fails or is skipped. Meta Audience Network comes last, if IronSource fails to
 * load or show. A shared loading dialog appears at the start and is dismissed when an ad loads,
 * closes or finally errors. The caller's AdCallback gets onAdClosed when any network's ad is
 * dismissed, and onAdFailed only when the last network reports an error. The throttle time lives
 * in the static BaseApplication.lastInterstitialShown, shared by every AdManager instance. onPause
 * and onResume need to be forwarded from the Activity for IronSource.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.app.Activity;

import app.dialogs.LoadingDialog;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.Date;

import maa.slowed_reverb.vaporwave_music_maker.R;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.LogUtils;

public class AdManager {
    private final Activity activity;
    /**
     * The Meta ad is held in a field so that its listener's onAdLoaded can show this same
     * instance.
     */
    private InterstitialAd interstitialAd;

    private final LoadingDialog loadingDialog;

    public interface AdCallback {
        void onAdClosed();

        void onAdFailed();
    }

    public AdManager(Activity activity) {
        this.activity = activity;
        // One dialog is built from both the application context and the Activity and reused across
        // requests. Each path checks isShowing before dismissing it.
        loadingDialog = new LoadingDialog(activity.getApplicationContext(), activity);
    }

    public void onPause() {
        IronSource.onPause(activity);
    }

    public void onResume() {
        IronSource.onResume(activity);
    }

    public void showInterstitial(final AdCallback callback) {
        if (NetworkUtils.isConnected()) {
            // AdMob is tried only when online and when more than 30000 ms have passed since the
            // last AdMob attempt. With the last attempt at 0 s, a call at 20 s goes straight to
            // IronSource, while a call at 31 s tries AdMob.
            if (BaseApplication.lastInterstitialShown == null ||
                    (new Date().getTime() - BaseApplication.lastInterstitialShown.getTime()) > 30000L) {
                this.loadingDialog.show(StringUtils.getString(R.string.loading));
                AdRequest adRequest = new AdRequest.Builder().build();
                // The time is recorded when loading starts, not when the ad appears, so a failed
                // AdMob load still opens a new 30-second window.
                BaseApplication.lastInterstitialShown = new Date();
                com.google.android.gms.ads.interstitial.InterstitialAd.load(this.activity, StringUtils.getString(R.string.INTERSTITIAL_ADMOB), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        // The preference flag marks an AdMob interstitial as on screen. It is set
                        // back to false on dismissal or on a load failure.
                        SPUtils.getInstance().put("isInterstitialAdShowing", true);
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        interstitialAd.show(activity);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                SPUtils.getInstance().put("isInterstitialAdShowing", false);
                                callback.onAdClosed();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        SPUtils.getInstance().put("isInterstitialAdShowing", false);
                        loadIronSourceInterstitial(callback);
                    }
                });
            } else {
                this.loadingDialog.show(StringUtils.getString(R.string.loading));
                loadIronSourceInterstitial(callback);
            }
        } else {
            this.loadingDialog.show(StringUtils.getString(R.string.loading));
            loadIronSourceInterstitial(callback);
        }
    }

    public void loadIronSourceInterstitial(final AdCallback callback) {
        // The listener is registered before loadInterstitial so that onAdReady can show the ad as
        // soon as it is ready.
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                IronSource.showInterstitial(StringUtils.getString(R.string.IRONSOURCE_INTERSTITIAL));
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                // Both load failure and show failure fall through to the Meta network with the
                // same callback.
                loadFacebookInterstitial(callback);
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                LogUtils.i("JDOE", "IronSource interstitial failed, load Facebook waterfall");
                loadFacebookInterstitial(callback);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
            }

            // Closing the IronSource ad ends the request with onAdClosed.
            @Override
            public void onAdClosed(AdInfo adInfo) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                callback.onAdClosed();
            }
        });
        IronSource.loadInterstitial();
    }

    private void loadFacebookInterstitial(final AdCallback callback) {
        // A new Meta ad object is created for each fallback and replaces the one in the field.
        interstitialAd = new InterstitialAd(this.activity, StringUtils.getString(R.string.META_WATERFALL_INTERSTITIAL));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                callback.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                callback.onAdFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }
}
