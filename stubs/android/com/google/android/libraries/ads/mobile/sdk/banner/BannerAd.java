/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

public class BannerAd {
    private BannerAdEventCallback mCallback;

    public void setAdEventCallback(BannerAdEventCallback callback) {
        mCallback = callback;
    }
}
