package com.baidu.shucheng.ui.message;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelfareFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> track(
            org.robolectric.android.controller.ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** The room's screen as the message center opens it. */
    private FragmentActivity openRoom(int room, String title, int templateType) {
        android.app.Activity host = track(Robolectric.buildActivity(android.app.Activity.class).setup()).get();
        MessageDetailActivity.start(host, room, title, templateType);
        return track(Robolectric.buildActivity(MessageDetailActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup()).get();
    }

    /** Closes the screens, so their listeners and timers stop before later tests. */
    @After
    public void closeAndSignOut() {
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        AccountManager.setLoggedIn(false);
        MessageCenter.getInstance().unregister(center);
    }

    private ListView open() {
        FragmentActivity activity = openRoom(3, "Welfare", 0);
        return activity.findViewById(R.id.listView);
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageDetail) {
                texts.add(((MessageDetail) item).getContent());
            }
        }
        return texts;
    }

    /** What the screens hand the message center (each load's end: the sync's reload, a delete's reload). */
    private final List<Object> centerUpdates = new ArrayList<>();
    private final MessageCenter.MessageListener center = message -> centerUpdates.add(message.payload);

    @Test
    public void welfareMessagesShowUntilTheyExpireAndCanBeDeleted() {
        MessageCenter.getInstance().register(center);
        SignIn.bySmsCode(service, "13800000001");
        ListView list = open();
        BookServiceRule.await(() -> texts(list).size() == 2 && centerUpdates.size() == 1);
        assertEquals("[Your weekly reading coupon is ready., Finish three chapters today for 20 coins.]",
                texts(list).toString());

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Your weekly reading coupon is ready.", ((TextView) row.findViewById(R.id.message_content)).getText().toString());
        com.baidu.shucheng91.util.ClickThrottle.reset();
        row.findViewById(R.id.content_layout).performLongClick();
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the delete's end: the newest remaining message reaches the message center
        BookServiceRule.await(() -> texts(list).size() == 1 && centerUpdates.size() == 2);
        assertEquals("[Finish three chapters today for 20 coins.]", texts(list).toString());

        // the deletion is kept: the list opened again shows the remaining one only, also after its sync's reload
        ListView again = open();
        BookServiceRule.await(() -> centerUpdates.size() == 3);
        assertEquals("[Finish three chapters today for 20 coins.]", texts(again).toString());
    }

    @Test
    public void withoutSignInNothingIsListed() {
        ListView list = open();
        com.baidu.shucheng91.BaseActivity screen = (com.baidu.shucheng91.BaseActivity) opened.get(opened.size() - 1).get();
        // the end of the load: the empty cache shows the waiting dialog, the server's answer hides it
        BookServiceRule.await(() -> !ShadowDialog.getShownDialogs().isEmpty() && !screen.isWaiting());
        assertEquals(0, texts(list).size());
    }
}
