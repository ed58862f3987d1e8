/*
 * Exercises RHPermissionManager against the started activity. The tests cover its explanation
 * panel, which the activity's shadow reads through ShadowAlertDialog, and the permission request
 * made by the panel's button, which the shadow records. They also cover the cooldown that a
 * request or a forbid starts and the purpose overlay added over the content view. Tests move the
 * clock two days ahead to get past the cooldown.
 */
package com.tallavia.rhlibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallavia.fishlife.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The permission explanation panel, the request behind it, and the overlay.
 */
public class PermissionJobsTest extends AppTestBase {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private RHPermissionManager manager;

    @Before
    public void deviceClock() {
        // A device's clock shows today's date; Robolectric's starts in 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // AppTestBase clears the manager's instance field after each test, so every test gets a
        // new one.
        manager = RHPermissionManager.getInstance();
    }

    private AlertDialog panel() {
        // Runs the looper so that posted panel work finishes. The result is the latest dialog, or
        // null if none was built since the last reset.
        runFor(Duration.ofMillis(100));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void panelButtonRequestsTheFirstMissingPermission() throws Exception {
        assertTrue(manager.isNeedRequestPermission(activity, PHONE, CAMERA));
        manager.checkAndRequestPermission(activity, true, PHONE, CAMERA);
        AlertDialog dialog = panel();
        assertEquals("电话权限使用说明", text(dialog, R.id.tv_title));
        assertTrue(text(dialog, R.id.tv_msg).startsWith("用于读取设备硬件信息"));
        assertEquals("知道了", text(dialog, R.id.tv_cancel));

        // The button showing btnText calls onCancelClick. That call dismisses the panel and
        // requests only PHONE, the first missing permission, even though CAMERA is also missing.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{PHONE}, lastRequest().requestedPermissions);
        assertEquals(RHPermissionManager.REQUEST_CODE, lastRequest().requestCode);
        // The request means something only for a permission that the manifest declares, so this
        // checks that PHONE is among them.
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(PHONE));

        // After this reset, panel() returns null unless a new dialog is built.
        ShadowAlertDialog.reset();
        // The request left both permissions ungranted, so this false comes from the cooldown the
        // request started.
        assertFalse(manager.isNeedRequestPermission(activity, PHONE, CAMERA));
        manager.checkAndRequestPermission(activity, true, PHONE, CAMERA);
        assertNull(panel());
    }

    @Test
    public void closeMarkClosesWithoutARequestOrCooldown() {
        manager.checkAndRequestPermission(activity, true, CAMERA);
        AlertDialog dialog = panel();
        // CAMERA gets the general title, unlike the PHONE-specific panel above.
        assertEquals("权限申请说明", text(dialog, R.id.tv_title));
        assertTrue(text(dialog, R.id.tv_msg).startsWith("游戏中部分功能需要使用"));
        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(lastRequest());
        // CAMERA is still needed afterwards, so closing the panel started no cooldown.
        assertTrue(manager.isNeedRequestPermission(activity, CAMERA));
    }

    @Test
    public void generalPanelAsksForEveryMissingPermissionNotGrantedOrForbidden() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager.forbidRequestPermission(activity, CAMERA);
        // Forbidding CAMERA also stops asks for PHONE until the clock moves on.
        assertFalse(manager.isNeedRequestPermission(activity, PHONE));
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + Duration.ofDays(2).toMillis());

        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, CAMERA, PHONE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With false, every remaining permission is asked for at once, where true asked only for
        // the first. The request keeps the given order and drops the granted location permission
        // and the forbidden CAMERA.
        manager.checkAndRequestPermission(activity, false, asked);
        AlertDialog dialog = panel();
        assertEquals("权限申请说明", text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertArrayEquals(new String[]{PHONE, Manifest.permission.READ_EXTERNAL_STORAGE}, lastRequest().requestedPermissions);
    }

    @Test
    public void nothingLeftToAskShowsNoPanel() {
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        manager.forbidRequestPermission(activity, CAMERA);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + Duration.ofDays(2).toMillis());
        // With no permissions given, nothing is needed.
        assertFalse(manager.isNeedRequestPermission(activity));
        assertFalse(manager.isNeedRequestPermission(activity, PHONE, CAMERA));
        manager.checkAndRequestPermission(activity, true, PHONE, CAMERA);
        assertNull(panel());
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private String overlayTitle() {
        // The overlay is the last child of the content view. Its first child is a LinearLayout
        // whose first child holds the title.
        ViewGroup overlay = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        return ((TextView) ((LinearLayout) overlay.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void overlayShowsOverTheContentUntilThePanelCloses() {
        manager.showPermissionPurposeOverlay(activity, "First", "why");
        runFor(Duration.ofMillis(100));
        assertEquals(2, content().getChildCount());
        assertEquals("First", overlayTitle());
        manager.showPermissionPurposeOverlay(activity, "Second", "why");
        runFor(Duration.ofMillis(100));
        // A second overlay replaces the first rather than stacking, so the content view still has
        // two children.
        assertEquals(2, content().getChildCount());
        assertEquals("Second", overlayTitle());

        manager.checkAndRequestPermission(activity, true, PHONE);
        // Closing this panel with the close mark also removes the overlay.
        panel().findViewById(R.id.tv_close).performClick();
        assertEquals(1, content().getChildCount());
    }
}
