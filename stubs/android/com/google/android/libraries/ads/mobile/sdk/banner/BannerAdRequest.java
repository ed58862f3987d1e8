/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

public class BannerAdRequest extends AdRequest {
    private final AdSize mAdSize;

    private BannerAdRequest(String adUnitId, AdSize adSize) {
        super(adUnitId);
        mAdSize = adSize;
    }

    public static class Builder {
        private final String mAdUnitId;
        private final AdSize mAdSize;

        public Builder(String adUnitId, AdSize adSize) {
            mAdUnitId = adUnitId;
            mAdSize = adSize;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(mAdUnitId, mAdSize);
        }
    }
}
