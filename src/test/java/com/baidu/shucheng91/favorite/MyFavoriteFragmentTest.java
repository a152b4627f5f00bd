/*
 * Exercises the favourites tab of the cloud screen against an in-process book service whose store
 * the tests seed and inspect. The tests sign in by putting a session record in the store and
 * saving a matching login locally. They then wait for the tab to load asynchronously, and drive it
 * with taps, long presses and dialog buttons. ClickThrottle would swallow quick repeat taps, so
 * before each tap the clock is moved on a second and the throttle reset. Teardown closes the
 * tracked screens and removes the shelf entries, files and static path map that the tests leave
 * behind.
 */
package com.baidu.shucheng91.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.baidu.netprotocol.FavoriteBean;
import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.cloud.CloudActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.OpenedScreens;
import com.google.gson.JsonObject;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteFragmentTest {

    /**
     * In-process book service; the tests write sessions into its store and read favourites and
     * autopay rows back from it.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Clears throttle state left by earlier tests, so the first tap of a test is not dropped.
     */
    @Before
    public void forgetEarlierTaps() {
        ClickThrottle.reset();
    }

    /**
     * Tracks the built CloudActivity and upload screens so closeAll can shut them down.
     */
    private final OpenedScreens screens = new OpenedScreens();

    /** The pages' shelf receivers would hear later tests. */
    @After
    public void removeTheShelfEntry() {
        screens.closeAll();
        // The books folder outlives the test: later tests list it.
        for (String name : new String[] {"The Lantern Road.ndl", "Winter Garden.ndl", "Unknown.ndl"}) {
            java.io.File entry = new java.io.File(StorageUtils.getBooksDir(), name);
            // Covers the shelf books both tests create: the one added from the favourites list and
            // the two seeded for upload.
            BookShelfDao.removeRecord(entry.getAbsolutePath());
            entry.delete();
        }
        // bookPaths is static, so without this the ids added here would carry into later tests.
        MyFavoriteFragment.bookPaths.clear();
    }

    /**
     * Finds the favourites tab among the activity's fragments and fails the test if it is absent.
     */
    private static MyFavoriteFragment favorites(CloudActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFavoriteFragment) {
                return (MyFavoriteFragment) f;
            }
        }
        throw new AssertionError("no favourites tab");
    }

    /**
     * Only FavoriteBean.Favorite items are named; any other adapter items are skipped, so the list
     * size counts favourites only.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FavoriteBean.Favorite) {
                names.add(((FavoriteBean.Favorite) item).getBookname());
            }
        }
        return names;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Moving the clock on a second and resetting ClickThrottle lets consecutive taps all get
     * through.
     */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        view.performClick();
    }

    @Test
    public void signedInReaderAddsAFavouriteToTheShelfAndDeletesOne() {
        JsonObject session = new JsonObject();
        session.addProperty("session", "fav-s1");
        session.addProperty("userId", "u2");
        service.service().store().add("sessions", session);
        // The login saved locally matches the service's session record in both user id and session
        // id.
        AccountManager.saveLoginInfo(UserLoginBean.getIns("{\"userId\":\"u2\",\"sessionId\":\"fav-s1\"}"));

        CloudActivity activity = screens.track(Robolectric.buildActivity(CloudActivity.class)).setup().get();
        View root = favorites(activity).getView();
        ListView list = root.findViewById(R.id.store_listView);
        // Favourites load asynchronously, so the test waits for the adapter and all three entries.
        BookServiceRule.await(() -> list.getAdapter() != null && names(list).size() == 3);
        assertEquals("[The Lantern Road, Salt and Iron, Quiet Orbit]", names(list).toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.clout_store_login_cl).getVisibility());

        // An off-sale book opens nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        // Row 2 is "Quiet Orbit"; the tap shows the off-sale toast instead of opening a book.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals(activity.getString(R.string.book_is_offline_noew), ShadowToast.getTextOfLatestToast());

        // Long press picks the first book; "add to shelf" puts it there.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        // Long press turns on edit mode, which shows the bottom bar with the add and delete
        // buttons.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.clout_edit_bottom).getVisibility());
        tap(root.findViewById(R.id.cloud_download_bt));
        String added = activity.getString(R.string.add_one_bookshelf_success, "The Lantern Road");
        BookServiceRule.await(() -> added.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Book 1001 is then on the shelf, and its path is recorded in bookPaths under the book id.
        assertTrue(BookShelfDao.isInShelf("1001"));
        assertTrue(MyFavoriteFragment.bookPaths.containsKey("1001"));

        // Long press picks the second book; delete asks, then removes it here and on the service.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        tap(root.findViewById(R.id.cloud_delete_bt));
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookServiceRule.await(() -> names(list).size() == 2);
        assertEquals("[The Lantern Road, Quiet Orbit]", names(list).toString());
        // No live favourite record for book 1002 is left on the service.
        assertFalse(service.service().store().filter("favorites", r -> "1002".equals(r.get("bookId").getAsString())
                && !r.has("deleted")).size() > 0);
    }

    @Test
    public void shelfBooksAreUploadedToTheFavourites() {
        JsonObject session = new JsonObject();
        session.addProperty("session", "fav-s2");
        session.addProperty("userId", "u1");
        service.service().store().add("sessions", session);
        AccountManager.saveLoginInfo(UserLoginBean.getIns("{\"userId\":\"u1\",\"sessionId\":\"fav-s2\"}"));
        // Two online books on the shelf; the service knows only the first.
        BookShelfDao.add(new BookshelfItem.Builder(new java.io.File(StorageUtils.getBooksDir(), "Winter Garden.ndl").getPath())
                .setBookId("1005").setBookName("Winter Garden").build());
        BookShelfDao.add(new BookshelfItem.Builder(new java.io.File(StorageUtils.getBooksDir(), "Unknown.ndl").getPath())
                .setBookId("9999").setBookName("Unknown").build());

        CloudActivity activity = screens.track(Robolectric.buildActivity(CloudActivity.class)).setup().get();
        View root = favorites(activity).getView();
        // User u1 has no favourites, so the tab shows its empty state with the upload button.
        BookServiceRule.await(() -> root.findViewById(R.id.cloud_store_empty_cl).getVisibility() == View.VISIBLE);
        tap(root.findViewById(R.id.cloud_store_upload_bt));
        Intent upload = Shadows.shadowOf(activity).getNextStartedActivity();
        MyFavoriteUploadActivity screen = screens.track(Robolectric.buildActivity(MyFavoriteUploadActivity.class, upload)).setup().get();
        ListView list = screen.findViewById(R.id.cloud_select_upload_list);
        // The upload list is filled asynchronously and holds only 1005.
        BookServiceRule.await(() -> screen.adapter.getCount() == 1);
        assertEquals("1005", screen.adapter.getItem(0).getBookId());

        // Upload with nothing picked only says so.
        tap(screen.findViewById(R.id.cloud_do_upload_bt));
        assertEquals(screen.getString(R.string.cloud_no_upload_message), ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Position 1 picks the one listed book, as the check on 1005 below confirms.
        list.performItemClick(null, 1, 1);
        tap(screen.findViewById(R.id.cloud_do_upload_bt));
        BookServiceRule.await(screen::isFinishing);
        // On success the screen finishes with RESULT_OK, and the service holds exactly one
        // favourite for u1 and 1005.
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(1, service.service().store().filter("favorites", r -> "u1".equals(r.get("userId").getAsString())
                && "1005".equals(r.get("bookId").getAsString())).size());
    }

    @Test
    public void withoutSigningInTheTabAsksForALogin() {
        // With no login, the tab shows its login prompt instead of the list, and the prompt's
        // button opens LoginActivity.
        AccountManager.setLoggedIn(false);
        CloudActivity activity = screens.track(Robolectric.buildActivity(CloudActivity.class)).setup().get();
        View root = favorites(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cloud_store_no_login_cl).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.clout_store_login_cl).getVisibility());

        tap(root.findViewById(R.id.cloud_store_login_bt));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

