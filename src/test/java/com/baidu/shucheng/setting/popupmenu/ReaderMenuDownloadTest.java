package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.baidu.netprotocol.BookChapterCatalogBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.home.HomeConfig;
import com.google.gson.Gson;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The reader menu's download entry in the reader: while the service's configuration turns downloads off, a book
 * free for a time (not a VIP book) offers none; other books keep it.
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
    }

    /** The service's home configuration allows downloads (or not); waits until the app holds it. */
    private void allowDownloads(boolean allowed) {
        service.service().store().find("home_config", "id", "home").addProperty("download", allowed);
        BookServiceRule.await(() -> {
            if (HomeConfig.isDownloadEnabled() == allowed) {
                return true;
            }
            HomeConfig.refresh();
            return false;
        });
    }

    private int downloadEntry(File book, String bookId) {
        ActivityController<TextViewerActivity> reader = books.open(book, bookId);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        int shown = ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_action_download).getVisibility();
        books.close(reader);
        return shown;
    }

    @Test
    public void aBookFreeForATimeHasNoDownloadInTheReaderMenuWhileDownloadsAreOff() throws Exception {
        allowDownloads(false);
        File book = books.write("meadow.txt", ReaderTestBooks.numberedLines("The hay was turned on day %d.", 1, 200));
        assertEquals(View.VISIBLE, downloadEntry(book, "layout-sold-book"));

        CacheLoader.saveChapterCatalog("layout-free-book", new Gson().fromJson(
                "{\"status\":1,\"active_info\":\"2020-01-01 00:00:00|2099-01-01 00:00:00\"}", BookChapterCatalogBean.class));
        assertEquals(View.GONE, downloadEntry(book, "layout-free-book"));
    }
}
