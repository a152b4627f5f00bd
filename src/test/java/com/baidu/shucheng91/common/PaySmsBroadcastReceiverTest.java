/*
 * Checks the receiver that handles the result of sending a pay SMS. A sent message is passed on as
 * the local SMS-send action, and a failed one shows the send-failed toast instead. The helper
 * registers a local listener that records each action it gets. It then sends an ordered broadcast
 * straight to the receiver class with the given initial result code, and runs the main looper.
 */
package com.baidu.shucheng91.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySmsBroadcastReceiverTest {

    private final List<String> dispatched = new ArrayList<>();

    private void sendResult(int resultCode) {
        Application app = RuntimeEnvironment.getApplication();
        // A new listener is registered on each call; each test calls once, so the list holds only
        // that call's actions.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatched.add(intent.getAction());
            }
        }, new IntentFilter("com.baidu.shucheng91.actionSmsSend"));
        // the SMS manager answers the sent-PendingIntent with the result code of the sending
        Intent sent = new Intent().setClass(app, PaySmsBroadcastReceiver.class);
        // The result code is passed as the ordered broadcast's initial code, which is where the
        // receiver finds the sending outcome.
        app.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        // Local broadcasts are delivered on the main looper, so it is idled before the test checks
        // what arrived.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sentMessageDispatchesTheSmsSendAction() {
        sendResult(Activity.RESULT_OK);

        assertEquals(1, dispatched.size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedMessageShowsAToast() {
        // RESULT_FIRST_USER is a code other than RESULT_OK, so this send must count as failed.
        sendResult(Activity.RESULT_FIRST_USER);

        assertEquals(0, dispatched.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sms_sendfail), ShadowToast.getTextOfLatestToast());
    }
}
