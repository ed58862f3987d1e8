/*
 * Checks one launch from start to finish: the manifest's application class, the window's cutout
 * mode, both ad formats reporting ready, exactly one app-open ad shown, and the title that
 * RHPlatformHandler reports.
 */
package cn.tallavia.fishlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.tallavia.rhlibs.RHPlatformHandler;

import org.junit.Test;

import java.time.Duration;

/**
 * The app starts from its manifest; the ads come up and the game's questions are answered.
 */
public class AppLaunchTest extends AppTestBase {

    @Test
    public void startsAdsAndAnswersTheGame() throws Exception {
        assertTrue(activity.getApplication() instanceof AppApplication);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue("interstitial and rewarded ads ready", runUntil(AppTestBase::adsReady));
        // More looper time lets any app-open show that is still pending happen before the count.
        runFor(Duration.ofSeconds(3));
        assertEquals(1, logCount("AdmobGMAHelper", "App-open ad showed"));
        assertEquals("Number Merge", RHPlatformHandler.getGameTitleStr());
    }
}
