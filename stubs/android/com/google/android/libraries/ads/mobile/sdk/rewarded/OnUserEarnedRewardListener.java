/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.rewarded;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
