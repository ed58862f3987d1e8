/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.initialization;

/**
 * The app id names the app to an ad server; no server is reached here, so it is not kept.
 */
public class InitializationConfig {
    public static class Builder {
        public Builder(String appId) {
        }

        public InitializationConfig build() {
            return new InitializationConfig();
        }
    }
}
