/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    private AppOpenAd(AdRequest request) {
        super(request);
    }

    public static void load(AdRequest request, AdLoadCallback<AppOpenAd> callback) {
        MobileAds.load(() -> new AppOpenAd(request), callback);
    }

    public void setAdEventCallback(AppOpenAdEventCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity) {
        show(() -> {
        });
    }
}
