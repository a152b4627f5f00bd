/*
 * Checks the shareweixin link through WXAPIFactory, whose installed flag the test sets and whose
 * last request it reads back. The link's query holds the title and the moments and friend
 * descriptions. With the app marked installed, the link opens a dialog listing share targets, and
 * clicking the first sends a SendMessageToWX request. Marked not installed, the link only shows a
 * toast. open builds a plain Activity as the host, and close clears the installed flag and tears
 * that host down.
 */
package com.nd.android.pandareader.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.widget.ListView;

import com.baidu.shucheng91.util.Views;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The older "shareweixin" link: a menu picks moments or a friend, the page goes to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareWeixinNdActionTest {

    private ActivityController<Activity> controller;

    @After
    public void close() {
        WXAPIFactory.setWXAppInstalled(false);
        // Both tests call open, so the controller is always set by the time close runs.
        controller.pause().stop().destroy();
    }

    private Activity open() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        return controller.get();
    }

    @Test
    public void momentsItemSendsThePageWithTitleAndTimelineText() {
        Activity activity = open();
        WXAPIFactory.setWXAppInstalled(true);
        // The title is encoded twice and the description carries %2B, so the link's handler must
        // decode both. "Read%2Bit" becomes "Read+it" and then "Read it", which is the description
        // asserted below.
        String link = "ndaction:shareweixin(http://127.0.0.1/share?title=" + Uri.encode(Uri.encode("Lantern Road"))
                + "&description_timeline=Read%2Bit&description_friend=For%2Byou&url="
                + Uri.encode("http://127.0.0.1/book/1001") + ")";
        NdActionDispatcher.dispatch(activity, link, "", null, null);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Views.find returns a ListView from the dialog's view tree, and its first item must be
        // the moments entry.
        ListView items = Views.find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals("Share to Moments", items.getAdapter().getItem(0));
        // performItemClick at position 0 picks the moments target without touching any row view.
        items.performItemClick(null, 0, 0);

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        // WXSceneTimeline confirms the moments scene was chosen, and the moments description, not
        // the friend one, became the message text.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Lantern Road", req.message.title);
        assertEquals("Read it", req.message.description);
    }

    @Test
    public void withoutWeChatTheLinkOnlyTellsSo() {
        Activity activity = open();
        WXAPIFactory.setWXAppInstalled(false);
        NdActionDispatcher.dispatch(activity, "ndaction:shareweixin(http://127.0.0.1/share?title=x)", "", null, null);
        ShadowLooper.idleMainLooper();
        assertEquals("WeChat is not installed, or cannot take shares", ShadowToast.getTextOfLatestToast());
    }
}
