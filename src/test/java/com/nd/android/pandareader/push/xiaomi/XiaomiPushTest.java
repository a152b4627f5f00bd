/*
 * Feeds MiPush SDK message objects to XiaomiPushMessageReceiver through broadcasts. A received
 * message with an aps_args extra starts the dispatch screen with the extras as JSON. A register
 * command with result code 0 stores the id and marks xiaomi as the push service, while another
 * code stores nothing. With the static enable flag off, a message starts nothing. deliver puts the
 * object under the key the receiver reads and idles the main looper.
 */
package com.nd.android.pandareader.push.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.nd.android.pandareader.push.PushPrefs;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class XiaomiPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(String action, String key, java.io.Serializable message) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(key, message));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void clickedNotificationOpensItsTargetAndRegistrationIsSaved() throws Exception {
        XiaomiPushMessageReceiver.enable = true;
        MiPushMessage message = new MiPushMessage();
        // The extras map is turned into the push_custom_content JSON, so aps_args comes back as a
        // field of that object.
        message.setExtra(Collections.singletonMap("aps_args", "ndaction:readbyte(x)"));
        deliver("com.xiaomi.mipush.RECEIVE_MESSAGE", "key_message", message);

        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.push.PushDispatchActivity", open.getComponent().getClassName());
        assertEquals("ndaction:readbyte(x)",
                new JSONObject(open.getStringExtra("push_custom_content")).getString("aps_args"));

        deliver("com.xiaomi.mipush.COMMAND_RESULT", "key_command",
                new MiPushCommandMessage("register", Collections.singletonList("mi-42"), 0L));
        assertEquals("mi-42", PushPrefs.getString(app, "xiaomi_push_reg_id"));
        assertEquals("xiaomi", PushPrefs.getString(app, PushPrefs.KEY_SERVICE));
    }

    @Test
    public void failedRegistrationAndSwitchedOffReceiverStoreAndOpenNothing() {
        XiaomiPushMessageReceiver.enable = true;
        deliver("com.xiaomi.mipush.COMMAND_RESULT", "key_command",
                new MiPushCommandMessage("register", Collections.singletonList("mi-42"), 70000001L));
        assertNull(PushPrefs.getString(app, "xiaomi_push_reg_id"));

        XiaomiPushMessageReceiver.enable = false;
        // With the receiver switched off, even a message gets no activity started, so the next
        // started activity is null.
        deliver("com.xiaomi.mipush.RECEIVE_MESSAGE", "key_message", new MiPushMessage());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
