/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;

/**
 * The user watches the whole ad: the reward is earned between showed and dismissed.
 */
public class RewardedAd extends FullScreenAd {
    private RewardedAd(AdRequest request) {
        super(request);
    }

    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        MobileAds.load(() -> new RewardedAd(request), callback);
    }

    public void setAdEventCallback(RewardedAdEventCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
