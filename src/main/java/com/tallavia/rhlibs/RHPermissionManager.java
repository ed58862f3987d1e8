/*
 * A singleton that gates Android runtime permission requests behind an explanation dialog and a
 * 24-hour cool-down kept in SharedPreferences. Callers use isNeedRequestPermission to test whether
 * any listed permission is missing and not marked forbidden, and checkAndRequestPermission to show
 * the explanation panel whose cancel callback calls requestPermissions and restarts the cool-down.
 * readData loads the last check time once per instance, while saveData and forbidRequestPermission
 * both overwrite it in memory and on disk. A separate top-of-screen overlay card can be shown with
 * showPermissionPurposeOverlay, and both dialog callbacks remove it.
 */
package com.tallavia.rhlibs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RHPermissionManager {


    /**
     * Created lazily on the first getInstance call and then reused, so the cool-down and overlay
     * state below are shared by every caller in the process.
     */
    private static RHPermissionManager instance;
    private final String TAG_LOG = "RHPermissionManager";
    /**
     * Holds the overlay currently attached to the activity, or null when none is shown, so that
     * dismissPermissionPurposeOverlay can detach it.
     */
    private FrameLayout mPermissionOverlayRoot;

    public static RHPermissionManager getInstance(){
        if(instance == null){
            instance = new RHPermissionManager();
        }
        return instance;
    }

    /**
     * The maps are declared further down, but Java runs field initializers before the constructor
     * body, so they already exist when these entries are put; each location and storage pair maps
     * to identical title and text.
     */
    protected RHPermissionManager(){
        mPermissionTitleMap.put(Manifest.permission.READ_PHONE_STATE, "电话权限使用说明");
        mPermissionInfoMap.put(Manifest.permission.READ_PHONE_STATE, "用于读取设备硬件信息，判断账户与设备的关联关系，保障登录设备环境正常，提供更好的游戏体验。");


        mPermissionTitleMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "本地存储权限使用说明");
        mPermissionInfoMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "用于保存玩家当前的游戏数据和进度，提供更好的游戏体验。");

        mPermissionTitleMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "本地存储权限使用说明");
        mPermissionInfoMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "用于保存玩家当前的游戏数据和进度，提供更好的游戏体验。");

        mPermissionTitleMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, "地理位置权限使用说明");
        mPermissionInfoMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, "为了统计和分析产品的使用，提供更好的优化和建议，并通过地理位置校准报表数据准确性，提供基础反作弊能力。");

        mPermissionTitleMap.put(Manifest.permission.ACCESS_FINE_LOCATION, "地理位置权限使用说明");
        mPermissionInfoMap.put(Manifest.permission.ACCESS_FINE_LOCATION, "为了统计和分析产品的使用，提供更好的优化和建议，并通过地理位置校准报表数据准确性，提供基础反作弊能力。");


    }

    private HashMap<String, String> mPermissionTitleMap = new HashMap<>();
    private HashMap<String, String> mPermissionInfoMap = new HashMap<>();
    private final String file_permission = "permission_check";
    /**
     * Key of the stored last-check timestamp in the permission_check preferences file.
     */
    private final String data_last_check_time = "dahklfdhjakjtime";
    /**
     * Prefix joined with a permission name, so each permission gets its own forbid flag, which
     * only forbidRequestPermission sets to true and nothing in this class clears.
     */
    private final String data_forbid = "dataforbidsejh_";
    private boolean bIsReadData = false;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     */
    private final int COOL_TIME = 1000*60*60*24;  //间隔检测时间
    /**
     * Stays 0 until readData runs or no timestamp is stored, which makes the elapsed time larger
     * than COOL_TIME so the first check is not blocked.
     */
    private long mLastCheckTime = 0;
    /**
     * Passed to requestPermissions so the activity's result callback can tell these requests
     * apart.
     */
    public static final int REQUEST_CODE = 1024;


    /**
     * 是否需要请求权限
     * @param activity
     * @return
     */
    public boolean isNeedRequestPermission(Activity activity, String ...permission){

        // Reads the stored timestamp only once per instance; later calls trust the in-memory
        // value, which saveData and forbidRequestPermission keep current.
        if(!bIsReadData){
            readData(activity);
        }

        // For example, with a last check at T, a call at T plus one hour gives 3,600,000 <
        // 86,400,000 and returns false before any permission is inspected.
        long time = System.currentTimeMillis() - mLastCheckTime;
        if(time < COOL_TIME){
            Log.e(TAG_LOG, "isNeedRequestPermission: 时间未到");
            return false;
        }

        SharedPreferences sp = activity.getSharedPreferences(file_permission, activity.MODE_PRIVATE);

        // Returns true at the first permission that is not granted and not forbidden; an empty
        // argument list falls through to false.
        for(String per : permission){
            if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED){
                Log.e(TAG_LOG, "lackPermission---->" + per);
                boolean forbid = sp.getBoolean(data_forbid + per, false);
                if(!forbid)
                    return true;
            }
        }

        return false;
    }

    /**
     * Marks one permission so both check methods skip it from now on, and also restarts the
     * one-day cool-down for all permissions.
     */
    public void forbidRequestPermission(Activity activity, String permission){
        mLastCheckTime = System.currentTimeMillis();
        SharedPreferences sp = activity.getSharedPreferences(file_permission, activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(data_last_check_time, mLastCheckTime);
        editor.putBoolean(data_forbid + permission, true);
        editor.apply();
    }

    /**
     * 检测并请求权限
     * @param activity
     * @param permission
     */
    public void checkAndRequestPermission(Activity activity, boolean bSinglePermission, String ...permission){

        // Runs the same cool-down and forbid filtering as isNeedRequestPermission, but collects
        // every qualifying permission instead of stopping at the first.
        if(!bIsReadData){
            readData(activity);
        }

        long time = System.currentTimeMillis() - mLastCheckTime;
        if(time < COOL_TIME){
            Log.e(TAG_LOG, "checkAndRequestPermission---->时间未到");
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences(file_permission, activity.MODE_PRIVATE);

        //收集未授权的权限
        List<String> lackedPermission = new ArrayList<>();
        for(String per : permission){
            if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED){
                boolean forbid = sp.getBoolean(data_forbid + per, false);
                if(!forbid) {
                    lackedPermission.add(per);
                    Log.e(TAG_LOG, "checkAndRequestPermission---->" + per);
                }
            }
        }

        if(lackedPermission.size() == 0){
            //不需要申请权限
            return;
        }

        //只申请第一个缺少的权限
        if(bSinglePermission){
            // In single mode only the first missing permission in argument order is explained and
            // requested; the rest wait for a later call after the cool-down.
            String per = lackedPermission.get(0);
            String title = mPermissionTitleMap.get(per);
            String info = mPermissionInfoMap.get(per);
            // Permissions without an entry in the constructor's maps get a generic title and text.
            if(title == null || title.isEmpty()){
                title = "权限申请说明";
            }
            if(info == null || info.isEmpty()){
                info = "游戏中部分功能需要使用'设备信息和电话权限'，用于读取设备硬件信息，提供更好的游戏体验";
            }
            // The permission request, and saving the cool-down time, happen only in onCancelClick;
            // onOkClick just closes the dialog, so the next call can show the panel again without
            // waiting.
            RHDialogManager.showPanel(activity, title, info, "知道了", new RHDialogManager.RHDialogListener() {
                @Override
                public void onCancelClick(AlertDialog alertDialog) {
                    String[] permissionList = { per };
                    activity.requestPermissions(permissionList, REQUEST_CODE);
                    // Saving right after requestPermissions starts the one-day cool-down whatever
                    // the user answers in the system prompt.
                    saveData(activity);
                    alertDialog.dismiss();
                    dismissPermissionPurposeOverlay();
                }

                @Override
                public void onOkClick(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    dismissPermissionPurposeOverlay();
                }

            });
        }else {
            // Multi mode uses one fixed text for the whole batch instead of the per-permission
            // maps.
            RHDialogManager.showPanel(activity, "权限申请说明", "游戏中部分功能需要用到'电话权限'、'存储权限'，用于读取设备硬件信息，区分游戏玩家和广告投放，以及保存游戏数据，提供更好的游戏体验", "知道了", new RHDialogManager.RHDialogListener() {
                @Override
                public void onCancelClick(AlertDialog alertDialog) {
                    // Copies the list captured when the panel was built; permissions granted since
                    // then are still included.
                    String[] permissionList = new String[lackedPermission.size()];
                    lackedPermission.toArray(permissionList);
                    activity.requestPermissions(permissionList, REQUEST_CODE);
                    saveData(activity);
                    alertDialog.dismiss();
                    dismissPermissionPurposeOverlay();
                }

                @Override
                public void onOkClick(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    dismissPermissionPurposeOverlay();
                }

            });
        }

    }

    public void showPermissionPurposeOverlay(Activity activity, String title, String info) {
        // All view work is posted to the UI thread so this method can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes any earlier overlay first, so at most one is attached through
                // mPermissionOverlayRoot.
                dismissPermissionPurposeOverlay();

                int sideMargin = dp(activity, 16);
                int topMargin = dp(activity, 28);
                int padding = dp(activity, 16);
                int radius = dp(activity, 12);

                mPermissionOverlayRoot = new FrameLayout(activity);
                mPermissionOverlayRoot.setBackgroundColor(Color.TRANSPARENT);
                // Not clickable or focusable, so touches outside the card reach the views
                // underneath.
                mPermissionOverlayRoot.setClickable(false);
                mPermissionOverlayRoot.setFocusable(false);

                LinearLayout card = new LinearLayout(activity);
                card.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(Color.WHITE);
                bg.setCornerRadius(radius);
                card.setBackground(bg);
                card.setPadding(padding, padding, padding, padding);
                card.setElevation(dp(activity, 6));

                // Full width minus 16 dp on each side, as tall as its text, and pinned 28 dp below
                // the top of the content area.
                FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP);
                cardLp.leftMargin = sideMargin;
                cardLp.rightMargin = sideMargin;
                cardLp.topMargin = topMargin;
                mPermissionOverlayRoot.addView(card, cardLp);

                TextView tvTitle = new TextView(activity);
                tvTitle.setText(title);
                tvTitle.setTextColor(0xFF222222);
                tvTitle.setTextSize(16);
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                card.addView(tvTitle);

                TextView tvInfo = new TextView(activity);
                LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                infoLp.topMargin = dp(activity, 8);
                tvInfo.setLayoutParams(infoLp);
                tvInfo.setText(info);
                tvInfo.setTextColor(0xFF666666);
                tvInfo.setTextSize(14);
                tvInfo.setLineSpacing(dp(activity, 2), 1f);
                card.addView(tvInfo);

                // addContentView puts the overlay over the activity's existing content, not in
                // place of it.
                activity.addContentView(mPermissionOverlayRoot,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * Detaches the overlay from whatever parent holds it and clears the reference; repeated calls
     * with no overlay do nothing.
     */
    private void dismissPermissionPurposeOverlay() {
        if (mPermissionOverlayRoot != null) {
            ViewGroup parent = (ViewGroup) mPermissionOverlayRoot.getParent();
            if (parent != null) {
                parent.removeView(mPermissionOverlayRoot);
            }
            mPermissionOverlayRoot = null;
        }
    }

    /**
     * Converts dp to pixels with rounding; with density 2.75, dp(16) gives Math.round(44.0) = 44.
     */
    private int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private void readData(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences(file_permission, activity.MODE_PRIVATE);
        // A missing key yields 0, so a fresh install passes the cool-down check.
        mLastCheckTime = sp.getLong(data_last_check_time, 0);
        bIsReadData = true;
    }

    private void saveData(Activity activity){
        // Updates memory and preferences together, so the cool-down holds both for this instance
        // and after a restart; apply writes asynchronously.
        mLastCheckTime = System.currentTimeMillis();
        SharedPreferences sp = activity.getSharedPreferences(file_permission, activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(data_last_check_time, mLastCheckTime);
        edit.apply();
    }
}
