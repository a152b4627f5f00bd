/*
 * Checks that RarInformation reads the text entries of a RAR archive as chapters in name order,
 * not in stored order. The book gets its context, path and a new BookProgress, then loadContent
 * runs before getSettings.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.ReaderTestBooks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RarInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheTextEntriesOfARarBook() throws Exception {
        File file = folder.newFile("book.rar");
        // The arguments alternate entry name and text, and the names use backslash separators
        // under one folder. "2.txt" is stored before "1.txt", yet "One" is read first.
        ReaderTestBooks.writeRar(file, "b\\2.txt", "Two", "b\\1.txt", "One");

        RarInformation info = new RarInformation();
        info.setContext(RuntimeEnvironment.getApplication());
        info.setBookName(file.getAbsolutePath());
        info.setProgress(new BookProgress());

        assertEquals(BookType.TEXT, info.loadContent());
        PageSource pages = info.getSettings();
        assertEquals("One", pages.getReader().readChunk().toString());
        pages.moveNext();
        assertEquals("Two", pages.getReader().readChunk().toString());
        pages.release();
    }
}
