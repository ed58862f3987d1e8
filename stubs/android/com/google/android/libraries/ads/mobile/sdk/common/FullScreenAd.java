/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * A loaded full-screen ad of one ad unit. It shows once: showing reports showed, then dismissed
 * (no ad is drawn); a second show reports failed-to-show.
 */
public abstract class FullScreenAd {
    private final String mAdUnitId;
    private FullScreenContentEventCallback mCallback;
    private boolean mShown;

    protected FullScreenAd(AdRequest request) {
        mAdUnitId = request.getAdUnitId();
    }

    protected void setCallback(FullScreenContentEventCallback callback) {
        mCallback = callback;
    }

    protected void show(Runnable whileShowing) {
        FullScreenContentEventCallback callback = mCallback != null ? mCallback
                : new FullScreenContentEventCallback() {
                };
        if (mShown) {
            callback.onAdFailedToShowFullScreenContent(
                    new FullScreenContentError("The ad for " + mAdUnitId + " has already been shown"));
            return;
        }
        mShown = true;
        callback.onAdShowedFullScreenContent();
        whileShowing.run();
        callback.onAdDismissedFullScreenContent();
    }
}
