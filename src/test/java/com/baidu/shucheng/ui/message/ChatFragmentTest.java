/*
 * Runs the one-to-one chat screen of room 102 against the book service. open() signs in, opens the
 * room through MessageRooms and keeps the activity and its ChatFragment, and every test first
 * waits for the seeded message. texts() flattens the list into content|send_status; entries, so a
 * wait on endsWith checks the last message and its status. Tests also reach the service's store
 * directly, both to seed rows (an incoming message, a blacklist entry) and, through rows(), to
 * check what the service stored.
 */
package com.baidu.shucheng.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.message.fragment.ChatFragment;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.google.gson.JsonObject;
import com.baidu.shucheng91.util.OpenedScreens;
import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Both fields are set by open() and used by type() and the tests.
     */
    private FragmentActivity activity;
    private ChatFragment chat;

    private final OpenedScreens screens = new OpenedScreens();

    /** Closes the screens, so their listeners and timers stop before later tests. */
    @After
    public void closeAndSignOut() {
        screens.closeAll();
        AccountManager.setLoggedIn(false);
    }

    /** u1 chats with Night Owl (number 102). */
    private ListView open() {
        SignIn.bySmsCode(service, "13800000001");
        activity = MessageRooms.open(screens, 102, "Night Owl", 199);
        chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return activity.findViewById(R.id.listView);
    }

    /**
     * Keeps only MessageDetail items, so other adapter rows never reach texts().
     */
    private static List<MessageDetail> messages(ListView list) {
        List<MessageDetail> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageDetail) {
                messages.add((MessageDetail) item);
            }
        }
        return messages;
    }

    private static String texts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (MessageDetail m : messages(list)) {
            // For example, content Yes, twice. with status 1 gives Yes, twice.|1;.
            sb.append(m.getContent()).append('|').append(m.getSend_status()).append(';');
        }
        return sb.toString();
    }

    private void type(String text) {
        EditText input = activity.findViewById(R.id.input_message);
        input.setText(text);
        // Only a key-down Enter is sent, and in these tests that alone triggers either the send or
        // the empty-text toast.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private List<JsonObject> rows(String table, java.util.function.Predicate<JsonObject> test) {
        // Filters the service's stored rows of a table by the predicate, so tests can count what
        // arrived.
        return service.service().store().filter(table, test);
    }

    @Test
    public void messageIsSentAndTheOtherSideGetsItButAnEmptyOneIsRefused() {
        ListView list = open();
        BookServiceRule.await(() -> texts(list).contains("Have you read The Lantern Road?|1;"));

        // Whitespace alone is refused like an empty message.
        type("   ");
        assertEquals(activity.getString(R.string.message_can_not_be_empty), ShadowToast.getTextOfLatestToast());

        type("Yes, twice.");
        BookServiceRule.await(() -> texts(list).endsWith("Yes, twice.|1;"));
        // The sent message is checked as the copy stored for u2 in room 101, the other side of
        // this conversation.
        assertEquals(1, rows("messages", m -> "u2".equals(m.get("owner").getAsString())
                && "Yes, twice.".equals(m.get("content").getAsString()) && "101".equals(m.get("room").getAsString())).size());
    }

    @Test
    public void newMessagesArePolledAndAFailedOneIsSentAgain() {
        ListView list = open();
        BookServiceRule.await(() -> texts(list).contains("Have you read The Lantern Road?|1;"));

        JsonObject incoming = new JsonObject();
        incoming.addProperty("room", "102");
        incoming.addProperty("owner", "u1");
        incoming.addProperty("user_id", 102);
        incoming.addProperty("content", "Chapter two is the best.");
        incoming.addProperty("create_time", "2026-12-04 08:00:00");
        // Written straight into the store for owner u1 in room 102, so only a poll can bring it to
        // the screen.
        service.service().store().add("messages", incoming);
        // Builds a poll task and runs it at once on the test thread.
        chat.createPollTask().run();
        BookServiceRule.await(() -> texts(list).contains("Chapter two is the best.|1;"));

        JsonObject blocked = new JsonObject();
        blocked.addProperty("userId", "u2");
        blocked.addProperty("room", "101");
        // With this row in place the send is expected to fail and the message is listed with
        // status 3.
        service.service().store().add("message_blacklist", blocked);
        type("Are you there?");
        BookServiceRule.await(() -> texts(list).endsWith("Are you there?|3;"));

        // Changes the stored blacklist row in place so it no longer names room 101, and the resend
        // is expected to go through.
        blocked.addProperty("room", "none");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // A fresh view of the last entry, the failed message, gives the test its send_error
        // button.
        View failed = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A second of looper time passes before the retry tap.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        failed.findViewById(R.id.send_error).performClick();
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the resend dialog is confirmed, the same message must end the list with status 1.
        BookServiceRule.await(() -> texts(list).endsWith("Are you there?|1;"));
    }

    @Test
    public void otherPartyIsReportedAndBlacklisted() {
        ListView list = open();
        BookServiceRule.await(() -> texts(list).contains("Have you read The Lantern Road?|1;"));
        // right_view opens a PopupWindow of options, and the latest one is fetched from the
        // application's shadow.
        activity.findViewById(R.id.right_view).performClick();
        PopupWindow options = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        options.getContentView().findViewById(R.id.option_report).performClick();
        BookServiceRule.await(() -> "Reported".equals(ShadowToast.getTextOfLatestToast()));

        // A second passes on the main looper before the options are opened again for the blacklist
        // entry.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.right_view).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_add_black_list).performClick();
        BookServiceRule.await(() -> !rows("message_blacklist", r -> "u1".equals(r.get("userId").getAsString())
                && "102".equals(r.get("room").getAsString())).isEmpty());
        // The earlier report is checked last, once the blacklist row exists.
        assertTrue(rows("message_reports", r -> "u1".equals(r.get("userId").getAsString())).size() > 0);
    }

    @Test
    public void aPictureFromTheGalleryIsSentAndShown() throws Exception {
        ListView list = open();
        BookServiceRule.await(() -> texts(list).contains("Have you read The Lantern Road?|1;"));
        java.io.File picked = new java.io.File(activity.getCacheDir(), "garden.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            // Writes a 40 by 30 PNG into the cache directory for the pick result to point at.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.send_img).performClick();
        android.content.Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // Answers the pick request with RESULT_OK and the file's Uri.
        Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picked)));

        // the picture is uploaded, sent as a link to the book service's copy, and listed as sent
        BookServiceRule.await(() -> texts(list).matches(".*\\[img\\]http[^|]*/api/message/image\\?id=\\d+\\[/img\\]\\|1;$"));
        // Exactly one stored copy for u2 carries the image link, so the picture was sent once.
        assertEquals(1, rows("messages", m -> "u2".equals(m.get("owner").getAsString())
                && m.get("content").getAsString().contains("/api/message/image?id=")).size());
    }
}
