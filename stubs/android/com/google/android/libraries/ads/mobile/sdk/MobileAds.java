/*
 * Stand-in for the Google Mobile Ads Next-Gen SDK, which no registry here serves: only what
 * AdmobGMAHelper calls. No ad server is reached; see MobileAds.
 */
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener;

import java.util.function.Supplier;

public class MobileAds {
    private static volatile Context sContext;

    public static void initialize(Context context, InitializationConfig config,
                                  OnAdapterInitializationCompleteListener listener) {
        sContext = context.getApplicationContext();
        listener.onAdapterInitializationComplete(new InitializationStatus());
    }

    /**
     * Every format's load: on the main thread, the callback gets a new ad, or an error when the
     * SDK is not initialized or the device has no active network.
     */
    public static <T> void load(Supplier<T> newAd, AdLoadCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = sContext;
            if (context == null) {
                callback.onAdFailedToLoad(new LoadAdError("The SDK is not initialized"));
            } else if (context.getSystemService(ConnectivityManager.class).getActiveNetwork() == null) {
                callback.onAdFailedToLoad(new LoadAdError("No network"));
            } else {
                callback.onAdLoaded(newAd.get());
            }
        });
    }
}
