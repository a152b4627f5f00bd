/*
 * Checks ConfirmDialogHelper.confirm. On Wi-Fi the listener runs at once with no dialog. On mobile
 * an alert dialog asks first, and once the user accepts, later calls skip the dialog because of
 * the static suppressed flag. That flag is reset by reflection at the start, since it outlives a
 * single test.
 */
package com.baidu.shucheng.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogHelperTest {

    /**
     * The connectivity shadow is given a connected active network of the given type, which is what
     * confirm decides on.
     */
    private static void network(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void offWifiTheUserAgreesOnceOnWifiNobodyIsAsked() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        // The agreement lasts for the process: forget an earlier test's.
        Field suppressed = ConfirmDialogHelper.class.getDeclaredField("suppressed");
        suppressed.setAccessible(true);
        // setBoolean takes null as its target because suppressed is a static field.
        suppressed.setBoolean(null, false);
        int[] confirmed = new int[1];
        DialogInterface.OnClickListener listener = (dialog, which) -> confirmed[0]++;

        network(activity, ConnectivityManager.TYPE_WIFI);
        ConfirmDialogHelper.confirm(activity, listener);
        assertEquals(1, confirmed[0]);
        // The latest dialog may be another kind or none; either way it is not an
        // AlertDialogBuilder.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialogBuilder);

        network(activity, ConnectivityManager.TYPE_MOBILE);
        ConfirmDialogHelper.confirm(activity, listener);
        AlertDialogBuilder dialog = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The listener has not run while the dialog waits for an answer.
        assertEquals(1, confirmed[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, confirmed[0]);
        // After the acceptance, a third call on mobile runs the listener directly, so the count
        // reaches 3.
        ConfirmDialogHelper.confirm(activity, listener);
        assertEquals(3, confirmed[0]);
    }
}
