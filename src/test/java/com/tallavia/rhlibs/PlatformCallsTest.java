/*
 * Calls RHPlatformHandler's static entry points in the started app and checks their effects
 * through Robolectric shadows. The checks cover the app's answers, the exit dialog and the started
 * intents for store, share and settings. They also cover toasts, the network check, copying the
 * screenshot into MediaStore and the screen-shape queries.
 */
package com.tallavia.rhlibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import cn.tallavia.fishlife.AppActivity;
import cn.tallavia.fishlife.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The game's platform calls on RHPlatformHandler, from the started app.
 */
public class PlatformCallsTest extends AppTestBase {

    private Intent nextStarted() {
        // Runs the looper so that posted activity starts happen first. Each call takes one started
        // intent off the shadow's queue and returns null when the queue is empty.
        runFor(Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void answersTheGamesQuestions() {
        int[] expected = {0, 0, 1, 1, 0, 0};
        // The index -1 checks that an index below zero returns 0 rather than throwing.
        int[] index = {0, 1, 2, 3, 4, -1};
        for (int i = 0; i < index.length; i++) {
            assertEquals("index " + index[i], expected[i], RHPlatformHandler.decodeInteger(index[i]));
        }
        // "any" stands for an arbitrary id: no game id is enabled.
        assertFalse(RHPlatformHandler.isGameEnable("any"));
        assertFalse(RHPlatformHandler.isShowSplashScene());
        assertFalse(RHPlatformHandler.isShowAboutBtn());
        assertTrue(RHPlatformHandler.isShowRateGameBtn());
        assertTrue(RHPlatformHandler.isShowMoreGameBtn());
        assertEquals("", RHPlatformHandler.getGameAgeStr());
        assertEquals("", RHPlatformHandler.getRegistrationNum());
        assertEquals("Number Merge", RHPlatformHandler.getGameTitleStr());
    }

    @Test
    public void exitDialogCancelKeepsTheGame() {
        RHPlatformHandler.showExitView();
        runFor(Duration.ofMillis(100));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        // The exit dialog uses the game title as its title and quit_msg as its message.
        assertEquals("Number Merge", shadow.getTitle().toString());
        assertEquals(activity.getString(cn.tallavia.fishlife.R.string.quit_msg), shadow.getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button only dismisses the dialog, so the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateAndMoreGamesOpenTheStore() {
        RHPlatformHandler.rateGame();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store details page of the app's own package.
        assertEquals(Uri.parse("market://details?id=cn.tallavia.fishlife"), rate.getData());
        RHPlatformHandler.showMoreGame();
        assertTrue(nextStarted().getData().toString().startsWith("https://play.google.com/store/apps/dev?id="));

        // From here on, starting an intent that no activity resolves throws in Robolectric. These
        // calls must therefore return without throwing and start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        RHPlatformHandler.rateGame();
        RHPlatformHandler.showMoreGame();
        assertNull(nextStarted());
        // With the About button turned off, showAbout neither starts an activity nor shows a
        // dialog.
        RHPlatformHandler.showAbout();
        assertNull(nextStarted());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void toastShowsTextAndIgnoresEmpty() {
        RHPlatformHandler.showToast(null);
        RHPlatformHandler.showToast("");
        runFor(Duration.ofMillis(100));
        // Null and empty text both show no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        RHPlatformHandler.showToast("hello");
        runFor(Duration.ofMillis(100));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void networkCountsWifiCellularAndEthernetOnly() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH};
        for (int transport : transports) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(transport);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            // Wi-Fi, cellular and Ethernet count as a network, but Bluetooth does not.
            assertEquals("transport " + transport, transport != NetworkCapabilities.TRANSPORT_BLUETOOTH,
                    RHPlatformHandler.isNetworkAvailable());
        }
        shadowOf(cm).setDefaultNetworkActive(false);
        // An inactive default network makes the check false, whatever the transport.
        assertFalse(RHPlatformHandler.isNetworkAvailable());

        RHPlatformHandler.gotoSetNetwork();
        // Opens the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void shareSendsPlainText() {
        RHPlatformHandler.simpleShareGame("Play Number Merge");
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Play Number Merge", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void screenshotIsCopiedIntoTheGallery() throws Exception {
        RHPlatformHandler.saveScreenShot();
        runFor(Duration.ofMillis(100));
        // With no PrtScreen.png in the files directory, the call only shows the missing-file
        // toast.
        assertEquals("截图文件不存在", ShadowToast.getTextOfLatestToast());

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The file is a few bytes with a PNG signature, enough for a byte-for-byte comparison
        // after the copy.
        Files.write(new File(activity.getFilesDir(), "PrtScreen.png").toPath(), png);
        RHPlatformHandler.saveScreenShot();
        runFor(Duration.ofMillis(100));

        ContentResolver resolver = activity.getContentResolver();
        ContentValues inserted = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        // The row is inserted as pending, so the gallery does not list it during the copy.
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Pictures/flyfish", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)));
            // The display name is a timestamp: year, month, day, hour, minute and second joined by
            // dashes, followed by .png.
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
                    .matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.png"));
            // The pending flag is cleared once the bytes are written.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Images.Media.IS_PENDING)));
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
            try (InputStream in = resolver.openInputStream(image)) {
                // The copied image must match the source file exactly.
                assertArrayEquals(png, in.readAllBytes());
            }
        }
        assertEquals("截图已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenShapeOfADefaultScreen() {
        assertFalse(RHPlatformHandler.isBangsScreen());
        // A default Robolectric screen has no cutout and is not tall enough for a banner.
        assertFalse(RHPlatformHandler.isCanHoldBanner());
    }

    @Test
    public void screenShapeDefaultsBeforeTheWindowAndBeforeInit() {
        // An activity that is only created, not yet resumed: the cutout check must still return
        // false.
        Robolectric.buildActivity(AppActivity.class).create();
        assertFalse(RHPlatformHandler.isBangsScreen());
        // After init with nulls, the banner-room check returns false instead of throwing.
        RHPlatformHandler.init(null, null);
        assertFalse(RHPlatformHandler.isCanHoldBanner());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void tallScreenCanHoldABanner() {
        // A 360 by 800 dp screen has room for a banner.
        assertTrue(RHPlatformHandler.isCanHoldBanner());
    }
}
