/*
 * Drives Google Mobile Ads next-gen SDK app-open, interstitial, rewarded and banner ads for one
 * host activity, filling in the load and show hooks of RHAdHelper. preInit starts SDK
 * initialization on a background thread and registers a process-wide activity lifecycle listener.
 * Once the SDK is initialized and an instance exists, onSdkInitialized queues staggered load
 * messages. Load callbacks move to the main thread, store the ad and report readiness, and show
 * callbacks clear the stored ad and queue a reload. The lifecycle listener counts started
 * activities to spot returns to the foreground, which show the app-open ad, and records the
 * activity that full-screen ads are shown over.
 */
package com.tallavia.rhlibs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;

public class AdmobGMAHelper extends RHAdHelper {

    private static final String TAG = "AdmobGMAHelper";
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, or four hours; isSplashAvailable treats a loaded
     * app-open ad at least this old as unusable, so showSplash asks for a fresh load instead.
     */
    private static final long SPLASH_AD_TIMEOUT_MS = 4L * 60L * 60L * 1000L;

    /**
     * The most recently constructed helper; the SDK init callback and the lifecycle listener reach
     * instance state only through this field.
     */
    private static volatile AdmobGMAHelper sInstance;
    /**
     * preInit returns early while either this flag or sInitializing is set, and canLoadAds refuses
     * every load until this one is true.
     */
    private static volatile boolean sInitialized;
    private static volatile boolean sInitializing;
    /**
     * The last started activity, not updated while an app-open ad is showing; getDisplayActivity
     * prefers it over mActivity when it is still usable.
     */
    private static volatile Activity sCurrentActivity;
    private static boolean sLifecycleRegistered;
    /**
     * Number of started but not yet stopped activities; a start that finds it at zero marks a
     * return to the foreground.
     */
    private static int sStartedActivityCount;
    /**
     * Taken from the most recently stopped activity, so a stop caused by a configuration change
     * such as rotation does not make the following start count as a return to the foreground.
     */
    private static boolean sChangingConfiguration;

    private final Activity mActivity;
    private final String mSplashId;
    private final String mInterstitialId;
    private final String mRewardId;
    private final String mBannerId;

    /**
     * While true, a freshly loaded app-open ad is shown automatically; showSplash clears it on the
     * first show, so later loads only wait for the next return to the foreground.
     */
    private boolean mFirstSplash = true;
    /**
     * Makes the first onAppForeground call on this instance a no-op.
     */
    private boolean mSkipFirstForeground = true;
    /**
     * Stops loadSplash from starting a second app-open request while one is in flight.
     */
    private boolean mLoadingSplash;
    private boolean mShowingSplash;
    /**
     * Wall-clock time of the last successful app-open load, compared against SPLASH_AD_TIMEOUT_MS.
     */
    private long mSplashLoadedAtMs;
    private AppOpenAd mSplashAd;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardAd;
    private FrameLayout mBannerContainer;
    private AdView mBannerView;

    public AdmobGMAHelper(Activity activity, String splashId, String interstitialId,
                          String rewardId, String bannerId) {
        mActivity = activity;
        mSplashId = splashId;
        mInterstitialId = interstitialId;
        mRewardId = rewardId;
        mBannerId = bannerId;
        // Registers this object as the target of the static callbacks, replacing any earlier
        // instance.
        sInstance = this;

        // initHandler runs before onSdkInitialized can schedule any message.
        initHandler();
        registerAppLifecycle(activity);
        // If the SDK finished initializing before this instance existed, the init callback found
        // sInstance null, so the loads are queued here instead.
        if (sInitialized) {
            onSdkInitialized();
        }
    }

    /**
     * Initialize the GMA Next-Gen SDK without blocking the calling thread.
     */
    public static void preInit(@NonNull Context context, @NonNull String appId) {
        // Called both here and from the constructor, so whichever runs first installs the
        // listener; the sLifecycleRegistered guard keeps it to a single registration.
        registerAppLifecycle(context);
        if (sInitialized || sInitializing) {
            return;
        }
        sInitializing = true;
        Context appContext = context.getApplicationContext();
        // MobileAds.initialize runs on its own thread so that the caller does not wait for it.
        new Thread(
                () -> MobileAds.initialize(
                        appContext,
                        new InitializationConfig.Builder(appId).build(),
                        (InitializationStatus initializationStatus) -> {
                            // Sets sInitialized before reading sInstance, so a constructor running
                            // at the same moment either sees the flag or is seen by this callback.
                            sInitialized = true;
                            sInitializing = false;
                            Log.i(TAG, "GMA Next-Gen SDK initialized");
                            AdmobGMAHelper instance = sInstance;
                            if (instance != null) {
                                instance.onSdkInitialized();
                            }
                        }
                ),
                "admob-gma-initialize"
        ).start();
    }

    private void onSdkInitialized() {
        // The three loads are spaced out: app-open after 100 ms, interstitial after 1 s, rewarded
        // after 1.5 s.
        sendMsg(MSG_LOAD_SPLASH, 100);
        sendMsg(MSG_LOAD_INTERSTITIAL, 1_000);
        sendMsg(MSG_LOAD_REWARD, 1_500);
    }

    private static synchronized void registerAppLifecycle(@NonNull Context context) {
        if (sLifecycleRegistered) return;
        Context appContext = context.getApplicationContext();
        // Without an Application the callbacks cannot be registered; sLifecycleRegistered stays
        // false, so a later call with another context may try again.
        if (!(appContext instanceof Application)) {
            Log.w(TAG, "Application context unavailable; app-open ads will not resume automatically");
            return;
        }
        sLifecycleRegistered = true;
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                AdmobGMAHelper instance = sInstance;
                // Activities started while an app-open ad is showing are not recorded, so
                // sCurrentActivity keeps pointing at the activity the ad was shown over.
                if (instance == null || !instance.mShowingSplash) {
                    sCurrentActivity = activity;
                }
                // Example: A starts (0→1, foreground), B starts (1→2), A stops (2→1), and nothing
                // fires; if the only started activity is stopped for rotation, the count drops to
                // 0 but the flag is true, so its restart shows no ad.
                if (sStartedActivityCount == 0 && !sChangingConfiguration && instance != null) {
                    instance.onAppForeground();
                }
                sStartedActivityCount++;
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                sChangingConfiguration = activity.isChangingConfigurations();
                // Clamped at zero, so a stop whose matching start came before registration cannot
                // drive the count negative.
                sStartedActivityCount = Math.max(0, sStartedActivityCount - 1);
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private void onAppForeground() {
        // Only the first call is skipped; every later return to the foreground tries to show the
        // app-open ad.
        if (mSkipFirstForeground) {
            mSkipFirstForeground = false;
            return;
        }
        showSplashAd();
    }

    @Override
    protected void loadSplash() {
        // Also skips when a still-fresh ad is already held, so a held ad is never replaced by a
        // new load.
        if (!canLoadAds() || isNullOrEmpty(mSplashId) || mLoadingSplash || isSplashAvailable()) return;

        mLoadingSplash = true;
        AppOpenAd.load(new AdRequest.Builder(mSplashId).build(), new AdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull Object ad) {
                runOnUiThread(() -> {
                    // Even on an unexpected ad type the loading flag is cleared, so a later
                    // loadSplash can try again.
                    if (!(ad instanceof AppOpenAd)) {
                        mLoadingSplash = false;
                        Log.w(TAG, "Unexpected app-open ad type: " + ad.getClass().getName());
                        return;
                    }
                    mLoadingSplash = false;
                    mSplashAd = (AppOpenAd) ad;
                    mSplashLoadedAtMs = System.currentTimeMillis();
                    Log.i(TAG, "App-open ad loaded");
                    // The first loaded ad is shown at once; after that, loaded ads wait for a
                    // return to the foreground.
                    if (mFirstSplash) {
                        sendMsg(MSG_SHOW_SPLASH, 100);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                runOnUiThread(() -> {
                    mLoadingSplash = false;
                    mSplashAd = null;
                    Log.w(TAG, "App-open ad failed to load: " + adError);
                });
            }
        });
    }

    @Override
    protected void showSplash() {
        // mShowingSplash keeps a second show from starting while the app-open ad is still on
        // screen.
        if (!isActivityAvailable() || mShowingSplash) return;
        // A missing or expired ad only triggers a load; that load shows the ad only while
        // mFirstSplash is still true.
        if (!isSplashAvailable()) {
            sendMsg(MSG_LOAD_SPLASH, 100);
            return;
        }

        AppOpenAd splashAd = mSplashAd;
        mFirstSplash = false;
        mShowingSplash = true;
        splashAd.setAdEventCallback(new AppOpenAdEventCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.i(TAG, "App-open ad showed");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Dropping the shown ad makes isSplashAvailable false, which lets the queued load
                // go ahead.
                mSplashAd = null;
                mShowingSplash = false;
                sendMsg(MSG_LOAD_SPLASH, 1_000);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull FullScreenContentError fullScreenContentError) {
                mSplashAd = null;
                mShowingSplash = false;
                Log.w(TAG, "App-open ad failed to show: " + fullScreenContentError);
                sendMsg(MSG_LOAD_SPLASH, 1_000);
            }
        });

        // Shown over the last started activity when it is usable, otherwise over the host
        // activity.
        splashAd.show(getDisplayActivity());
    }

    @Override
    protected void loadInterstitial() {
        // A held interstitial blocks a new load, so at most one stored ad is kept.
        if (!canLoadAds() || isNullOrEmpty(mInterstitialId) || mInterstitialAd != null) return;

        InterstitialAd.load(new AdRequest.Builder(mInterstitialId).build(), new AdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull Object ad) {
                runOnUiThread(() -> {
                    if (!(ad instanceof InterstitialAd)) {
                        Log.w(TAG, "Unexpected interstitial ad type: " + ad.getClass().getName());
                        return;
                    }
                    mInterstitialAd = (InterstitialAd) ad;
                    // A successful load resets the inherited retry count that reloadInterstitial
                    // works with.
                    mInterstitialReloadCount = 0;
                    setInterstitialReady(true);
                    Log.i(TAG, "Interstitial ad loaded");
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                runOnUiThread(() -> {
                    mInterstitialAd = null;
                    setInterstitialReady(false);
                    Log.w(TAG, "Interstitial ad failed to load: " + adError);
                    // Failed loads are handed to the inherited reloadInterstitial instead of
                    // retrying here.
                    reloadInterstitial();
                });
            }
        });
    }

    @Override
    protected void showInterstitial() {
        if (!isActivityAvailable()) return;
        InterstitialAd ad = mInterstitialAd;
        // With nothing loaded, showing becomes a load request and no ad appears on this call.
        if (ad == null) {
            loadInterstitial();
            return;
        }

        ad.setAdEventCallback(new InterstitialAdEventCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // The reference is dropped as soon as the ad shows, so a second showInterstitial
                // during display cannot show the same ad again.
                mInterstitialAd = null;
                setInterstitialReady(false);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                mInterstitialAd = null;
                setInterstitialReady(false);
                // After a normal dismissal the next load waits 3 s; after a failed show it waits 1
                // s.
                sendMsg(MSG_LOAD_INTERSTITIAL, 3_000);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull FullScreenContentError fullScreenContentError) {
                mInterstitialAd = null;
                setInterstitialReady(false);
                Log.w(TAG, "Interstitial ad failed to show: " + fullScreenContentError);
                sendMsg(MSG_LOAD_INTERSTITIAL, 1_000);
            }
        });

        ad.show(getDisplayActivity());
    }

    @Override
    protected void loadReward() {
        if (!canLoadAds() || isNullOrEmpty(mRewardId) || mRewardAd != null) return;

        RewardedAd.load(new AdRequest.Builder(mRewardId).build(), new AdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull Object ad) {
                runOnUiThread(() -> {
                    if (!(ad instanceof RewardedAd)) {
                        Log.w(TAG, "Unexpected rewarded ad type: " + ad.getClass().getName());
                        return;
                    }
                    mRewardAd = (RewardedAd) ad;
                    mRewardReloadCount = 0;
                    setRewardReady(true);
                    Log.i(TAG, "Rewarded ad loaded");
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                runOnUiThread(() -> {
                    mRewardAd = null;
                    setRewardReady(false);
                    Log.w(TAG, "Rewarded ad failed to load: " + adError);
                    reloadReward();
                });
            }
        });
    }

    @Override
    protected void showReward() {
        if (!isActivityAvailable()) return;
        // Reset before anything else, so any path that reaches MSG_REWARD_HANDLE without
        // onUserEarnedReward carries false.
        bIsRewardSuccess = false;

        RewardedAd ad = mRewardAd;
        if (ad == null) {
            loadReward();
            // Even with no ad, a reward-handle message is queued, so the caller always gets an
            // answer, here with bIsRewardSuccess still false.
            sendMsg(MSG_REWARD_HANDLE, 100);
            return;
        }

        ad.setAdEventCallback(new RewardedAdEventCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                mRewardAd = null;
                setRewardReady(false);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                mRewardAd = null;
                setRewardReady(false);
                sendMsg(MSG_REWARD_HANDLE, 100);
                sendMsg(MSG_LOAD_REWARD, 3_000);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull FullScreenContentError fullScreenContentError) {
                mRewardAd = null;
                setRewardReady(false);
                Log.w(TAG, "Rewarded ad failed to show: " + fullScreenContentError);
                sendMsg(MSG_REWARD_HANDLE, 100);
                sendMsg(MSG_LOAD_REWARD, 1_000);
            }
        });

        // Only the earned-reward listener sets the flag to true; dismissal and failed show both
        // queue MSG_REWARD_HANDLE to report it.
        ad.show(getDisplayActivity(), new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                bIsRewardSuccess = true;
            }
        });
    }

    @Override
    protected void showBanner() {
        // Checking both the view and the container keeps a second call from stacking another
        // banner while one exists or is loading.
        if (!canLoadAds() || isNullOrEmpty(mBannerId) || mBannerView != null || mBannerContainer != null) return;

        // Screen width converted to dp and kept at least 1; for example 1080 px at density 2.625
        // gives 411.43, rounded to 411.
        int adWidthDp = Math.max(1, Math.round(mActivity.getResources().getDisplayMetrics().widthPixels / mActivity.getResources().getDisplayMetrics().density));
        AdSize adSize = AdSize.getLargeAnchoredAdaptiveBannerAdSize(mActivity, adWidthDp);
        int adHeight = adSize.getHeightInPixels(mActivity);

        mBannerContainer = new FrameLayout(mActivity);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                adHeight,
                Gravity.BOTTOM
        );
        // addContentView places the container over the existing layout, pinned to the bottom at
        // the banner's height.
        mActivity.addContentView(mBannerContainer, containerParams);

        mBannerView = new AdView(mActivity);
        mBannerContainer.addView(mBannerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        BannerAdRequest request = new BannerAdRequest.Builder(mBannerId, adSize).build();
        mBannerView.loadAd(request, new AdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull Object ad) {
                runOnUiThread(() -> attachBannerAd(ad));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                runOnUiThread(() -> {
                    Log.w(TAG, "Banner ad failed to load: " + adError);
                    // A failed load tears down the empty container, which clears both fields so a
                    // later showBanner can start over.
                    removeBannerInternal();
                });
            }
        });
    }

    private void attachBannerAd(@NonNull Object ad) {
        // The activity may have closed or the banner may have been removed while the load was in
        // flight; either way any leftovers are removed.
        if (!isActivityAvailable() || mBannerView == null) {
            removeBannerInternal();
            return;
        }
        if (!(ad instanceof BannerAd)) {
            removeBannerInternal();
            return;
        }

        BannerAd bannerAd = (BannerAd) ad;
        bannerAd.setAdEventCallback(new BannerAdEventCallback() {
            @Override
            public void onAdImpression() {
                Log.i(TAG, "Banner ad impression");
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "Banner ad clicked");
            }
        });
        Log.i(TAG, "Banner ad loaded");
    }

    @Override
    protected void removeBanner() {
        // Public removal is routed to the main thread because it detaches views.
        runOnUiThread(this::removeBannerInternal);
    }

    /**
     * Detaches and destroys the ad view, then detaches the container; nulling both fields lets
     * showBanner pass its guard again.
     */
    private void removeBannerInternal() {
        if (mBannerView != null) {
            if (mBannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
            }
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mBannerContainer != null) {
            if (mBannerContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
            }
            mBannerContainer = null;
        }
    }

    @Override
    protected void rewardHandle(boolean success) {
        // These three overrides forward results and readiness to RHPlatformHandler's static
        // methods unchanged.
        RHPlatformHandler.rewardAdHandle(success);
    }

    @Override
    protected void interstitialReady(boolean ready) {
        RHPlatformHandler.interstitialAdReady(ready);
    }

    @Override
    protected void rewardReady(boolean ready) {
        RHPlatformHandler.rewardAdReady(ready);
    }

    private void runOnUiThread(@NonNull Runnable runnable) {
        // Runs inline on the main thread; otherwise posts to the inherited handler, or to the host
        // activity when no handler exists.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (mHandler != null) {
            mHandler.post(runnable);
        } else {
            mActivity.runOnUiThread(runnable);
        }
    }

    private boolean canLoadAds() {
        return sInitialized && isActivityAvailable();
    }

    private boolean isSplashAvailable() {
        // Example: an ad loaded at time t is usable until t + 14,399,999 ms; at t + 14,400,000 ms
        // this returns false.
        return mSplashAd != null && System.currentTimeMillis() - mSplashLoadedAtMs < SPLASH_AD_TIMEOUT_MS;
    }

    @NonNull
    private Activity getDisplayActivity() {
        // Falls back to the host activity when the last started one is null, finishing or
        // destroyed.
        if (isActivityUsable(sCurrentActivity)) {
            return sCurrentActivity;
        }
        return mActivity;
    }

    private boolean isActivityAvailable() {
        return isActivityUsable(mActivity);
    }

    private static boolean isActivityUsable(@Nullable Activity activity) {
        // Null, finishing or destroyed activities all count as unusable.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static boolean isNullOrEmpty(@Nullable String value) {
        // Whitespace-only ids such as "  " count as empty, so the matching ad type is never
        // loaded.
        return value == null || value.trim().isEmpty();
    }
}
