/*
 * Drives readuserdo links against a local book service, where readuserdo_type picks the action.
 * Types 9 and 10 open the chapter list and the batch list, 17 sends a gift and 16 turns on
 * auto-pay. Purchase state lives in the app's book_status database. The tests write that database
 * directly and clear book 1001 from it after each test, along with the buy-enabled flag. The gift
 * and auto-pay tests also change the sign-in state or the device id, and they read the service's
 * answer from the latest toast.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.common.db.BookStatusDao;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaduserdoNdActionTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Builds a readuserdo link for book 1001. The type goes in as readuserdo_type and the target
     * address is encoded into readuserdo_url. The more argument is appended raw, so callers must
     * pass it already encoded and starting with &.
     */
    private String link(String type, String userDoUrl, String more) {
        return "ndaction:readuserdo(" + service.url("/api/book?bookid=1001&siteid=0&name=The%20Lantern%20Road&readuserdo_type=" + type
                + "&readuserdo_url=" + Uri.encode(userDoUrl) + more) + ")";
    }

    @Test
    public void chapterLinksOpenTheChapterListWithPricesAndBatchListsThePricedOnes() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        NdActionDispatcher.dispatch(activity, link("9", service.url("/api/chapters?bookid=1001"), ""), "", null, null);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ROChapterActivity.class.getName(), intent.getComponent().getClassName());
        ListView chapters = list(Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get());
        // Waits for the three chapters to load; because the book is not bought, the third row
        // carries its price of 2 coins.
        BookServiceRule.await(() -> chapters.getCount() == 3);
        assertEquals("Chapter 3: The Gate (2 coins)", chapters.getItemAtPosition(2));

        NdActionDispatcher.dispatch(activity, link("10", service.url("/api/chapters?bookid=1001"), ""), "", null, null);
        intent = Shadows.shadowOf(activity).getNextStartedActivity();
        // Type 10 opens the batch list instead, which holds one of the same three chapters.
        assertEquals(TROChapterActivity.class.getName(), intent.getComponent().getClassName());
        ListView batch = list(Robolectric.buildActivity(TROChapterActivity.class, intent).setup().get());
        BookServiceRule.await(() -> batch.getCount() == 1);
    }

    private static ListView list(Activity screen) {
        // The chapter screens put their list as the first child of the content view.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void forgetTheBoughtBook() {
        SQLiteDatabase db = bookStatusDb();
        db.execSQL("DELETE FROM book_status WHERE bookid = ?", new Object[] {"1001"});
        db.close();
        DisplayUtil.setBuyEnabled(true);
    }

    /** The app's purchase-state database, made by BookStatusDao as the app makes it. */
    private static SQLiteDatabase bookStatusDb() {
        BookStatusDao dao = new BookStatusDao();
        dao.setContext(RuntimeEnvironment.getApplication());
        // Reading one status makes the DAO create the database and its table; the DAO is closed
        // before the file is opened directly.
        dao.getStatus("1001");
        dao.close();
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("book_status.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void aBookBoughtWholeOpensItsChapterListWithoutPrices() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        SQLiteDatabase db = bookStatusDb();
        // Status 1 marks the book as bought whole, so the list below shows chapter titles without
        // prices.
        db.execSQL("INSERT OR REPLACE INTO book_status (bookid, status) VALUES (?, 1)", new Object[] {"1001"});
        db.close();

        NdActionDispatcher.dispatch(activity, link("9", service.url("/api/chapters?bookid=1001"), ""), "", null, null);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        ListView chapters = list(Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get());
        BookServiceRule.await(() -> chapters.getCount() == 3);
        assertEquals("Chapter 3: The Gate", chapters.getItemAtPosition(2));
    }

    @Test
    public void giftLinkSendsTheGiftWithoutSigningInAndTellsTheAnswer() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        AccountManager.setLoggedIn(false);
        String gift = link("17", service.url("/userdo/gift?bookid=1001"), "");
        NdActionDispatcher.dispatch(activity, gift, "", null, null);
        // The sending toast appears at once, before the service answers.
        assertEquals(activity.getString(R.string.readuserdo_gift_sending), ShadowToast.getTextOfLatestToast());
        // With no device id set, the service answers with this text.
        BookServiceRule.await(() -> "The gift needs the device's id.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Once the device has an id, the same link gets the gift through, still without signing
        // in.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-31");
        NdActionDispatcher.dispatch(activity, gift, "", null, null);
        BookServiceRule.await(() -> "Your gift for The Lantern Road is on its way to Mara Quill."
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void autoPayLinkNeedsASignedInUserAndTurnsAutoPayOn() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        // auto_action_url is passed encoded so its & does not split the outer query.
        String autoPay = link("16", service.url("/userdo/autopay?bookid=1001"), "&auto_action_url=" + Uri.encode("&auto=1"));
        AccountManager.setLoggedIn(false);
        NdActionDispatcher.dispatch(activity, autoPay, "", null, null);
        // A guest is sent to the login screen instead.
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity",
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SignIn.bySmsCode(service, "13800000001");
        NdActionDispatcher.dispatch(activity, autoPay, "", null, null);
        BookServiceRule.await(() -> "Auto-pay is on for The Lantern Road.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Signs out again so later tests start as a guest.
        AccountManager.setLoggedIn(false);
    }
}
