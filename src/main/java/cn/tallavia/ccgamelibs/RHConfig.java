/*
 * Compile-time settings for the build: distribution channel names, screen direction, feature
 * toggles for the game's UI, and ad unit ids and banner placement.
 */
package cn.tallavia.ccgamelibs;

public class RHConfig {
    public static final String CHANNEL_GOOGLE = "google";
    public static final String CHANNEL_TEST = "test";
    public static final String CHANNEL_HUAWEI = "huawei";
    public static final String CHANNEL_OPPO = "oppo";
    public static final String CHANNEL_XIAOMI = "xiaomi";
    public static final String CHANNEL_VIVO = "vivo";
    public static final String CHANNEL_TENCENT = "tencent";

    public static final int SCREEN_PORTRAIT = 1;
    public static final int SCREEN_LANDSCAPE = 0;
    /**
     * Selects portrait, value 1.
     */
    public static final int SCREEN_DIRECTION = SCREEN_PORTRAIT;

    public static final String GAME_AGE_STR = "8+";
    public static final String APP_NAME = "萌宠泡泡龙";
    public static final boolean IS_SHOWBANNER = false;
    public static final boolean IS_SHOW_SPLASH_SCENE = false;
    public static final boolean IS_SHOW_ABOUT_BTN = false;
    public static final boolean IS_SHOW_RATE_BTN = true;
    public static final boolean IS_SHOW_MORE_GAME_BTN = true;

    public final static String UM_APPID = "";
    public final static String UM_CHANNEL = RHConfig.CHANNEL_GOOGLE;

    /**
     * AdmobHelper's one-argument constructor, which PlatformHandler.init uses, sets its ids from
     * its own literals rather than from these fields. Changing an id here alone does not change
     * what is loaded.
     */
    public static final String AD_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String AD_INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String AD_REWARD_ID = "YOUR_REWARD_AD_UNIT_ID";
    public static final String AD_BANNER_ID = "";
    public static final String AD_SPLASH_ID = "YOUR_SPLASH_AD_UNIT_ID";

    /**
     * The value 1 equals BANNER_BOTTOM_CENTER, the same position where initBannerAd anchors the
     * banner.
     */
    public static final int AD_BANNER_LOCATION = 1;

    public static final int BANNER_TOP_CENTER = 0;
    public static final int BANNER_BOTTOM_CENTER = 1;

    public static final boolean AD_IS_NEED_COOLTIME = true;
}
