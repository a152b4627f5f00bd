/*
 * Tests PermissionUtils's request flow and PermissionDialog's rationale dialog. requestStorage
 * asks for the storage permissions with no screen given and finds the PermissionActivity started
 * on the application. It builds that activity, grants the permissions in the shadow application if
 * asked, and feeds the request's result back. The callback field collects the granted and denied
 * lists, which the tests then compare. The dialog test launches the app's start screen and checks
 * the rationale title and the negative button.
 */
package com.baidu.shucheng.util.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * Filled by callback; JUnit makes a fresh instance for each test, so both lists start empty.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    private final PermissionUtils.PermissionCallback callback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onGranted(List<String> grantedPermissions) {
            granted.addAll(grantedPermissions);
        }

        @Override
        public void onDenied(List<String> deniedPermissions, boolean remember) {
            denied.addAll(deniedPermissions);
        }
    };

    /** Requests storage without a screen: PermissionActivity asks the system, which answers. */
    private void requestStorage(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        // With no activity given, PermissionUtils starts PermissionActivity from the application,
        // so the intent is read from the application's shadow.
        PermissionUtils.forPermissions(PermissionUtils.STORAGE_PERMISSIONS).setCallback(callback).requestPermissions();

        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // The activity must ask for exactly the storage permissions, in the same order.
        assertEquals(Arrays.asList(PermissionUtils.STORAGE_PERMISSIONS), Arrays.asList(request.requestedPermissions));
        if (grant) {
            // Only this grant decides the outcome: the result array passed next holds zeros in
            // both cases, so a refusal must come from the actual permission state.
            Shadows.shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        // PermissionActivity finishes itself once it has handed on the result.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStorageReachesTheCallback() {
        requestStorage(true);

        assertEquals(Arrays.asList(PermissionUtils.STORAGE_PERMISSIONS), granted);
        assertTrue(denied.isEmpty());
        // After the grant, hasPermissions also reports the storage permissions as held.
        assertTrue(PermissionUtils.hasPermissions(PermissionUtils.STORAGE_PERMISSIONS));
    }

    @Test
    public void refusedStorageIsReportedDenied() {
        requestStorage(false);

        assertTrue(granted.isEmpty());
        assertEquals(Arrays.asList(PermissionUtils.STORAGE_PERMISSIONS), denied);
    }

    @Test
    public void undeclaredPermissionIsNotAskedFor() {
        // CAMERA is not asked for: no PermissionActivity starts and nothing reaches onGranted.
        PermissionUtils.forPermissions(Manifest.permission.CAMERA).setCallback(callback).requestPermissions();

        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(granted.isEmpty());
    }

    @Test
    public void dialogExplainsAndItsNoButtonReachesTheCaller() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        boolean[] cancelled = new boolean[1];

        // The listener passed last is the one the negative button runs; pressing it must leave the
        // main screen open.
        AlertDialogBuilder dialog = PermissionDialog.showPermissionDialog(Arrays.asList(PermissionUtils.STORAGE_PERMISSIONS),
                main, PermissionUtils.getRationaleMessages(), (d, which) -> cancelled[0] = true);

        TextView title = dialog.findViewById(R.id.rationale_title);
        // The title shows the first rationale message.
        assertEquals(PermissionUtils.getRationaleMessages().get(0), title.getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(cancelled[0]);
        assertFalse(main.isFinishing());
    }
}
