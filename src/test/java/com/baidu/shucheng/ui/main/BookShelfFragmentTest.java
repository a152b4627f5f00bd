/*
 * Runs the main screen's shelf tab against a real books folder and the shared book service, and
 * checks listing, opening, editing, sorting, dragging and cover changes. setUp empties the folder
 * and writes one text book plus a file that is not a book. Each test then calls launch(), lays the
 * grid out with layout() and finds rows with rowOf(). Actions that leave the shelf are checked
 * through the intents it starts, read with started() or the activity shadow. Settings, the shelf
 * manager and the panel controller persist between tests, so tests put back any setting they
 * change in finally. tearDown waits for folder counts before it destroys the screen.
 */
package com.baidu.shucheng.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.DragGridView;
import com.baidu.shucheng.ui.bookshelf.ShelfMode;
import com.baidu.shucheng.ui.bookshelf.cache.ShelfCache;
import com.baidu.shucheng.ui.bookshelf.move.MoveActivity;
import com.baidu.shucheng.ui.bookshelf.panel.ShelfPanelController;
import com.baidu.shucheng.ui.bookshelf.updatecover.UpdateCoverActivity;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng.util.permission.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Class names as strings, compared with the component class of each started intent.
     */
    private static final String FILE_BROWSER = "com.baidu.shucheng.ui.filebrowser.FileBrowserActivity";
    private static final String SEARCH = "com.baidu.shucheng91.zone.SearchActivity";

    /**
     * The shelf's books folder, emptied and refilled before every test.
     */
    private File root;
    private File book;
    /**
     * Set by launch(); it stays null when a test never launched, and tearDown then does nothing.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws IOException {
        root = new File(BookshelfConfig.rootPath);
        // each test starts from an empty books folder
        deleteContents(root);
        root.mkdirs();
        book = new File(root, "Snow.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("Snow fell.".getBytes("UTF-8"));
        }
        // not a book: the shelf leaves it out
        new File(root, "notes.doc").createNewFile();
        // Cleared so the listing is read from the folder just written, not from a shelf an earlier
        // test cached.
        ShelfCache.clear();
        ClickThrottle.reset();
    }

    /**
     * Closes the screen: the shelf lets go of the shared manager's handler, so that a message that
     * one of its worker threads sends late cannot reach this test's dead shelf in the next test.
     * First the folder rows' counts end: each folder row counts its books on a worker thread, and a
     * count arriving after the close would lay out this test's dead screen during the next test.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            // a folder a failed test left open would stay the shelf's folder in the next test
            ShelfPanelController.getInstance().hide();
            awaitFolderCounts();
            controller.pause().stop().destroy();
            // Runs the work the destroy posted to the main looper before the next test starts.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until every folder row of the shelf shows the count its worker made. */
    private void awaitFolderCounts() {
        HomeFragment home = controller.get().getHomeFragment();
        // Null when the home or shelf fragment never came up; there is then nothing to wait for.
        DragGridView grid = home == null || home.getShelfFragment() == null ? null : home.getShelfFragment().getGridView();
        if (grid == null) {
            return;
        }
        BookServiceRule.await(() -> {
            // Laid out on each poll so rows that came in since the last poll exist as children to
            // check.
            layout(grid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View name = grid.getChildAt(i).findViewById(R.id.file_desc);
                // a folder row's name waits hidden, tagged with its path, for its count
                if (name != null && name.getTag() != null && name.getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            // Once no folder row is waiting, the main looper must also have no queued work.
            return ShadowLooper.shadowMainLooper().isIdle();
        });
    }

    /**
     * Deletes depth first, each child's contents before the child, but keeps dir itself; listFiles
     * gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    private BookShelfFragment launch() throws Exception {
        // The shared book service runs before the activity is built.
        bookservice.BookService.startShared();
        controller = Robolectric.buildActivity(MainActivity.class, Start.startIntent(null)).setup();
        ShadowLooper.idleMainLooper();
        HomeFragment home = controller.get().getHomeFragment();
        BookShelfFragment shelf = home.getShelfFragment();
        // The grid and its adapter appear only after the listing has loaded, so the test waits for
        // both.
        BookServiceRule.await(() -> shelf.getGridView() != null && shelf.getGridView().getShelfAdapter() != null);
        // Laid out so that rowOf() finds child rows.
        layout(shelf.getGridView());
        return shelf;
    }

    private static void layout(DragGridView grid) {
        // An exact 1080x1920 so the grid lays out the same rows every time.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    private static List<String> shelfNames(BookShelfFragment shelf) {
        List<String> names = new ArrayList<>();
        // Names come from the manager's current shelf list, in its order, which the sort and drag
        // tests compare.
        for (File file : BookshelfManager.getInstance().getShelfFiles()) {
            names.add(file.getName());
        }
        return names;
    }

    /** The row of the file in the grid (header cells come first). */
    private static View rowOf(DragGridView grid, File file) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i is grid position first-visible + i; toShelfPosition maps it to the shelf
            // adapter, and positions below 0 are passed over.
            int position = grid.toShelfPosition(grid.getFirstVisiblePosition() + i);
            if (position >= 0 && file.equals(grid.getShelfAdapter().getItem(position))) {
                return grid.getChildAt(i);
            }
        }
        // Only laid-out children are searched, so a file whose row is not among them fails here.
        throw new AssertionError("no row for " + file);
    }

    @Test
    public void theShelfTabListsTheBooksOfTheBooksFolder() throws Exception {
        // a book recorded on the shelf that lies elsewhere on the device shows too
        File elsewhere = new File(new File(com.baidu.shucheng91.util.StorageUtils.getStorageRoot(), "Download"), "Far.txt");
        elsewhere.getParentFile().mkdirs();
        elsewhere.createNewFile();
        // Recorded on the shelf though it lies outside the books folder; finally removes both the
        // record and the file so later tests do not list them.
        com.baidu.shucheng91.bookshelf.BookShelfDao.addBook(elsewhere.getAbsolutePath());
        try {
            BookShelfFragment shelf = launch();
            assertTrue(shelf.getHomeFragment().isShelfShowing());
            List<String> names = shelfNames(shelf);
            assertTrue(names.contains("Snow.txt"));
            assertTrue(names.contains("Far.txt"));
            assertFalse(names.contains("notes.doc"));
            // The adapter's count matches the manager's list size.
            assertEquals(BookshelfManager.getInstance().getShelfFiles().size(), shelf.getGridView().getShelfAdapter().getCount());
        } finally {
            com.baidu.shucheng91.bookshelf.BookShelfDao.removeRecord(elsewhere.getAbsolutePath());
            elsewhere.delete();
        }
    }

    @Test
    public void tappingABookOpensItInTheReader() throws Exception {
        BookShelfFragment shelf = launch();
        View row = rowOf(shelf.getGridView(), book);
        // The tap goes to the cover view inside the row.
        row.findViewById(R.id.shelf_book_cover).performClick();
        Intent started = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, started.getComponent().getClassName());
        // The reader finds the book through its absolute path in the absolutePath extra.
        assertEquals(book.getAbsolutePath(), started.getStringExtra("absolutePath"));
    }

    @Test
    public void aBookWhoseFileIsGoneClosesTheReaderWithAMessage() throws Exception {
        BookShelfFragment shelf = launch();
        View row = rowOf(shelf.getGridView(), book);
        // another app removes the file while the shelf lists it
        assertTrue(book.delete());
        row.findViewById(R.id.shelf_book_cover).performClick();
        Intent opened = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
        // The reader is built from the intent the tap started, which points at the deleted file.
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, opened).setup();
        try {
            ShadowLooper.idleMainLooper();
            assertTrue(reader.get().isFinishing());
            assertEquals("This book could not be opened", ShadowToast.getTextOfLatestToast());
        } finally {
            reader.pause().stop().destroy();
        }
    }

    @Test
    public void aBookReadSomePagesInShowsHowFarInItsDetails() throws Exception {
        File read = new File(root, "Long Winter.txt");
        try (FileOutputStream out = new FileOutputStream(read)) {
            // 200 numbered lines so the book spans several pages.
            out.write(ReaderTestBooks.numberedLines("Long winter line %d of the shelf book.", 0, 200).getBytes("UTF-8"));
        }
        // Turned off here and turned back on in finally, since the setting outlives the test.
        ReaderSettings.setShelfMode(false);
        try {
            BookShelfFragment shelf = launch();
            ClickThrottle.reset();
            rowOf(shelf.getGridView(), read).findViewById(R.id.shelf_book_cover).performClick();
            Intent opened = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
            // Skips any other starts the shelf made until it reaches the reader's.
            while (!ReaderLauncher.READER_ACTIVITY.equals(opened.getComponent().getClassName())) {
                opened = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
            }
            // The shelf is paused and stopped while the reader is in front, and restarted after it
            // closes, as on a real return.
            controller.pause().stop();
            ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, opened).setup();
            int percent;
            try {
                TextDraw page = ReaderTestBooks.firstPage(reader.get());
                ReaderTestBooks.tap(reader.get(), page, 0.9f);
                ReaderTestBooks.tap(reader.get(), page, 0.9f);
                // the share of the book before the page, as a whole percent
                percent = Math.round(page.getFirstLineHeadInfo().percent);
            } finally {
                // Back: the reader keeps its place and the shelf shows again
                reader.pause().stop().destroy();
            }
            // The two taps moved past the start of the book; at the start the percent would round
            // to 0.
            assertTrue(percent > 0);
            controller.restart().resume();
            // 300 ms of virtual time lets the shelf's return work run before the grid is laid out.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            layout(shelf.getGridView());

            pick(shelf, read);
            shelf.getActivity().findViewById(R.id.home_edit_detail).performClick();
            TextView lastRead = ShadowDialog.getLatestDialog().findViewById(R.id.book_info_last_read);
            // The details show the same whole percent, put into the book_last_read string with a %
            // sign.
            assertEquals(shelf.getString(R.string.book_last_read, percent + "%"), lastRead.getText().toString());
        } finally {
            ReaderSettings.setShelfMode(true);
        }
    }

    @Test
    public void theSearchButtonOpensTheSearchPageButNotWhileEditing() throws Exception {
        ReaderSettings.setShelfMode(false);
        try {
            BookShelfFragment shelf = launch();
            // No intent has an empty class name, so this drains the starts made at launch, and
            // later lookups see only new ones.
            started("");
            ClickThrottle.reset();
            shelf.getView().findViewById(R.id.shelf_search_button).performClick();
            assertNotNull(started("com.baidu.shucheng91.zone.SearchActivity"));

            // With a book picked the shelf is in edit mode, and the same tap starts no search.
            pick(shelf, book);
            ClickThrottle.reset();
            shelf.getView().findViewById(R.id.shelf_search_button).performClick();
            assertNull(started("com.baidu.shucheng91.zone.SearchActivity"));
        } finally {
            ReaderSettings.setShelfMode(true);
        }
    }

    @Test
    public void tappingAFolderShowsItsBooksWhichOpenInTheReader() throws Exception {
        File folder = new File(root, "Winter");
        folder.mkdirs();
        File inside = new File(folder, "Ice.txt");
        try (FileOutputStream out = new FileOutputStream(inside)) {
            out.write("Ice formed.".getBytes("UTF-8"));
        }
        BookShelfFragment shelf = launch();
        // Drops the start made at launch so that the reader start below is the next one.
        Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
        rowOf(shelf.getGridView(), folder).findViewById(R.id.shelf_book_cover).performClick();
        // the folder opens on the shelf: its book shows instead of the top folder's
        BookServiceRule.await(() -> shelfNames(shelf).equals(java.util.Collections.singletonList("Ice.txt")));
        assertTrue(ShelfPanelController.getInstance().isShowing());
        // Laid out again so the folder's rows become children.
        layout(shelf.getGridView());

        ClickThrottle.reset();
        rowOf(shelf.getGridView(), inside).findViewById(R.id.shelf_book_cover).performClick();
        Intent started = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, started.getComponent().getClassName());
        assertEquals(inside.getAbsolutePath(), started.getStringExtra("absolutePath"));

        // Back closes the folder: the shelf shows the books folder again
        controller.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // 450 ms of virtual time lets the folder close before the listing is awaited.
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        BookServiceRule.await(() -> shelfNames(shelf).contains("Winter") && shelfNames(shelf).contains("Snow.txt"));
        assertFalse(ShelfPanelController.getInstance().isShowing());
    }

    @Test
    public void aFolderCoverArrivingAfterItsRowWasReusedStaysOutOfThatRow() throws Exception {
        File leaf = new File(new File(root, "Autumn"), "Leaf.txt");
        File ice = new File(new File(root, "Winter"), "Ice.txt");
        leaf.getParentFile().mkdirs();
        ice.getParentFile().mkdirs();
        leaf.createNewFile();
        ice.createNewFile();
        BookShelfFragment shelf = launch();
        // Autumn's book now has a store cover that is not fetched yet
        String cover = service.url("/images/cover.png?shelf=" + System.nanoTime());
        BookShelfDao.add(new BookshelfItem.Builder(leaf.getAbsolutePath()).setCover(cover).build());
        ListAdapter adapter = shelf.getGridView().getShelfAdapter();
        // The adapter's items in order, so a folder's adapter position is its index here.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        // a row shows Autumn and is reused for Winter (as a scroll does) before Autumn's cover comes
        View row = adapter.getView(items.indexOf(leaf.getParentFile()), null, shelf.getGridView());
        adapter.getView(items.indexOf(ice.getParentFile()), row, shelf.getGridView());
        // Waits until the loader has stored the fetched cover file.
        BookServiceRule.await(() -> ImageLoader.getInstance().getCachedFilePath(null, cover) != null);
        Thread.sleep(300); // the loader hands the cover to the main thread just after keeping it
        ShadowLooper.idleMainLooper();

        List<Bitmap> drawn = new ArrayList<>();
        // A canvas that records every bitmap drawn on it, to see which cover the reused row draws.
        row.findViewById(R.id.shelf_book_cover).draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        assertFalse(drawn.isEmpty()); // Winter's own cover
        // Autumn's late cover must not appear in the row that now shows Winter.
        assertFalse(drawn.contains(((BitmapDrawable) ImageLoader.getInstance().getCached(cover)).getBitmap()));
    }

    @Test
    public void aLongPressEditsTheShelfAndDeleteRemovesThePickedBook() throws Exception {
        ReaderSettings.setShelfMode(false);
        try {
            BookShelfFragment shelf = launch();
            rowOf(shelf.getGridView(), book).performLongClick();
            ShadowLooper.idleMainLooper();
            // A long press on the row itself enters edit mode with this book picked.
            assertTrue(ShelfMode.isEditing(BookshelfManager.getInstance().getMode()));
            assertTrue(BookshelfManager.getInstance().getSelectedFiles().contains(book));

            shelf.getActivity().findViewById(R.id.home_edit_delete).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((AlertDialogBuilder) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            assertFalse(book.exists());
            assertFalse(shelfNames(shelf).contains("Snow.txt"));
            assertFalse(ShelfMode.isEditing(BookshelfManager.getInstance().getMode()));
        } finally {
            ReaderSettings.setShelfMode(true);
        }
    }

    /** Long-presses the row in list mode: the shelf enters edit mode with the book picked. */
    private static void pick(BookShelfFragment shelf, File file) {
        rowOf(shelf.getGridView(), file).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSortChosenInEditModeOrdersTheShelfAgain() throws Exception {
        File older = new File(root, "Rain.txt");
        older.createNewFile();
        // Rain.txt is made one minute (60000 ms) older than Snow.txt, so newest first gives Snow,
        // then Rain.
        older.setLastModified(book.lastModified() - 60000);
        ReaderSettings.setShelfMode(false);
        // Sort starts at 0; finally leaves it at 2 for the tests that follow.
        ReaderSettings.setSort(0);
        try {
            BookShelfFragment shelf = launch();
            pick(shelf, book);
            ClickThrottle.reset();
            shelf.getView().findViewById(R.id.shelf_sort).performClick();
            // The sort menu is the latest popup window the application shadow has seen.
            PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ClickThrottle.reset();
            popup.getContentView().findViewById(R.id.menu_sort_by_time_latest).performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

            // newest first, and edit mode left
            BookServiceRule.await(() -> shelfNames(shelf).equals(java.util.Arrays.asList("Snow.txt", "Rain.txt")));
            // Choosing newest first stores sort 1.
            assertEquals(1, ReaderSettings.getSort());
            assertFalse(ShelfMode.isEditing(BookshelfManager.getInstance().getMode()));
        } finally {
            ReaderSettings.setShelfMode(true);
            ReaderSettings.setSort(2);
        }
    }

    @Test
    public void detailsOfThePickedBookRenameIt() throws Exception {
        ReaderSettings.setShelfMode(false);
        try {
            BookShelfFragment shelf = launch();
            pick(shelf, book);
            shelf.getActivity().findViewById(R.id.home_edit_detail).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The details show the name without its .txt extension.
            assertEquals("Snow", ((TextView) dialog.findViewById(R.id.book_name_info)).getText().toString());

            ClickThrottle.reset();
            dialog.findViewById(R.id.book_info_rename_btn).performClick();
            EditText name = (EditText) dialog.findViewById(R.id.edit_view);
            // an empty name is refused
            name.setText(" ");
            ClickThrottle.reset();
            dialog.findViewById(R.id.ok).performClick();
            assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
            assertTrue(book.exists());

            // The new name keeps the extension, so Snow.txt becomes Ice.txt.
            name.setText("Ice");
            ClickThrottle.reset();
            dialog.findViewById(R.id.ok).performClick();
            // the rename runs on a worker behind the waiting sign; it ends with the shelf read again
            BaseActivity activity = (BaseActivity) shelf.getActivity();
            BookServiceRule.await(() -> new File(root, "Ice.txt").exists() && !activity.isWaiting()
                    && shelfNames(shelf).contains("Ice.txt"));
            assertFalse(book.exists());
        } finally {
            ReaderSettings.setShelfMode(true);
        }
    }

    @Test
    public void theCloseButtonShutsTheDetails() throws Exception {
        ReaderSettings.setShelfMode(false);
        try {
            Dialog dialog = details(launch(), book);
            dialog.findViewById(R.id.close).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            ReaderSettings.setShelfMode(true);
        }
    }

    /** Picks the shelf entry and opens its details from the edit bar. */
    private static Dialog details(BookShelfFragment shelf, File entry) {
        pick(shelf, entry);
        shelf.getActivity().findViewById(R.id.home_edit_detail).performClick();
        // Reset after the opening tap so the caller's first tap in the dialog is not held back.
        ClickThrottle.reset();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailsOfAStoreBookLeadToItsShareDetailFileAndCover() throws Exception {
        // a store book's shelf entry (the book service keeps share data for 1005)
        File entry = new File(root, "Winter Garden.ndl");
        try (FileOutputStream out = new FileOutputStream(entry)) {
            // A .ndl entry that holds the store book's id and name as JSON.
            out.write("{\"bookId\":\"1005\",\"bookName\":\"Winter Garden\"}".getBytes("UTF-8"));
        }
        ReaderSettings.setShelfMode(false);
        try {
            BookShelfFragment shelf = launch();
            started("");
            details(shelf, entry).findViewById(R.id.book_share_info).performClick();
            BaseActivity activity = (BaseActivity) shelf.getActivity();
            BookServiceRule.await(() -> ShadowDialog.getLatestDialog() instanceof com.baidu.shucheng91.share.ShareDialog2
                    && ShadowDialog.getLatestDialog().isShowing() && !activity.isWaiting());
            android.support.v7.widget.RecyclerView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_view);
            // The share dialog lists 6 platforms.
            assertEquals(6, platforms.getAdapter().getItemCount());
            ShadowDialog.getLatestDialog().dismiss();

            // Each button is tried on a newly opened details dialog of the same entry.
            details(shelf, entry).findViewById(R.id.book_detail_btn).performClick();
            assertEquals("1005", started("com.baidu.shucheng.ui.bookdetail.BookDetailActivity").getStringExtra("bookId"));
            // the file's place in the file browser
            details(shelf, entry).findViewById(R.id.book_select_file_btn).performClick();
            assertEquals(entry.getAbsolutePath(), started(FILE_BROWSER).getStringExtra("gotoPath"));
            details(shelf, entry).findViewById(R.id.book_update_cover).performClick();
            assertEquals(entry, started(UpdateCoverActivity.class.getName()).getSerializableExtra("selected_file"));
        } finally {
            ReaderSettings.setShelfMode(true);
            com.baidu.shucheng91.bookshelf.BookShelfDao.removeRecord(entry.getAbsolutePath());
        }
    }

    @Test
    public void theSearchButtonOpensTheSearchScreen() throws Exception {
        BookShelfFragment shelf = launch();
        started("");
        ClickThrottle.reset();
        shelf.getView().findViewById(R.id.shelf_search_button).performClick();
        assertNotNull(started(SEARCH));
    }

    /** The start of the screen since the last look, or null (other starts of the shelf are passed over). */
    private static Intent started(String className) {
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // Each read takes the start off the queue, so starts before the match are discarded; null
        // comes back once none remain.
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the shelf's import menu and taps its entry. */
    private static void importMenuEntry(BookShelfFragment shelf, int entry) {
        ClickThrottle.reset();
        // The sync button opens the import popup, found as the latest popup window.
        shelf.getView().findViewById(R.id.panel_btn_sync).performClick();
        PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ClickThrottle.reset();
        popup.getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theImportMenuEntriesOpenTheirScreens() throws Exception {
        // a reader signed in by an earlier test class
        com.baidu.shucheng.ui.account.AccountManager.setLoggedIn(false);
        BookShelfFragment shelf = launch();
        started("");
        importMenuEntry(shelf, R.id.import_menu_local);
        assertNotNull(started(FILE_BROWSER));
        importMenuEntry(shelf, R.id.import_menu_wifi);
        assertNotNull(started("com.baidu.miniserver.FileTransferActivity"));
        importMenuEntry(shelf, R.id.import_menu_baidu);
        assertNotNull(started("com.baidu.shucheng.ui.cloud.baidu.BaiduCloudActivity"));
        importMenuEntry(shelf, R.id.import_menu_recent_layout);
        assertNotNull(started("com.baidu.shucheng91.favorite.FavoritesActivity"));
        // the cloud asks a signed-out reader to sign in first
        importMenuEntry(shelf, R.id.import_menu_cloud);
        assertNotNull(started("com.baidu.shucheng.ui.account.LoginActivity"));

        // the view mode popup: the second choice is kept
        ReaderSettings.setNeedLastRead(true);
        try {
            importMenuEntry(shelf, R.id.import_menu_style);
            PopupWindow modes = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(modes.isShowing());
            ClickThrottle.reset();
            modes.getContentView().findViewById(R.id.bookshelf_view_option_2nd).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(modes.isShowing());
            assertFalse(ReaderSettings.isNeedLastRead());
        } finally {
            ReaderSettings.setNeedLastRead(true);
        }
    }

    @Test
    public void theEditBarMovesThePickedBooksButNotNone() throws Exception {
        ReaderSettings.setShelfMode(false);
        try {
            BookShelfFragment shelf = launch();
            // Drains the launch's start.
            Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
            pick(shelf, book);
            shelf.getActivity().findViewById(R.id.home_edit_move).performClick();
            Intent started = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
            assertEquals(MoveActivity.class.getName(), started.getComponent().getClassName());
            // The move screen gets the folder the picked books lie in, here the books folder
            // itself.
            assertEquals(root.getAbsolutePath(), new File(started.getStringExtra("path")).getAbsolutePath());

            // with the book unpicked there is nothing to move
            BookshelfManager.getInstance().getSelectedFiles().clear();
            shelf.getActivity().findViewById(R.id.home_edit_move).performClick();
            assertEquals(null, Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity());
        } finally {
            ReaderSettings.setShelfMode(true);
        }
    }

    @Test
    public void theEditBarChangesThePickedBooksCover() throws Exception {
        ReaderSettings.setShelfMode(false);
        try {
            BookShelfFragment shelf = launch();
            Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
            pick(shelf, book);
            shelf.getActivity().findViewById(R.id.home_edit_cover).performClick();
            Intent started = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
            assertEquals(UpdateCoverActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(book, started.getSerializableExtra("selected_file"));
            // One book is picked, passed as the string 1.
            assertEquals("1", started.getStringExtra("selected_count"));

            // the cover screen's add cell: the user picks a picture of his and the crop app cuts it
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
            // Storage permission is granted first, and the shelf is paused while the cover screen
            // is in front.
            controller.pause();
            ActivityController<UpdateCoverActivity> coverScreen = Robolectric.buildActivity(UpdateCoverActivity.class, started).setup();
            UpdateCoverActivity cover = coverScreen.get();
            android.widget.GridView covers = cover.findViewById(R.id.dt);
            // Raw ints as measure specs mean an unspecified size with that bound; the layout makes
            // child 0 exist.
            covers.measure(1080, 1920);
            covers.layout(0, 0, 1080, 1920);
            covers.getChildAt(0).findViewById(R.id.bx).performClick();
            Intent pick = Shadows.shadowOf(cover).getNextStartedActivityForResult().intent;
            File picture = new File(root.getParentFile(), "picture.png");
            writeRed(picture);
            Shadows.shadowOf(cover).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
            Intent crop = Shadows.shadowOf(cover).getNextStartedActivityForResult().intent;
            // The red picture is written to the path in the crop intent's output extra, as a crop
            // app would.
            writeRed(new File(((android.net.Uri) crop.getParcelableExtra("output")).getPath()));
            Shadows.shadowOf(cover).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());
            // 200 ms lets the cover screen handle the crop result before am0 is tapped.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            cover.findViewById(R.id.am0).performClick();
            coverScreen.pause().stop().destroy();
            controller.resume();

            // the shelf shows it at once and after a restart
            DragGridView grid = shelf.getGridView();
            // The shelf shows the red cover once it updates.
            BookServiceRule.await(() -> isRed(grid));
            controller.pause().stop().destroy();
            // Emptied so the relaunched shelf reads its covers again and does not reuse what was
            // cached in memory.
            ShelfCache.clear();
            DragGridView restarted = launch().getGridView();
            BookServiceRule.await(() -> isRed(restarted));
        } finally {
            ReaderSettings.setShelfMode(true);
        }
    }

    private static void writeRed(File file) throws IOException {
        // A 30x40 solid red PNG; isRed() reads its pixel (5,5).
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(30, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether the book's row shows a red cover. */
    private boolean isRed(DragGridView grid) {
        layout(grid);
        ShadowLooper.idleMainLooper();
        // The grid is laid out and the looper idled first, so the row and its loaded drawable are
        // current.
        android.graphics.drawable.Drawable cover = ((android.widget.ImageView) rowOf(grid, book).findViewById(R.id.shelf_book_cover)).getDrawable();
        return cover instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) cover).getBitmap().getPixel(5, 5) == android.graphics.Color.RED;
    }

    private static void touch(View view, int action, View at) {
        // The middle of the target row, in the grid's coordinates, since child bounds are relative
        // to the grid.
        float x = at.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() + at.getHeight() / 2f;
        // Down time 0 for every event; each event is recycled after dispatch.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aBookDraggedOntoAnotherMakesAFolderOfBoth() throws Exception {
        File other = new File(root, "Rain.txt");
        other.createNewFile();
        BookShelfFragment shelf = launch();
        DragGridView grid = shelf.getGridView();
        View from = rowOf(grid, book);
        View to = rowOf(grid, other);
        touch(grid, android.view.MotionEvent.ACTION_DOWN, from);
        // Holds the press past the long-press timeout (plus 100 ms) in virtual time, so the long
        // press fires before the move.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // the long press puts the shelf into edit mode and takes the book up
        assertTrue(ShelfMode.isEditing(BookshelfManager.getInstance().getMode()));
        touch(grid, android.view.MotionEvent.ACTION_MOVE, to);
        // Moved onto the other book's middle and lifted there.
        touch(grid, android.view.MotionEvent.ACTION_UP, to);
        ShadowLooper.idleMainLooper();

        // Both books go into a folder named New folder inside the books folder.
        File folder = new File(root, "New folder");
        assertTrue(new File(folder, "Snow.txt").exists());
        assertTrue(new File(folder, "Rain.txt").exists());
        BookServiceRule.await(() -> shelfNames(shelf).contains("New folder") && !shelfNames(shelf).contains("Snow.txt"));
    }

    @Test
    public void aBookDroppedAtTheSideOfAnotherTakesItsPlaceWhichIsKept() throws Exception {
        File rain = new File(root, "Rain.txt");
        rain.createNewFile();
        BookShelfFragment shelf = launch();
        // Which book is first depends on the listing, so first and second are chosen at run time.
        boolean snowFirst = shelfNames(shelf).indexOf("Snow.txt") < shelfNames(shelf).indexOf("Rain.txt");
        File first = snowFirst ? book : rain;
        File second = snowFirst ? rain : book;
        DragGridView grid = shelf.getGridView();
        View to = rowOf(grid, second);
        touch(grid, android.view.MotionEvent.ACTION_DOWN, rowOf(grid, first));
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // dropped on the book's edge, not its middle: no folder, the two change places
        float x = to.getLeft() + to.getWidth() / 8f;
        float y = to.getTop() + to.getHeight() / 2f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();

        // the shelf shows the new order at once
        layout(grid);
        // After the drop, the row of the book that was second comes before the first one's.
        assertTrue(grid.indexOfChild(rowOf(grid, second)) < grid.indexOfChild(rowOf(grid, first)));
        // the new order is saved off the main thread
        BookServiceRule.await(() -> {
            List<String> saved = com.baidu.shucheng91.bookshelf.BookshelfUtil.getSavedOrder();
            return saved.indexOf(second.getAbsolutePath()) >= 0
                    && saved.indexOf(second.getAbsolutePath()) < saved.indexOf(first.getAbsolutePath());
        });
        // The side drop made no folder.
        assertFalse(new File(root, "New folder").exists());
    }
}
