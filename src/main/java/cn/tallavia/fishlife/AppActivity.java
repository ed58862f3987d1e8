/*
 * Hosts the game's Cocos2d-x activity and answers the platform library's callbacks through
 * IRHAppHanlder. onCreate registers the activity with RHPlatformHandler and hands it an
 * AdmobGMAHelper built from four ad unit IDs. onResume then asks the handler for a splash ad. The
 * boolean and string getters fix which menu buttons and features the library shows. showExitView
 * and showMoreGame do their UI work through runOnUiThread, so callers need not be on the main
 * thread.
 */
package cn.tallavia.fishlife;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.tallavia.rhlibs.AdmobGMAHelper;
import com.tallavia.rhlibs.IRHAppHanlder;
import com.tallavia.rhlibs.RHPlatformHandler;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements IRHAppHanlder{
    private final String AD_SPLASH_ID = "ca-app-pub-0000000000000000/0000000001";
    private final String AD_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000002";
    private final String AD_REWARD_ID = "ca-app-pub-0000000000000000/0000000003";
    private final String AD_BANNER_ID = "ca-app-pub-0000000000000000/0000000004";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // When this instance is not the root of its task, it stops after base setup, so cutout
        // mode, platform and ad initialization are skipped for it.
        if (!isTaskRoot()) {
            return;
        }

        // Cutout mode exists from API 28 (P); short-edges lets the game draw into the notch area.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
        RHPlatformHandler.init(this, this);
        // IDs are passed in the order splash, interstitial, reward, banner.
        RHPlatformHandler.initAds(new AdmobGMAHelper(this,
                        AD_SPLASH_ID,
                        AD_INTERSTITIAL_ID,
                        AD_REWARD_ID,
                        AD_BANNER_ID));
    }

    //start splash ad
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from background, not only on first launch.
        RHPlatformHandler.showSplashAd();
    }

    @Override
    public boolean isShowSplashScene() {
        return false;
    }

    @Override
    public void showExitView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AppActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name)
                        .setMessage(R.string.quit_msg).setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirm finishes the activity and then ends the process; cancel
                                // only dismisses the dialog.
                                finish();
                                System.exit(0);
                            }
                        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }

        });
    }

    @Override
    public boolean isShowAboutBtn() {
        return false;
    }

    @Override
    public boolean isShowRateGameBtn() {
        return true;
    }

    @Override
    public boolean isGameEnable(String gmId) {
        // Returns false for every gmId.
        return false;
    }

    @Override
    public boolean isShowMoreGameBtn() {
        return true;
    }

    @Override
    public String getGameAgeStr() {
        // Age and registration texts are both empty.
        return "";
    }
    @Override
    public String getRegistrationNum() {
        return "";
    }
    @Override
    public void showMoreGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app handles the view intent, the exception is printed and
                // nothing else happens.
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Left empty; isShowAboutBtn returns false.
     */
    @Override
    public void showAbout() {
    }

    @Override
    public String getGameTitleStr() {
        return "Number Merge";
    }

}
