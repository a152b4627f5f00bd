package com.baidu.shucheng.ui.message;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.OpenedScreens;
import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelfareFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();
    /** The room opened last. */
    private FragmentActivity room;

    /** Closes the screens, so their listeners and timers stop before later tests. */
    @After
    public void closeAndSignOut() {
        screens.closeAll();
        AccountManager.setLoggedIn(false);
        MessageCenter.getInstance().unregister(center);
    }

    private ListView open() {
        room = MessageRooms.open(screens, 3, "Welfare", 0);
        return room.findViewById(R.id.listView);
    }

    /** What the screens hand the message center (each load's end: the sync's reload, a delete's reload). */
    private final List<Object> centerUpdates = new ArrayList<>();
    private final MessageCenter.MessageListener center = message -> centerUpdates.add(message.payload);

    @Test
    public void welfareMessagesShowUntilTheyExpireAndCanBeDeleted() {
        MessageCenter.getInstance().register(center);
        SignIn.bySmsCode(service, "13800000001");
        ListView list = open();
        BookServiceRule.await(() -> MessageRooms.texts(list).size() == 2 && centerUpdates.size() == 1);
        assertEquals("[Your weekly reading coupon is ready., Finish three chapters today for 20 coins.]",
                MessageRooms.texts(list).toString());

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Your weekly reading coupon is ready.", ((TextView) row.findViewById(R.id.message_content)).getText().toString());
        com.baidu.shucheng91.util.ClickThrottle.reset();
        row.findViewById(R.id.content_layout).performLongClick();
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the delete's end: the newest remaining message reaches the message center
        BookServiceRule.await(() -> MessageRooms.texts(list).size() == 1 && centerUpdates.size() == 2);
        assertEquals("[Finish three chapters today for 20 coins.]", MessageRooms.texts(list).toString());

        // the deletion is kept: the list opened again shows the remaining one only, also after its sync's reload
        ListView again = open();
        BookServiceRule.await(() -> centerUpdates.size() == 3);
        assertEquals("[Finish three chapters today for 20 coins.]", MessageRooms.texts(again).toString());
    }

    @Test
    public void withoutSignInNothingIsListed() {
        ListView list = open();
        com.baidu.shucheng91.BaseActivity screen = (com.baidu.shucheng91.BaseActivity) room;
        // the end of the load: the empty cache shows the waiting dialog, the server's answer hides it
        BookServiceRule.await(() -> !ShadowDialog.getShownDialogs().isEmpty() && !screen.isWaiting());
        assertEquals(0, MessageRooms.texts(list).size());
    }
}
