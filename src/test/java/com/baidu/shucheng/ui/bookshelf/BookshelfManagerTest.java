/*
 * Calls the shelf layer directly, with no screen. The tests add a fetched book through
 * BookshelfManager and read it back through BookShelfDao, ask for an unknown cloud file, delete a
 * local file, and switch the shelf between edit and normal modes. Only the cloud lookup is waited
 * for with BookServiceRule.
 */
package com.baidu.shucheng.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng91.bookshelf.BookShelfDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BookshelfManagerTest {

    @Test
    public void aFetchedBookIsRecordedOnTheShelf() {
        String path = BookshelfConfig.DOWNLOAD_PATH + "/1001.ndl";
        BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(path);
        builder.setBookName("Snow");
        builder.setBookId("1001");
        builder.setOnline(true);
        BookshelfManager.addBook(builder.build());

        assertTrue(BookShelfDao.isInShelf("1001"));
        assertEquals(path, BookShelfDao.getBookPath("1001"));
        // A freshly added online book has status 0.
        assertEquals(0, BookShelfDao.getBookInfo("1001").getStatus());
        assertFalse(BookShelfDao.isInShelf("1002"));
    }

    @Test
    public void anUnknownCloudFileAnswersWithAnError() {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The success and error callbacks both store into one reference, so the wait ends on
        // either answer and the instanceof check tells them apart.
        BookShelfDao.findPathByCloudId("fs-1", answer::set, answer::set);
        BookServiceRule.await(() -> answer.get() != null);
        assertTrue(answer.get() instanceof IllegalStateException);
        // The failed lookup leaves no record for book 1001.
        assertNull(BookShelfDao.getBookRecord("1001"));
    }

    @Test
    public void aDeletedBookLeavesTheShelf() throws java.io.IOException {
        java.io.File book = new java.io.File(BookshelfConfig.rootPath, "Rain.txt");
        // Creates the folders and the file, so deleteBook has a real file to remove.
        book.getParentFile().mkdirs();
        book.createNewFile();
        BookShelfDao.addBook(book.getAbsolutePath());
        boolean[] deleted = new boolean[1];
        // deleted[0] is checked with no wait, so the callback must have run before deleteBook
        // returns.
        BookshelfManager.deleteBook(null, book, () -> deleted[0] = true);

        assertTrue(deleted[0]);
        assertFalse(book.exists());
        // A local book is looked up on the shelf by its absolute path, not by a book id.
        assertFalse(BookShelfDao.isInShelf(book.getAbsolutePath()));
    }

    @Test
    public void leavingEditModeDropsThePickedBooks() {
        BookshelfManager manager = BookshelfManager.getInstance();
        manager.setMode(ShelfMode.EDITING);
        manager.selectFile(new java.io.File(BookshelfConfig.rootPath, "Snow.txt"));
        // After a file is selected in edit mode, BookshelfEmptyChecker reports the manager's state
        // as editing.
        assertTrue(BookshelfEmptyChecker.isEditing(manager.getState()));

        manager.setMode(ShelfMode.NORMAL);
        assertTrue(manager.getSelectedFiles().isEmpty());
    }
}
