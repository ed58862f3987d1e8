/*
 * Initializes the AdMob helper with the app ID at process start, before any activity runs.
 */
package cn.tallavia.fishlife;

import android.app.Application;

import com.tallavia.rhlibs.AdmobGMAHelper;

public class AppApplication extends Application {
    private final String AD_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    @Override
    public void onCreate() {
        super.onCreate();

        AdmobGMAHelper.preInit(this, AD_APP_ID);
    }
}
