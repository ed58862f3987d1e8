/*
 * Subclasses supply the load, show, banner and reward steps, while the public show methods and the
 * reload methods only post message codes. The main-thread Handler built by initHandler maps each
 * code back to its abstract step. Posting a code first drops any pending copy of it, so repeated
 * requests for one step collapse into one, and the latest delay wins. Until initHandler has run,
 * sendMsg drops every request.
 */
package com.tallavia.rhlibs;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an ad network's work on the main thread through mHandler. The game's calls arrive on its
 * own thread through RHPlatformHandler; results go back to it through the ready and reward hooks.
 */
public abstract class RHAdHelper {

    /**
     * Each code is a message's what value, matched by one case in the callback that initHandler
     * builds.
     */
    protected static final int MSG_LOAD_SPLASH = 1;
    protected static final int MSG_SHOW_SPLASH = 2;
    protected static final int MSG_LOAD_INTERSTITIAL = 3;
    protected static final int MSG_SHOW_INTERSTITIAL = 4;
    protected static final int MSG_LOAD_REWARD = 5;
    protected static final int MSG_SHOW_REWARD = 6;
    protected static final int MSG_SHOW_BANNER = 7;
    protected static final int MSG_REMOVE_BANNER = 8;
    protected static final int MSG_REWARD_HANDLE = 11;

    /**
     * A failed load is tried again at most this many times, each after RELOAD_DELAY_MS. The
     * subclass resets the count after a successful load.
     */
    protected static final int MAX_RELOAD_COUNT = 3;
    private static final int RELOAD_DELAY_MS = 5_000;

    /**
     * This is null until initHandler runs, and until then sendMsg posts nothing.
     */
    protected Handler mHandler;
    /**
     * Read when MSG_REWARD_HANDLE is delivered, not when it is sent.
     */
    protected boolean bIsRewardSuccess = false;
    /**
     * Counts retries since the subclass last reset it; reloadInterstitial stops posting once it
     * reaches MAX_RELOAD_COUNT.
     */
    protected int mInterstitialReloadCount = 0;
    protected int mRewardReloadCount = 0;

    protected void initHandler() {
        // Binding to the main looper runs every step on the UI thread, whichever thread posted the
        // code.
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case MSG_LOAD_SPLASH:
                    loadSplash();
                    break;
                case MSG_SHOW_SPLASH:
                    showSplash();
                    break;
                case MSG_LOAD_INTERSTITIAL:
                    loadInterstitial();
                    break;
                case MSG_SHOW_INTERSTITIAL:
                    showInterstitial();
                    break;
                case MSG_LOAD_REWARD:
                    loadReward();
                    break;
                case MSG_SHOW_REWARD:
                    showReward();
                    break;
                case MSG_SHOW_BANNER:
                    showBanner();
                    break;
                case MSG_REMOVE_BANNER:
                    removeBanner();
                    break;
                case MSG_REWARD_HANDLE:
                    rewardHandle(bIsRewardSuccess);
                    break;
            }
            // Every message is reported as handled, including codes that no case matches.
            return true;
        });
    }

    protected void sendMsg(int msg, int delay) {
        if (null != mHandler) {
            // For example, two showInterstitialAd calls before the looper runs give a single
            // showInterstitial.
            mHandler.removeMessages(msg);
            mHandler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    public void showSplashAd() {
        sendMsg(MSG_SHOW_SPLASH, 0);
    }

    public void showInterstitialAd() {
        sendMsg(MSG_SHOW_INTERSTITIAL, 0);
    }

    public void showRewardAd() {
        sendMsg(MSG_SHOW_REWARD, 0);
    }

    public void setBannerVisible(boolean visible) {
        sendMsg(visible ? MSG_SHOW_BANNER : MSG_REMOVE_BANNER, 0);
    }

    /**
     * Readiness goes through the abstract hook, so the subclass decides how it reaches the game.
     */
    protected void setInterstitialReady(boolean ready) {
        interstitialReady(ready);
    }

    protected void setRewardReady(boolean ready) {
        rewardReady(ready);
    }

    protected void reloadInterstitial() {
        // With MAX_RELOAD_COUNT 3, the first three calls each post a load 5 s later and the fourth
        // posts nothing; a unit whose every failure calls this gets four loads in all.
        if (mInterstitialReloadCount < MAX_RELOAD_COUNT) {
            mInterstitialReloadCount++;
            sendMsg(MSG_LOAD_INTERSTITIAL, RELOAD_DELAY_MS);
        }
    }

    protected void reloadReward() {
        if (mRewardReloadCount < MAX_RELOAD_COUNT) {
            mRewardReloadCount++;
            sendMsg(MSG_LOAD_REWARD, RELOAD_DELAY_MS);
        }
    }

    protected abstract void loadSplash();

    protected abstract void showSplash();

    protected abstract void loadInterstitial();

    protected abstract void showInterstitial();

    protected abstract void loadReward();

    protected abstract void showReward();

    protected abstract void showBanner();

    protected abstract void removeBanner();

    protected abstract void rewardHandle(boolean success);

    protected abstract void interstitialReady(boolean ready);

    protected abstract void rewardReady(boolean ready);
}
