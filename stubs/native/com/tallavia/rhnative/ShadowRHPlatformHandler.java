/*
 * Stand-in for the game's native half (its C++ library is not in this repository): a Robolectric
 * shadow that answers RHPlatformHandler's four native methods. It logs each call and keeps the
 * last value, so a run can read what reached the game. Registered in robolectric.properties.
 */
package com.tallavia.rhnative;

import android.util.Log;

import com.tallavia.rhlibs.RHPlatformHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RHPlatformHandler.class)
public class ShadowRHPlatformHandler {
    public static final String TAG = "RHNative";

    public static volatile Boolean lastInterstitialAdReady;
    public static volatile Boolean lastRewardAdReady;
    public static volatile Boolean lastRewardAdHandle;
    public static volatile Boolean lastBlockTouch;

    @Implementation
    protected static void interstitialAdReady(boolean flag) {
        Log.i(TAG, "interstitialAdReady " + flag);
        lastInterstitialAdReady = flag;
    }

    @Implementation
    protected static void rewardAdReady(boolean flag) {
        Log.i(TAG, "rewardAdReady " + flag);
        lastRewardAdReady = flag;
    }

    @Implementation
    protected static void rewardAdHandle(boolean flag) {
        Log.i(TAG, "rewardAdHandle " + flag);
        lastRewardAdHandle = flag;
    }

    @Implementation
    protected static void blockTouch(boolean block) {
        Log.i(TAG, "blockTouch " + block);
        lastBlockTouch = block;
    }
}
