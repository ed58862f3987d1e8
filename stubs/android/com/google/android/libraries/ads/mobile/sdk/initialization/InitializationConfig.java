/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.initialization;

public class InitializationConfig {
    private final String mAppId;

    private InitializationConfig(String appId) {
        mAppId = appId;
    }

    public static class Builder {
        private final String mAppId;

        public Builder(String appId) {
            mAppId = appId;
        }

        public InitializationConfig build() {
            return new InitializationConfig(mAppId);
        }
    }
}
