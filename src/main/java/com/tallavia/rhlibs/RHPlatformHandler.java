/*
 * Acts as a static bridge between the game and Android: init stores the activity and app handler,
 * and initAds stores the ad helper, in static fields shared by every other method. Until those
 * calls run, the queries return false or an empty string and the actions do nothing. Methods that
 * touch views, toasts or other activities post their work through runOnUiThread, so they can be
 * called from any thread. A screenshot save passes from saveScreenShot through
 * performSaveScreenShot and saveScreenShotViaMediaStore to copyStream, and the native methods are
 * the JNI entry points for reporting ad and touch state.
 */
package com.tallavia.rhlibs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RHPlatformHandler {

    /**
     * Folder under the shared Pictures directory where saved screenshots appear.
     */
    private static final String SCREENSHOT_DIR_NAME = "flyfish";

    /**
     * Held for the life of the process once init runs; a later init call replaces it, and every
     * UI, settings, network and screenshot method reads this field.
     */
    private static Activity mActivity;
    private static IRHAppHanlder mAppHandler;
    private static RHAdHelper mAdHelper;

    public static void init(Activity activity, IRHAppHanlder appHandler) {
        mActivity = activity;
        mAppHandler = appHandler;
    }

    /**
     * Kept apart from init so ads can be attached later or not at all; the show and banner methods
     * check this field and do nothing while it is null.
     */
    public static void initAds(RHAdHelper helper) {
        mAdHelper = helper;
    }

    /**
     * 设置按钮可见性
     * 下标依次为：启动场景、关于、评价、更多游戏；可见返回1，否则返回0
     */
    public static int decodeInteger(int btn) {
        // All four getters run on every call, whatever btn is, so each one reaches the app
        // handler. For example, btn 2 picks isShowRateGameBtn.
        boolean[] flags = {isShowSplashScene(), isShowAboutBtn(), isShowRateGameBtn(), isShowMoreGameBtn()};
        // Any index outside 0 to 3, negative ones included, gives 0 rather than an array error.
        if (btn >= 0 && btn < 4 && flags[btn]) {
            return 1;
        }
        return 0;
    }

    /**
     * 游戏是否可用
     */
    public static boolean isGameEnable(String s) {
        if (mAppHandler != null) {
            return mAppHandler.isGameEnable(s);
        }
        return false;
    }

    /**
     * 是否显示启动场景
     */
    public static boolean isShowSplashScene() {
        if (mAppHandler != null) {
            return mAppHandler.isShowSplashScene();
        }
        return false;
    }

    /**
     * 获取小游戏的年龄提示
     */
    public static String getGameAgeStr() {
        if (mAppHandler != null) {
            return mAppHandler.getGameAgeStr();
        }
        return "";
    }

    /**
     * 获取游戏注册号
     */
    public static String getRegistrationNum() {
        if (mAppHandler != null) {
            return mAppHandler.getRegistrationNum();
        }
        return "";
    }

    /**
     * 获取游戏名称
     */
    public static String getGameTitleStr() {
        if (mAppHandler != null) {
            return mAppHandler.getGameTitleStr();
        }
        return "";
    }

    /**
     * 显示退出视图
     */
    public static void showExitView() {
        if (mAppHandler == null) {
            return;
        }
        mAppHandler.showExitView();
    }

    /**
     * 是否显示评价按钮
     */
    public static boolean isShowRateGameBtn() {
        if (mAppHandler != null) {
            return mAppHandler.isShowRateGameBtn();
        }
        return false;
    }

    /**
     * 评价
     */
    public static void rateGame() {
        if (mActivity != null) {
            PackageManager packageManager = mActivity.getPackageManager();
            // Stays empty when the lookup throws NameNotFoundException, and the check below then
            // returns without opening anything.
            String tempPackage = "";
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
                tempPackage = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (tempPackage == null || tempPackage.isEmpty()) {
                return;
            }

            // The anonymous Runnable can only capture an effectively final local, so the
            // reassigned tempPackage is copied here.
            String finalTempPackage = tempPackage;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("market://details?id=" + finalTempPackage);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // A device with no app for the market scheme throws ActivityNotFoundException;
                    // it is caught and printed, so the call then has no visible effect.
                    try {
                        if (mActivity != null) {
                            mActivity.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 是否显示更多游戏按钮
     */
    public static boolean isShowMoreGameBtn() {
        if (mAppHandler != null) {
            return mAppHandler.isShowMoreGameBtn();
        }
        return false;
    }

    /**
     * 显示更多游戏
     */
    public static void showMoreGame() {
        if (mAppHandler != null) {
            mAppHandler.showMoreGame();
        }
    }

    /**
     * 是否显示关于按钮
     */
    public static boolean isShowAboutBtn() {
        if (mAppHandler != null) {
            return mAppHandler.isShowAboutBtn();
        }
        return false;
    }

    /**
     * 显示关于
     */
    public static void showAbout() {
        if (mAppHandler == null) {
            return;
        }
        mAppHandler.showAbout();
    }

    /**
     * 显示提示消息
     *
     * @param msg 消息内容
     */
    public static void showToast(final String msg) {
        // Null or empty messages are dropped before any thread hop. The toast itself is built on
        // the UI thread because Toast needs a Looper thread.
        if (mActivity == null || msg == null || msg.isEmpty()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable() {
        if (mActivity == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network net = cm.getActiveNetwork();
        if (net == null) {
            return false;
        }
        NetworkCapabilities cap = cm.getNetworkCapabilities(net);
        if (cap == null) {
            return false;
        }
        // Only Wi-Fi, cellular and Ethernet count as usable. A network with any other transport,
        // such as a VPN-only or Bluetooth link, reports false here even when it is connected.
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return true;
        }
        return false;
    }

    /**
     * 跳转到网络设置
     */
    public static void gotoSetNetwork() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            // Any exception from opening the Wi-Fi settings screen falls back to the general
            // settings screen. That second launch is not wrapped, so an exception from it reaches
            // the UI thread.
            try {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 显示启动广告
     */
    public static void showSplashAd() {
        if (mAdHelper != null) {
            mAdHelper.showSplashAd();
        }
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitialAd() {
        if (mAdHelper != null) {
            mAdHelper.showInterstitialAd();
        }
    }

    /**
     * 显示激励广告
     */
    public static void showRewardAd() {
        if (mAdHelper != null) {
            mAdHelper.showRewardAd();
        }
    }
    
    /**
     * These four methods are implemented in native code through JNI. Calling one before its native
     * library is loaded throws UnsatisfiedLinkError.
     */
    public static native void interstitialAdReady(boolean flag);

    public static native void rewardAdReady(boolean flag);

    public static native void rewardAdHandle(boolean flag);

    public static native void blockTouch(boolean block);

    /**
     * 设置BANNER可见性
     *
     * @param enable flag
     */
    public static void setBannerAdVisible(boolean enable) {
        // The flag is passed straight to the helper, with true meaning the banner should be
        // visible.
        if (mAdHelper != null) {
            mAdHelper.setBannerVisible(enable);
        }
    }

    /**
     * 简单平台分享
     *
     * @param text 文本内容
     */
    public static void simpleShareGame(String text) {
        if (mActivity == null) {
            return;
        }
        // ACTION_SEND with a text/plain type lets the system offer every app that accepts shared
        // plain text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        mActivity.startActivity(intent);
    }

    /**
     * 保存当前游戏截屏
     */
    public static void saveScreenShot() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            performSaveScreenShot(mActivity);
        });
    }

    /**
     * 执行保存截屏到相册
     *
     * @param ctx 应用上下文
     */
    private static void performSaveScreenShot(Activity ctx) {
        // RELATIVE_PATH and IS_PENDING, used in the MediaStore insert, exist only from Android Q,
        // so older systems stop here with a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            showToast("当前系统版本不支持保存截图");
            return;
        }

        // This method only reads PrtScreen.png from the app's internal files directory and copies
        // it; the file has to be written there before the call.
        String src = ctx.getFilesDir().getAbsolutePath()
                + File.separator
                + "PrtScreen.png";
        final File srcFile = new File(src);
        if (!srcFile.exists() || !srcFile.isFile()) {
            showToast("截图文件不存在");
            return;
        }

        // The name has one-second resolution, so two saves in the same second ask MediaStore for
        // the same display name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date date = new Date(System.currentTimeMillis());
        String curDate = dateFormat.format(date);
        String dstName = curDate + ".png";
        if (saveScreenShotViaMediaStore(ctx, srcFile, dstName)) {
            showToast("截图已保存到相册");
        } else {
            showToast("保存截图失败");
        }
    }

    private static boolean saveScreenShotViaMediaStore(Activity ctx,
                                                       File sourceFile,
                                                       String displayName) {
        ContentResolver resolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + SCREENSHOT_DIR_NAME
        );
        // Marking the row pending keeps other apps from seeing a half-written image until the copy
        // finishes and the flag is set back to 0.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri destUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (destUri == null) {
            return false;
        }

        // Try-with-resources closes both streams before the method returns, on success and on
        // failure alike.
        try (InputStream inputStream = new FileInputStream(sourceFile);
             OutputStream outputStream = resolver.openOutputStream(destUri)) {
            if (outputStream == null) {
                return false;
            }
            copyStream(inputStream, outputStream);

            // Clearing the values first means the update below changes only IS_PENDING and leaves
            // the name, type and path as inserted.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(destUri, values, null, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On a copy failure, the pending row is removed so that an empty or partial image does
            // not stay in the media store.
            resolver.delete(destUri, null, null);
            return false;
        }
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns the number of bytes filled, and -1 at end of stream; only that count is
        // written because the last read is usually partial. A 20000-byte file is copied as 8192,
        // 8192 and 3616 bytes.
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        outputStream.flush();
    }

    /**
     * 是否是异形屏
     */
    public static boolean isBangsScreen() {
        // Stays false below Android P or when init has not run, so callers get a plain screen by
        // default.
        boolean bangs = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mActivity != null) {
                // A non-null DisplayCutout means the screen has a notch or cutout. This API exists
                // only from Android P. The insets are null until the decor view is attached.
                WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
                bangs = insets != null && insets.getDisplayCutout() != null;
            }
        }
        return bangs;
    }

    /**
     * 判断是否可以底部放置Banner广告
     */
    public static boolean isCanHoldBanner() {
        if (mActivity == null) {
            return false;
        }
        // The metrics are those of the default display as reported by the window manager, read
        // fresh on each call.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cast to float comes before the division so that integer division does not truncate
        // the ratio to 0.
        float rate = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;
        // A 1080 by 1920 portrait screen gives 0.5625 and returns true, and a 1080 by 2340 screen
        // gives about 0.46 and also returns true. A 1200 by 1920 screen gives 0.625 and returns
        // false, and any landscape screen, with a ratio above 1, returns false.
        return rate < 0.57;
    }
}
