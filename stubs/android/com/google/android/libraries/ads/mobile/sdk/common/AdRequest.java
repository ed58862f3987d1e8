/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public class AdRequest {
    private final String mAdUnitId;

    protected AdRequest(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public static class Builder {
        private final String mAdUnitId;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public AdRequest build() {
            return new AdRequest(mAdUnitId);
        }
    }
}
