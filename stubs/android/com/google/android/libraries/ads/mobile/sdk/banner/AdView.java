/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;

/**
 * Once its ad is loaded, the banner shows a plain grey placeholder with the word "Ad".
 */
public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
        MobileAds.load(() -> {
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.BLACK);
            setGravity(Gravity.CENTER);
            setText("Ad");
            return new BannerAd();
        }, callback);
    }

    public void destroy() {
        setText(null);
        setBackground(null);
    }
}
