package cn.tallavia.fishlife;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tallavia.rhlibs.AdmobGMAHelper;
import com.tallavia.rhlibs.RHPermissionManager;
import com.tallavia.rhnative.ShadowRHPlatformHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does: Robolectric builds AppApplication from the manifest, then
 * AppActivity is created, started and resumed. After each test the app's statics go back to a
 * new process's, so that no test depends on the ones before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        ShadowRHPlatformHandler.lastInterstitialAdReady = null;
        ShadowRHPlatformHandler.lastRewardAdReady = null;
        ShadowRHPlatformHandler.lastRewardAdHandle = null;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void endProcess() throws Exception {
        // Lets a still running SDK initialization thread finish before its flags are cleared.
        Thread.sleep(20);
        for (String name : new String[]{"sInstance", "sCurrentActivity"}) {
            setStatic(AdmobGMAHelper.class, name, null);
        }
        for (String name : new String[]{"sInitialized", "sInitializing", "sLifecycleRegistered", "sChangingConfiguration"}) {
            setStatic(AdmobGMAHelper.class, name, false);
        }
        setStatic(AdmobGMAHelper.class, "sStartedActivityCount", 0);
        setStatic(RHPermissionManager.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, half a second of its time at a go, until the condition holds or 30 s
     * of its time have passed; gives the SDK's own thread real time to finish between steps.
     */
    protected static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return condition.getAsBoolean();
    }

    protected static void runFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static long logCount(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    protected static boolean adsReady() {
        return Boolean.TRUE.equals(ShadowRHPlatformHandler.lastInterstitialAdReady)
                && Boolean.TRUE.equals(ShadowRHPlatformHandler.lastRewardAdReady);
    }
}
