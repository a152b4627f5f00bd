package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The reader menu's download entry in the reader: while the service's configuration turns downloads off, a book
 * free for a time (not a VIP book) offers none; other books keep it. A store book's VIP or free period (the
 * catalogue information the reader asks of the service when it opens the book) shows as a notice there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuDownloadTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        allowDownloads(true);
        // the chapter fetches still running (they write the chapter files) end first
        BookServiceRule.await(() -> ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
        for (String bookId : new String[] {"5101", "5181", "5185"}) {
            ChapterLoader.getChapterFile(bookId, "0").delete();
            ChapterLoader.getChapterFile(bookId, "1").delete();
            new File(StorageUtils.getAbsolutePath("cache/book/catalog_" + bookId + ".json")).delete();
        }
    }

    /**
     * The store book opened by its read link (signed out: no VIP member), once its first chapter shows and the
     * catalogue information it asked for is kept; then its menu.
     */
    private ReaderMenuPopup storeBookMenu(String bookId, String text) {
        ActivityController<Activity> page = books.keep(Robolectric.buildActivity(Activity.class).setup());
        NdActionDispatcher.dispatch(page.get(), "ndaction:readonline(/book/read?bookid=" + bookId
                + "&name=Members&chapterindex=0)", "", null, null);
        TextViewerActivity reader = books.keep(Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(page.get()).getNextStartedActivity()).setup()).get();
        BookServiceRule.await(() -> {
            TextDraw draw = ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView());
            return draw != null && draw.getCurrentShowingPageBitmap() != null
                    && draw.getCurrentShowingPageBitmap().getText().contains(text)
                    && CacheLoader.getChapterCatalog(bookId) != null;
        });
        ReaderTestBooks.tap(reader, ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView()), 0.5f);
        // the menu shown last (a late dialog of another reader may be the latest dialog)
        return (ReaderMenuPopup) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ReaderMenuPopup && d.isShowing()).reduce((earlier, later) -> later).get();
    }

    /** The menu's notice (disabled download entry) begins with the text and names the day the period ends. */
    private static void assertNotice(ReaderMenuPopup menu, String start, int days) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        String text = ((TextView) menu.findViewById(R.id.menu_action_download_continue)).getText().toString();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_action_download_container).getVisibility());
        assertFalse(menu.findViewById(R.id.menu_action_download_container).isEnabled());
        assertTrue(text, text.startsWith(start)
                && text.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime())));
    }

    @Test
    public void aVipBookOpenedByAReaderWhoIsNoMemberShowsItsVipPeriodInTheMenu() {
        ReaderMenuPopup menu = storeBookMenu("5181", "Vip chapter one");
        assertNotice(menu, menu.getContext().getString(R.string.feature_vip_download, ""), 10);
    }

    @Test
    public void aStoreBookFreeForEveryoneShowsUntilWhenInTheMenu() {
        ReaderMenuPopup menu = storeBookMenu("5185", "Fair chapter one");
        assertNotice(menu, menu.getContext().getString(R.string.feature_active_download_until, ""), 5);
    }

    @Test
    public void whileDownloadsAreOffOnlyABookFreeForATimeThatIsNoVipBookLosesItsDownloadEntry() {
        allowDownloads(false);
        ReaderMenuPopup plain = storeBookMenu("5101", "Readera's online chapter");
        assertEquals(View.VISIBLE, plain.findViewById(R.id.menu_action_download).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.menu_action_download_container).getVisibility());
        books.close();

        ReaderMenuPopup free = storeBookMenu("5185", "Fair chapter one");
        assertEquals(View.GONE, free.findViewById(R.id.menu_action_download).getVisibility());
        books.close();

        // 5181 is free for everyone too, but as a VIP book its download stays
        ReaderMenuPopup vip = storeBookMenu("5181", "Vip chapter one");
        assertEquals(View.VISIBLE, vip.findViewById(R.id.menu_action_download).getVisibility());
        assertNotice(vip, vip.getContext().getString(R.string.feature_vip_download, ""), 10);
    }

    /**
     * The service's home configuration allows downloads (or not); waits until the app holds it from a load that
     * ended after the change (loads run one at a time, so no older answer can follow).
     */
    private void allowDownloads(boolean allowed) {
        service.service().store().find("home_config", "id", "home").addProperty("download", allowed);
        AtomicBoolean loaded = new AtomicBoolean();
        Observer observer = (config, data) -> loaded.set(true);
        HomeConfig.addObserver(observer);
        BookServiceRule.await(() -> {
            if (loaded.get() && HomeConfig.isDownloadEnabled() == allowed) {
                return true;
            }
            HomeConfig.refresh();
            return false;
        });
        HomeConfig.deleteObserver(observer);
    }
}
