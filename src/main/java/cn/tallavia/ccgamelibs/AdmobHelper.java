/*
 * Wraps the Google Mobile Ads SDK to load and show app-open, interstitial, rewarded and banner ads
 * for one activity, and reports ad state back through PlatformHandler. preInit must start SDK
 * initialization first. It sets a static flag that initAds and the public methods check, and a
 * helper built before the flag is set tries its startup loads once, 3 s later. All scheduling goes
 * through a Handler bound to the constructing thread's looper: SDK callbacks post message codes
 * via sendMsg, and the handler starts a new load or forwards the current ready and reward flags to
 * PlatformHandler. Interstitial and rewarded ads are each held in one field that is cleared on
 * show, so a loaded ad is shown at most once.
 */
package cn.tallavia.ccgamelibs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobHelper {
    private Activity mActivity;
    /**
     * Loaded ads waiting to be shown. Each is null when none is ready, after a show or show
     * failure, and after a failed load.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardAd;
    private AppOpenAd mSplashAd;
    /**
     * Created in init on the constructing thread's looper. sendMsg does nothing while this is
     * still null.
     */
    private Handler mHandler;
    private AdView bannerAd;

    /**
     * Message codes for mHandler. Messages carry no payload, so for codes 5 to 7 the handler reads
     * the flag field when the message is delivered, not when it was sent.
     */
    private final int MSG_LOAD_INTERSTITIAL_AD = 1;
    private final int MSG_LOAD_REWARD_AD = 2;
    private final int MSG_SHOW_SPLASH_AD = 3;
    private final int MSG_INIT_ADS = 4;
    private final int MSG_REWARD_HANDLE = 5;
    private final int MSG_INTERSTITIAL_READY = 6;
    private final int MSG_REWARD_READY = 7;

    private static final String TAG_LOG = "AdmobHelper";

    /**
     * Static, so it covers every helper instance. It is set only by the SDK's initialization
     * callback in preInit and is never reset.
     */
    private static boolean isInit = false;

    /**
     * Ready flags are set false when a load starts and true in the load callback. bIsRewardSuccess
     * is reset before each rewarded show and set by the earned-reward listener.
     */
    private boolean bIsInterstitialReady = false;
    private boolean bIsRewardReady = false;
    private boolean bIsRewardSuccess = false;

    /**
     * Portrait unless the seven-argument constructor is given isLandscape true. It only affects
     * the app-open ad.
     */
    private int mSplashDir = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;

    private String mAppId;
    private String mInterstitialId;
    private String mRewardId;
    private String mBannerId;
    private String mSplashId;

    /**
     * Uses ad unit ids fixed in code and a portrait splash. The banner id is empty, and initAds
     * never loads a banner; the banner starts only through setBannerVisible.
     */
    public AdmobHelper(Activity activity) {
        mActivity = activity;
        mAppId = "YOUR_ADMOB_APP_ID";
        mInterstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        mRewardId = "YOUR_REWARD_AD_UNIT_ID";
        mBannerId = "";
        mSplashId = "YOUR_SPLASH_AD_UNIT_ID";
        init();
    }

    /**
     * The splash, interstitial and reward ids must be non-null because initAds calls isEmpty on
     * them. An empty id switches that ad type off at startup.
     */
    public AdmobHelper(Activity activity, String appId, String interstitialId, String rewardId, String bannerId, String splashId, boolean isLandscape) {
        mActivity = activity;
        mAppId = appId;
        mInterstitialId = interstitialId;
        mRewardId = rewardId;
        mBannerId = bannerId;
        mSplashId = splashId;
        if (isLandscape) {
            mSplashDir = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        }
        init();
    }

    private void init() {
        // The load cases call the public load methods, which recheck isInit and move the SDK call
        // onto the UI thread.
        mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MSG_INIT_ADS:
                        initAds();
                        break;
                    case MSG_LOAD_INTERSTITIAL_AD:
                        loadInterstitialAd();
                        break;
                    case MSG_LOAD_REWARD_AD:
                        loadRewardAd();
                        break;
                    case MSG_SHOW_SPLASH_AD:
                        showSplashAd();
                        break;
                    // These report cases read the flags at delivery time, so a flag changed
                    // between send and delivery is reported with its newer value.
                    case MSG_REWARD_HANDLE:
                        PlatformHandler.rewardHandle(bIsRewardSuccess);
                        break;
                    case MSG_INTERSTITIAL_READY:
                        PlatformHandler.interstitialReady(bIsInterstitialReady);
                        break;
                    case MSG_REWARD_READY:
                        PlatformHandler.rewardReady(bIsRewardReady);
                        break;
                }
                return true;
            }
        });
        if (isInit) {
            initAds();
        } else {
            // MobileAds may still be initializing; retry later
            sendMsg(MSG_INIT_ADS, 3 * 1000);
        }
    }

    /**
     * Runs the startup loads for each ad type with a non-empty id. If the SDK flag is still false
     * it returns without loading anything, and ads then start only from a later public load or
     * show call.
     */
    private void initAds() {
        Log.e(TAG_LOG, "initAds");
        if (!isInit) {
            return;
        }
        if (!mSplashId.isEmpty()) {
            initSplashAd();
        }
        if (!mInterstitialId.isEmpty()) {
            loadInterstitial();
        }
        if (!mRewardId.isEmpty()) {
            loadReward();
        }
    }

    /**
     * Starts SDK initialization for the whole process. The flag flips only when the completion
     * callback runs, so until then every public ad method returns early.
     */
    public static void preInit(Context context) {
        MobileAds.initialize(context, initializationStatus -> {
            isInit = true;
            Log.e(TAG_LOG, "onInitializationComplete");
        });
    }

    /**
     * Collapses repeats: a pending message with the same code is dropped first, so two calls
     * within the delay give one delivery timed from the later call. Example:
     * sendMsg(MSG_REWARD_READY, 100) at t=0 and again at t=50 delivers once, at about t=150.
     */
    private void sendMsg(int msg, int delay) {
        if (null != mHandler) {
            mHandler.removeMessages(msg);
            mHandler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    private void initSplashAd() {
        Log.e(TAG_LOG, "initSplashAd");
        if (null == mActivity) {
            return;
        }
        AdRequest request = new AdRequest.Builder().build();
        // On success the ad is stored and shown 100 ms later through the handler. A failed load
        // only clears the field and is not retried.
        AppOpenAd.load(mActivity, mSplashId, request, mSplashDir, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd splashAd) {
                super.onAdLoaded(splashAd);
                mSplashAd = splashAd;
                sendMsg(MSG_SHOW_SPLASH_AD, 100);
                Log.e(TAG_LOG, "SplashAd->onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mSplashAd = null;
                Log.e(TAG_LOG, "SplashAd->onAdFailedToLoad");
            }
        });
    }

    /**
     * Shows the stored app-open ad if one is loaded. Both the dismiss and the show-failure
     * callbacks clear the field.
     */
    private void showSplashAd() {
        Log.e(TAG_LOG, "showSplashAd");
        if (null == mActivity) {
            return;
        }
        if (mSplashAd != null) {
            mSplashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    mSplashAd = null;
                    Log.e(TAG_LOG, "SplashAd->onAdFailedToShowFullScreenContent");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mSplashAd = null;
                    Log.e(TAG_LOG, "SplashAd->onAdDismissedFullScreenContent");
                }
            });
            mSplashAd.show(mActivity);
        }
    }

    /**
     * Builds the banner once and adds it over the activity content, anchored bottom-centre with a
     * 1 px bottom margin, then starts a single load. The listener only logs, so a failed banner
     * load is not retried here.
     */
    private void initBannerAd() {
        if (null == mActivity) {
            return;
        }
        bannerAd = new AdView(mActivity);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(mBannerId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = 1;
        mActivity.addContentView(bannerAd, layoutParams);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e(TAG_LOG, "banner->onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e(TAG_LOG, "banner->onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e(TAG_LOG, "banner->onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(TAG_LOG, "banner->onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.e(TAG_LOG, "banner->onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.e(TAG_LOG, "banner->onAdImpression");
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        bannerAd.loadAd(request);
    }

    /**
     * Starts one interstitial load and reports not-ready at once. Because sendMsg replaces the
     * pending report and the handler reads the flag on delivery, a load finishing within 100 ms is
     * reported once as true; a slower one gives a false report, then a true one.
     */
    private void loadInterstitial() {
        Log.e(TAG_LOG, "loadInterstitial");
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, mInterstitialId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // A second load finishing while an ad is held replaces the stored ad.
                mInterstitialAd = interstitialAd;
                bIsInterstitialReady = true;
                sendMsg(MSG_INTERSTITIAL_READY, 100);
                Log.e(TAG_LOG, "onAdLoaded");
                // Clearing the ad on show as well as on dismiss means it cannot be shown twice.
                // Dismissal or a show failure schedules the next load, 1 s later.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        mInterstitialAd = null;
                        sendMsg(MSG_LOAD_INTERSTITIAL_AD, 1000);
                        Log.e(TAG_LOG, "interstitial onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        Log.e(TAG_LOG, "interstitial  onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        sendMsg(MSG_LOAD_INTERSTITIAL_AD, 1000);
                        Log.e(TAG_LOG, "interstitial onAdDismissedFullScreenContent");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // The flag stays false and no retry is scheduled. The next attempt comes from a
                // later load call, or from a show call that finds no ad.
                mInterstitialAd = null;
                Log.e(TAG_LOG, "onAdFailedToLoad");
            }
        });
        bIsInterstitialReady = false;
        sendMsg(MSG_INTERSTITIAL_READY, 100);
    }

    /**
     * Mirrors loadInterstitial for rewarded ads, with MSG_REWARD_READY reporting bIsRewardReady in
     * the same way.
     */
    private void loadReward() {
        AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, mRewardId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardAd = rewardedAd;
                bIsRewardReady = true;
                sendMsg(MSG_REWARD_READY, 100);
                Log.e(TAG_LOG, "onAdLoaded");
                // Same lifecycle as the interstitial. After dismissal or a show failure the reward
                // result is reported after 100 ms and a new ad is loaded after 3 s.
                mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        mRewardAd = null;
                        // Reports bIsRewardSuccess, which stays false on a show failure unless the
                        // listener had already set it.
                        sendMsg(MSG_REWARD_HANDLE, 100);
                        sendMsg(MSG_LOAD_REWARD_AD, 3000);
                        Log.e(TAG_LOG, "reward onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mRewardAd = null;
                        Log.e(TAG_LOG, "reward onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mRewardAd = null;
                        sendMsg(MSG_REWARD_HANDLE, 100);
                        sendMsg(MSG_LOAD_REWARD_AD, 3000);
                        Log.e(TAG_LOG, "reward onAdDismissedFullScreenContent");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mRewardAd = null;
                Log.e(TAG_LOG, "onAdFailedToLoad");
            }
        });
        bIsRewardReady = false;
        sendMsg(MSG_REWARD_READY, 100);
    }

    /**
     * Also reached from the MSG_LOAD_INTERSTITIAL_AD case. It returns before SDK initialization
     * and otherwise runs the load on the UI thread.
     */
    public void loadInterstitialAd() {
        Log.e(TAG_LOG, "loadInterstitialAd");
        if (null == mActivity || !isInit) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        });
    }

    public void showInterstitialAd() {
        Log.e(TAG_LOG, "showInterstitialAd");
        if (null == mActivity || !isInit) {
            return;
        }
        // The ad is taken on the caller's thread, so a second quick call loads instead of showing
        // it again, and a callback clearing the field cannot empty it before the show.
        final InterstitialAd interstitialAd = mInterstitialAd;
        if (null != interstitialAd) {
            mInterstitialAd = null;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show(mActivity);
                }
            });
        } else {
            // No ad is ready: it requests a load and shows nothing. The caller has to call again
            // after the ready report arrives.
            loadInterstitialAd();
        }
    }

    public void loadRewardAd() {
        Log.e(TAG_LOG, "loadRewardAd");
        if (null == mActivity || !isInit) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadReward();
            }
        });
    }

    public void showRewardAd() {
        Log.e(TAG_LOG, "showRewardAd");
        if (null == mActivity || !isInit) {
            return;
        }
        // Taken on the caller's thread, as in showInterstitialAd.
        final RewardedAd rewardAd = mRewardAd;
        if (null != rewardAd) {
            mRewardAd = null;
            // Reset before the show, so a true result can only come from an earned-reward event
            // during this show.
            bIsRewardSuccess = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardAd.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // When this fires before dismissal, the MSG_REWARD_HANDLE sent on
                            // dismissal reports success.
                            bIsRewardSuccess = true;
                        }
                    });
                }
            });
        } else {
            // No ad is ready: it starts a load and reports a failed reward after 300 ms, so the
            // caller still gets a result.
            loadRewardAd();
            bIsRewardSuccess = false;
            sendMsg(MSG_REWARD_HANDLE, 300);
        }
    }

    /**
     * The first call with true creates and loads the banner, and a first call with false does
     * nothing. Later calls only toggle visibility; INVISIBLE keeps the banner's layout space. All
     * view work runs on the UI thread.
     */
    public void setBannerVisible(boolean visible) {
        Log.e(TAG_LOG, "setBannerVisible" + visible);
        if (null == mActivity || !isInit) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == bannerAd) {
                    if (visible) {
                        initBannerAd();
                    }
                } else {
                    if (visible) {
                        bannerAd.setVisibility(View.VISIBLE);
                    } else {
                        bannerAd.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }
}
