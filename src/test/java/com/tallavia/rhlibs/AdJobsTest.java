/*
 * Drives RHPlatformHandler's ad calls in the started app. Outcomes are read from AdmobGMAHelper's
 * log lines, counted by prefix through logCount, and from the ready and reward values that
 * ShadowRHPlatformHandler records. Turning the default network off makes MobileAds.load report a
 * failure, so the network switch decides whether each load succeeds. Every test starts with both
 * formats ready and the launch's app-open ad already shown once.
 */
package com.tallavia.rhlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.tallavia.rhnative.ShadowRHPlatformHandler;

import cn.tallavia.fishlife.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/**
 * The game's ad calls, from the started app to the ads stand-in and back.
 */
public class AdJobsTest extends AppTestBase {
    private static final String TAG = "AdmobGMAHelper";

    @Before
    public void adsUp() throws Exception {
        // After both formats report ready, three seconds let the launch's app-open ad show, so
        // each test starts from a show count of 1.
        assertTrue(runUntil(AppTestBase::adsReady));
        runFor(Duration.ofSeconds(3));
    }

    private void setNetwork(boolean active) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(active);
    }

    @Test
    public void splashShowsOnCallAndOnReturnToForeground() {
        assertEquals(1, logCount(TAG, "App-open ad showed"));
        RHPlatformHandler.showSplashAd();
        runFor(Duration.ofSeconds(2));
        assertEquals(2, logCount(TAG, "App-open ad showed"));

        // Pausing and stopping alone shows nothing. The show comes when the app returns to the
        // foreground through start and resume.
        controller.pause().stop();
        runFor(Duration.ofSeconds(2));
        assertEquals(2, logCount(TAG, "App-open ad showed"));
        controller.start().resume();
        runFor(Duration.ofSeconds(2));
        assertEquals(3, logCount(TAG, "App-open ad showed"));
    }

    @Test
    public void staleSplashIsReloadedNotShown() {
        long loads = logCount(TAG, "App-open ad loaded");
        // After five hours of looper time, the loaded app-open ad is not shown. The call produces
        // one more load instead, and the show count stays at 1.
        runFor(Duration.ofHours(5));
        RHPlatformHandler.showSplashAd();
        runFor(Duration.ofSeconds(1));
        assertEquals(1, logCount(TAG, "App-open ad showed"));
        assertEquals(loads + 1, logCount(TAG, "App-open ad loaded"));
    }

    @Test
    public void interstitialShowsThenTheNextOneLoads() {
        RHPlatformHandler.showInterstitialAd();
        runFor(Duration.ofMillis(100));
        // Within 100 ms of the show, the helper has reported the interstitial as not ready.
        assertFalse(ShadowRHPlatformHandler.lastInterstitialAdReady);
        runFor(Duration.ofSeconds(4));
        assertTrue(ShadowRHPlatformHandler.lastInterstitialAdReady);
        // Two loads: the one from launch and the one that follows the show.
        assertEquals(2, logCount(TAG, "Interstitial ad loaded"));
    }

    @Test
    public void shownInterstitialIsNotShownAgain() {
        RHPlatformHandler.showInterstitialAd();
        runFor(Duration.ofMillis(100));
        // This second call finds the first ad already shown. The test expects no failed show and a
        // fresh ad reported ready.
        RHPlatformHandler.showInterstitialAd();
        runFor(Duration.ofMillis(100));
        assertTrue(ShadowRHPlatformHandler.lastInterstitialAdReady);
        assertEquals(0, logCount(TAG, "Interstitial ad failed to show"));
    }

    @Test
    public void failedLoadsRetryUpToTheLimitAndSuccessResetsTheCount() {
        setNetwork(false);
        RHPlatformHandler.showInterstitialAd();
        runFor(Duration.ofMinutes(2));
        assertFalse(ShadowRHPlatformHandler.lastInterstitialAdReady);
        // The first failure plus MAX_RELOAD_COUNT retries, each delayed RELOAD_DELAY_MS, gives 1 +
        // 3 = 4 failures after about 15 s, well inside two minutes.
        assertEquals(1 + RHAdHelper.MAX_RELOAD_COUNT, logCount(TAG, "Interstitial ad failed to load"));

        setNetwork(true);
        // With the network back and no ad ready, this call leads to a successful load within a
        // second.
        RHPlatformHandler.showInterstitialAd();
        runFor(Duration.ofSeconds(1));
        assertTrue(ShadowRHPlatformHandler.lastInterstitialAdReady);
        setNetwork(false);
        RHPlatformHandler.showInterstitialAd();
        runFor(Duration.ofMinutes(2));
        // A second full run of 4 failures, 8 in all. This holds only if the successful load reset
        // the retry count.
        assertEquals(2 * (1 + RHAdHelper.MAX_RELOAD_COUNT), logCount(TAG, "Interstitial ad failed to load"));
    }

    @Test
    public void rewardIsEarnedWhenTheAdCloses() {
        // The reward handle is true and the ready flag is false one second later. The next
        // rewarded ad is ready again after three more seconds.
        RHPlatformHandler.showRewardAd();
        runFor(Duration.ofSeconds(1));
        assertTrue(ShadowRHPlatformHandler.lastRewardAdHandle);
        assertFalse(ShadowRHPlatformHandler.lastRewardAdReady);
        runFor(Duration.ofSeconds(3));
        assertTrue(ShadowRHPlatformHandler.lastRewardAdReady);
    }

    @Test
    public void rewardWithNoAdReadyFailsAndStartsALoad() {
        RHPlatformHandler.showRewardAd();
        runFor(Duration.ofSeconds(1));
        setNetwork(false);
        // Clearing the recorded value means the assertion below sees only the second call's
        // result.
        ShadowRHPlatformHandler.lastRewardAdHandle = null;
        RHPlatformHandler.showRewardAd();
        runFor(Duration.ofSeconds(1));
        assertFalse(ShadowRHPlatformHandler.lastRewardAdHandle);
        // Exactly one failure: each retry waits 5 s, so none has run within this one second.
        assertEquals(1, logCount(TAG, "Rewarded ad failed to load"));
    }

    private ViewGroup content() {
        // The game's view is child 0. A shown banner's container is added as child 1.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void bannerComesAndGoesAtTheBottom() {
        RHPlatformHandler.setBannerAdVisible(true);
        runFor(Duration.ofSeconds(1));
        assertEquals(2, content().getChildCount());
        FrameLayout container = (FrameLayout) content().getChildAt(1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        // The height is at least 50 dp in pixels, less one for rounding. For example, at density
        // 2.0 it must be 99 px or more.
        assertTrue(lp.height >= 50 * activity.getResources().getDisplayMetrics().density - 1);
        assertEquals("Ad", ((AdView) container.getChildAt(0)).getText().toString());

        RHPlatformHandler.setBannerAdVisible(false);
        runFor(Duration.ofSeconds(1));
        // Removing the banner takes its container out of the content view. Showing it again adds a
        // container back.
        assertEquals(1, content().getChildCount());
        RHPlatformHandler.setBannerAdVisible(true);
        runFor(Duration.ofSeconds(1));
        assertEquals(2, content().getChildCount());
    }

    @Test
    public void failedBannerLeavesNothingBehind() {
        setNetwork(false);
        RHPlatformHandler.setBannerAdVisible(true);
        runFor(Duration.ofSeconds(1));
        // A banner load that fails with no network adds no container.
        assertEquals(1, content().getChildCount());
    }
}
