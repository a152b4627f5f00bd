/*
 * Checks the shelf's saved book order. Files saved in an order keep that order, and a file
 * recorded later with the current shelf index is added after them. A folder query returns only the
 * files that lie directly in that folder. Removing a path drops it both from the order and from
 * the set of recorded paths.
 */
package com.baidu.shucheng91.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.db.ShelfRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookshelfUtilTest {

    @Test
    public void newFilesGoAfterTheSavedOrderAndGoneFilesLeaveIt() {
        File root = new File(BookshelfConfig.rootPath);
        File a = new File(root, "a.txt");
        File b = new File(root, "b.epub");
        File c = new File(root, "Novels/c.txt");
        BookshelfUtil.saveOrder(Arrays.asList(b, a));

        // The new record takes the current shelf index, which places it after the two saved
        // entries.
        ShelfRecord record = BookshelfUtil.createRecord(c.getAbsolutePath(), 1L);
        record.setShelfIndex(BookshelfUtil.getShelfIndex());
        BookshelfUtil.saveRecords(Collections.singletonList(record));
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath(), c.getAbsolutePath()),
                BookshelfUtil.getSavedOrder());
        // c lies in the Novels subfolder, so the root's own order holds only b and a, still in
        // their saved order.
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()),
                BookshelfUtil.getFolderOrder(root.getAbsolutePath()));

        BookshelfUtil.removeFromOrder(Collections.singletonList(a.getAbsolutePath()));
        List<String> order = BookshelfUtil.getSavedOrder();
        assertEquals(Arrays.asList(b.getAbsolutePath(), c.getAbsolutePath()), order);
        // a was removed, so of the two paths asked about, only c is still recorded.
        assertTrue(BookshelfUtil.findRecorded(Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath()))
                .equals(Collections.singletonList(c.getAbsolutePath())));
    }
}
