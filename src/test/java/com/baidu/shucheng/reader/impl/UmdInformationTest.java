/*
 * Checks that UmdInformation opens a UMD book written by ReaderTestBooks.writeUmd from a title,
 * chapter names and chapter texts, and splits it into those chapters. It also checks that a file
 * without the UMD mark is refused. UMDContents.getChapterName is called after loadContent and
 * answers from the book just opened.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.umd.UMDContents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UmdInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UmdInformation open(File file) {
        UmdInformation info = new UmdInformation();
        info.setContext(RuntimeEnvironment.getApplication());
        info.setBookName(file.getAbsolutePath());
        info.setProgress(new BookProgress());
        return info;
    }

    @Test
    public void readsATextUmdBookByChapter() throws Exception {
        String one = "第一章\u2029他来了。\u2029";
        String two = "第二章\u2029他走了。";
        File file = folder.newFile("story.umd");
        ReaderTestBooks.writeUmd(file, "书", new String[]{"第一章", "第二章"}, new String[]{one, two});

        UmdInformation info = open(file);
        assertEquals(BookType.TEXT, info.loadContent());
        // The offset is twice the character count, that is two bytes per character. The first
        // chapter is 9 characters long: 3 for the title, 1 separator, 4 for the sentence and 1
        // more separator. That gives byte 18, where the second chapter begins, so its name "第二章"
        // is returned.
        assertEquals("第二章", UMDContents.getChapterName(one.length() * 2));

        PageSource pages = info.getSettings();
        assertEquals(2, pages.getChapterCount());
        assertTrue(pages.moveNext());
        assertEquals(two, pages.getReader().readChunk().toString());
        pages.release();
    }

    @Test(expected = ReaderMessageException.class)
    public void aFileWithoutTheUmdMarkIsRefused() throws Exception {
        File file = folder.newFile("plain.umd");
        // Plain UTF-8 text has no UMD mark, so loadContent throws ReaderMessageException.
        Files.write(file.toPath(), "not a book".getBytes(StandardCharsets.UTF_8));

        open(file).loadContent();
    }
}
