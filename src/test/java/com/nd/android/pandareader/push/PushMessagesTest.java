/*
 * Exercises the push receivers through broadcasts. A Baidu push message becomes a notification
 * whose tap intent carries the custom content, and a notification click starts the dispatch
 * screen. An empty message shows nothing. PushManager.start registers and creates two notification
 * channels, and a pushed program notice yields one notification that opens an install dialog. send
 * limits each broadcast to the app package and idles the looper, so the receivers have run before
 * the asserts.
 */
package com.nd.android.pandareader.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng91.common.PushAppDialogActivity;
import com.baidu.shucheng91.push.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void baiduMessageIsShownAndItsClickOpensTheDispatchScreen() {
        send(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "New chapter")
                .putExtra("custom_content", "{\"aps_args\":\"ndaction:readbook(1001)\"}"));
        // get(0) needs at least one posted notification; with none the list is empty and get
        // throws.
        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New chapter", Shadows.shadowOf(shown).getContentText());
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent onTap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        // The custom_content extra is passed on unchanged under the push_custom_content key.
        assertEquals("{\"aps_args\":\"ndaction:readbook(1001)\"}", onTap.getStringExtra("push_custom_content"));

        // A click action carries no message text, and the receiver starts the dispatch screen
        // itself rather than posting a notification.
        send(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                .putExtra("custom_content", "{\"aps_args\":\"http://example.org\"}"));
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.push.PushDispatchActivity", open.getComponent().getClassName());
        assertEquals("{\"aps_args\":\"http://example.org\"}", open.getStringExtra("push_custom_content"));
    }

    @Test
    public void emptyMessageShowsNothing() {
        // An empty message_string with no custom_content must post no notification at all.
        send(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", ""));
        assertEquals(0, Shadows.shadowOf(notifications).size());
    }

    @Test
    public void jpushRegistersOnStartWithItsChannelsAndAddsItsIdToRequests() {
        // Before registration no id is stored, so the extra parameters are null rather than an
        // empty string.
        assertNull(new com.nd.android.pandareader.push.jiguang.JiguangPush().getExtraParams(app));
        PushManager.start();
        // await polls until the registration id is saved in PushPrefs, so the channel and
        // parameter checks run after registration.
        BookServiceRule.await(() -> PushPrefs.getString(app, "jiguang_push_reg_id") != null);
        assertNotNull(notifications.getNotificationChannel("panda_high"));
        assertNotNull(notifications.getNotificationChannel("panda_low"));
        // With an id stored, the extra becomes "&jpush_id=" followed by that id, a fragment ready
        // to append to a request query.
        assertEquals("&jpush_id=" + PushPrefs.getString(app, "jiguang_push_reg_id"),
                new com.nd.android.pandareader.push.jiguang.JiguangPush().getExtraParams(app));
    }

    @Test
    public void pushedProgramNoticeOpensItsDownload() {
        // Two notices go out, with flag 0 and flag 1; the count below expects only one
        // notification from the pair.
        send(new Intent("com.nd.android.pandareader.action.PUSH_APP_NOTIFICATION").putExtra("push_notification_flag", 0));
        send(new Intent("com.nd.android.pandareader.action.PUSH_APP_NOTIFICATION").putExtra("push_notification_flag", 1));
        // await polls until a notification is posted before the count is checked.
        BookServiceRule.await(() -> Shadows.shadowOf(notifications).size() > 0);
        assertEquals(1, Shadows.shadowOf(notifications).size());
        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Pocket Dictionary", Shadows.shadowOf(shown).getContentTitle());
        Intent onTap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushAppDialogActivity.class.getName(), onTap.getComponent().getClassName());
        // The tap opens the dialog activity with an installsoft action whose url extra names the
        // download address.
        assertTrue(onTap.getStringExtra("url").startsWith("ndaction:installsoft(app,software_url="));
    }
}
