/*
 * Tests BookOpener.addToShelf, which reports its outcome through an AddCallback. The callback
 * writes "success" or "failed" into a one-element array, and each test waits until that slot is
 * set. A gift add must create the entry file in the named shelf folder and record its path in
 * BookShelfDao. An empty id list must fail and leave the book off the shelf.
 */
package com.baidu.shucheng.modularize.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BookOpenerShelfTest {

    @Test
    public void giftBooksGoIntoTheirShelfFolder() {
        // A one-element array lets the anonymous callback hand back its result, because inner
        // classes can only capture effectively final locals.
        String[] result = new String[1];
        // Ids and names are comma-separated with a trailing comma and pair up by position. The
        // second pair, id 22 named Rain, is expected at Gifts/Rain.ndl under the shelf base
        // directory.
        BookOpener.addToShelf(RuntimeEnvironment.getApplication(), "11,22,", "Snow,Rain,", "1", "Gifts", null, true,
                callback(result));
        BookServiceRule.await(() -> result[0] != null);

        assertEquals("success", result[0]);
        File entry = new File(new File(BookshelfConfig.BASE_DIR, "Gifts"), "Rain.ndl");
        assertTrue(entry.exists());
        assertEquals(entry.getAbsolutePath(), BookShelfDao.getBookPath("22"));
    }

    @Test
    public void noBookIdFails() {
        String[] result = new String[1];
        BookOpener.addToShelf(RuntimeEnvironment.getApplication(), "", "", "1", "Gifts", null, false, callback(result));
        BookServiceRule.await(() -> result[0] != null);

        assertEquals("failed", result[0]);
        assertFalse(BookShelfDao.isInShelf("11"));
    }

    private static BookOpener.AddCallback callback(String[] result) {
        return new BookOpener.AddCallback() {
            @Override
            public void addFailed() {
                result[0] = "failed";
            }

            @Override
            public void addSuccess() {
                result[0] = "success";
            }
        };
    }
}
