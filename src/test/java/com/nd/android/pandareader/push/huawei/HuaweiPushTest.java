/*
 * Sends a Huawei registration broadcast carrying a device_token to HuaweiPushMessageReceiver, with
 * its static enabled flag set first, and checks where the token is stored in PushPrefs.
 */
package com.nd.android.pandareader.push.huawei;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.nd.android.pandareader.push.PushPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushTest {

    @Test
    public void tokenIsSavedAsTheRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before sending, since the receiver reads this static flag when the broadcast
        // arrives.
        HuaweiPushMessageReceiver.enabled = true;
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("device_token", "hw-7"));
        // Delivery only happens when the main looper runs.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same token is written under two keys: the Huawei-specific one and the shared
        // KEY_REG_ID.
        assertEquals("hw-7", PushPrefs.getString(app, "huawei_push_app_id"));
        assertEquals("hw-7", PushPrefs.getString(app, PushPrefs.KEY_REG_ID));
    }
}
