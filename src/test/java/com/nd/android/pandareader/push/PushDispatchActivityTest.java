/*
 * Follows a push click from broadcast to screen. A broadcast to PushDispatchReceiver with a JSON
 * payload makes the app start PushDispatchActivity. That screen routes the aps_args target and
 * finishes at once. The click helper returns whatever the dispatch screen started, so each test
 * checks only where a target lands. service.url builds the addresses that the targets point at.
 */
package com.nd.android.pandareader.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.filebrowser.FileBrowserActivity;
import com.baidu.shucheng91.push.PushDispatchActivity;
import com.baidu.shucheng91.zone.StyleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class PushDispatchActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A clicked push notice with that target, as the PUSH_PD receiver opens it. */
    private Intent click(String target) {
        // push_type 1 plus an aps_args field carries the target; a null target sends the empty
        // object "{}", so the dispatch has nothing to open.
        app.sendBroadcast(new Intent(PushDispatchReceiver.ACTION).setPackage(app.getPackageName()).putExtra("push_type", 1)
                .putExtra("push_custom_content", target == null ? "{}" : "{\"aps_args\":\"" + target + "\"}"));
        // Broadcast delivery happens on the main looper, so it is idled before the receiver's
        // started activity is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dispatch = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PushDispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PushDispatchActivity.class, dispatch).setup().get();
        // The dispatch screen finishes right after routing, whether or not it started anything.
        assertTrue(activity.isFinishing());
        // Null when the dispatch started no activity, which the no-target test relies on.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void targetOpensByItsKind() {
        // A readbyte action goes to the style screen, which keeps the whole action string as its
        // url extra.
        Intent page = click("ndaction:readbyte(" + service.url("/api/style/page?act=1") + ")");
        assertEquals(StyleActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("ndaction:readbyte("));

        assertEquals(FileBrowserActivity.class.getName(), click("ndaction:locallib()").getComponent().getClassName());

        // A plain web address goes to the web view screen; the check uses startsWith, so extra
        // text after the address still passes.
        Intent web = click(service.url("/web/help"));
        assertEquals(CommWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(service.url("/web/help")));
    }

    @Test
    public void noticeWithoutTargetOpensNothing() {
        assertNull(click(null));
    }
}
