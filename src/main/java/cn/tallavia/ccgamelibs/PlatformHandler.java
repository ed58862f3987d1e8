/*
 * Static bridge between the game and Android. It opens share, browser, store and exit-confirmation
 * screens on the activity, forwards ad requests to one AdmobHelper, and passes ad results into
 * native code on the GL thread. init must run first; until then, methods that need the activity or
 * helper return early or fall back to a default. Reward results flow from AdmobHelper's handler
 * into rewardHandle, then through runOnGLThread into the native rewardAdHandle.
 */
package cn.tallavia.ccgamelibs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cn.tallavia.fishlife.AppActivity;
import cn.tallavia.fishlife.R;

public class PlatformHandler {
    private static AppActivity mActivity;
    private static AdmobHelper admobHelper;

    /**
     * Builds the helper with its built-in ids on the calling thread, whose looper then carries all
     * ad scheduling. It does not call AdmobHelper.preInit, and until that initialization completes
     * the helper's ad methods return early.
     */
    public static void init(AppActivity activity) {
        mActivity = activity;
        admobHelper = new AdmobHelper(mActivity);
    }

    /**
     * Declared native, so its body is supplied through JNI. Both rewardHandle overloads call it
     * only from a runnable posted with runOnGLThread.
     */
    public static native void rewardAdHandle(boolean success,int placement);

    /**
     * Reads versionName from the package manager. It falls back to 1.0.0 when init has not run or
     * the lookup fails.
     */
    public static String getAppVersion() {
        if (null != mActivity) {
            PackageManager pm = mActivity.getPackageManager();
            try {
                return pm.getPackageInfo(mActivity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "1.0.0";
            }
        }
        return "1.0.0";
    }

    /**
     * Starts an ACTION_SEND intent with the text as plain text. It runs on the caller's thread,
     * and no exception is caught here.
     */
    public static void simpleShareGame(String shareUrl) {
        if (null == mActivity) {
            return;
        }
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        share_intent.setType("text/plain");
        mActivity.startActivity(share_intent);
    }

    /**
     * Null or empty messages are ignored. The toast is posted to the UI thread, so callers on
     * other threads can use it.
     */
    public static void showToast(final String msg) {
        if (null == mActivity || null == msg || msg.isEmpty()) {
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
     * The URL is parsed on the UI thread. When no app can handle it, the exception is logged and
     * nothing opens.
     */
    public static void openWebUrl(final String urlStr) {
        if (null == mActivity || null == urlStr || urlStr.isEmpty()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(urlStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    if (mActivity != null)
                        mActivity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog's OK button kills the whole process at once without finishing the activity.
     * Cancel only dismisses the dialog.
     */
    public static void showExitView() {
        if (null == mActivity) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name)
                        .setMessage(R.string.quit_msg)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * The packageName from getPackageInfo is this app's own, so the store link points at this app.
     * A lookup failure returns without opening anything.
     */
    public static void rateAppInStore() {
        if (null == mActivity) {
            return;
        }
        PackageManager pm = mActivity.getPackageManager();
        String pkName = null;
        try {
            pkName = pm.getPackageInfo(mActivity.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkName == null || pkName.isEmpty()) {
            return;
        }
        final String tempPackage = pkName;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("market://details?id=" + tempPackage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    if (mActivity != null)
                        mActivity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void loadInterstitial() {
        if (null != admobHelper) {
            admobHelper.loadInterstitialAd();
        }
    }

    public static void showInterstitial() {
        if (null != admobHelper) {
            admobHelper.showInterstitialAd();
        }
    }

    public static void loadRewardAd() {
        if (null != admobHelper) {
            admobHelper.loadRewardAd();
        }
    }

    public static void showRewardAd() {
        if (null != admobHelper) {
            admobHelper.showRewardAd();
        }
    }

    public static void setAdBannerVisible(boolean visible) {
        if (null != admobHelper) {
            admobHelper.setBannerVisible(visible);
        }
    }
    /**
     * Always returns false.
     */
    public static boolean isBannerAdReady() {
        return false;
    }
    /**
     * placement is passed to native code unchanged; the one-argument overload below always sends
     * 0.
     */
    public static void rewardHandle(final boolean isNeedReward, final int placement) {
        if (null == mActivity) {
            return;
        }
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                rewardAdHandle(isNeedReward, placement);
            }
        });
    }

    /**
     * Called by AdmobHelper's MSG_REWARD_HANDLE case with the reward flag read at delivery time.
     */
    public static void rewardHandle(final boolean isSuccess) {
        if (null == mActivity) {
            return;
        }
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                rewardAdHandle(isSuccess, 0);
            }
        });
    }

    /**
     * Called by AdmobHelper's MSG_INTERSTITIAL_READY case after each load starts and after each
     * successful load.
     */
    public static void interstitialReady(final boolean isReady) {
        if (null == mActivity) {
            return;
        }
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void rewardReady(final boolean isReady) {
        if (null == mActivity) {
            return;
        }
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Returns a fixed channel, the same value RHConfig.UM_CHANNEL holds.
     */
    public static String getChannelId() {
        return RHConfig.CHANNEL_GOOGLE;
    }
}
