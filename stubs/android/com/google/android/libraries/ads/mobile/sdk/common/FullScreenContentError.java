/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public class FullScreenContentError {
    private final String mMessage;

    public FullScreenContentError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "FullScreenContentError: " + mMessage;
    }
}
