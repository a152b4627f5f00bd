/*
 * Checks TextInformation on plain text files whose chapter starts come from rows of a
 * "book_chapter" table in the app's "favorite.db". The helper open inserts one row per start
 * offset for the book's path, then sets up the book. The tests move through chapters with the page
 * source, read the book aloud through a TextProvider from TextProviderFactory, and ask for a
 * chapter that does not exist.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import book.reader.engine.text.io.TextReader;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng.reader.tts.provider.TextProvider;
import com.baidu.shucheng.reader.tts.provider.TextProviderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each start offset is a byte position in the file, stored with the book's absolute path as
     * the key. Rows are named "Chapter 1", "Chapter 2" and so on.
     */
    private TextInformation open(File book, long[] chapterStarts) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase("favorite.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS book_chapter (path TEXT, name TEXT, offset INTEGER)");
        for (int i = 0; i < chapterStarts.length; i++) {
            ContentValues row = new ContentValues();
            row.put("path", book.getAbsolutePath());
            row.put("name", "Chapter " + (i + 1));
            row.put("offset", chapterStarts[i]);
            db.insert("book_chapter", null, row);
        }
        db.close();
        TextInformation info = new TextInformation();
        info.setContext(context);
        info.setBookName(book.getAbsolutePath());
        info.setProgress(new BookProgress());
        return info;
    }

    @Test
    public void readsAGbkBookChapterByChapter() throws Exception {
        Charset gbk = Charset.forName("GBK");
        byte[] first = "第一章 开始\n他走进了书店。\n".getBytes(gbk);
        byte[] second = "第二章 回家\n天黑了。\n".getBytes(gbk);
        File book = folder.newFile("book.txt");
        // The two chapters are written back to back in GBK, so the second chapter begins at byte
        // first.length. That byte offset is larger than the first chapter's character count,
        // because each Chinese character takes two bytes in GBK.
        Files.write(book.toPath(), (new String(first, gbk) + new String(second, gbk)).getBytes(gbk));
        TextInformation info = open(book, new long[]{0, first.length});

        PageSource pages = info.getSettings();
        assertEquals(2, pages.getChapterCount());
        TextReader reader = pages.getReader();
        // No encoding is given anywhere in setup, so the reader finds GBK from the file's bytes.
        assertEquals("GBK", reader.getEncoding());
        assertTrue(pages.moveNext());
        assertEquals("第二章 回家\n天黑了。\n", reader.readChunk().toString());
        // After moving to the last of the two chapters, there is no next one.
        assertFalse(pages.hasNext());
        assertTrue(pages.movePrevious());
        // movePrevious puts the shared reader back at byte 0, the first chapter's start, so the
        // next readChunk reads from there.
        assertEquals(0, reader.getOffset());
        assertTrue(reader.readChunk().toString().startsWith("第一章 开始"));
        pages.release();
    }

    @Test
    public void readsTheBookAloudParagraphByParagraph() throws Exception {
        File book = folder.newFile("aloud.txt");
        Files.write(book.toPath(), "Chapter 1\nHe came.\nChapter 2\nHe left.".getBytes("UTF-8"));
        // "Chapter 1\n" is 10 bytes and "He came.\n" is 9 bytes in UTF-8, so 19 is the byte where
        // "Chapter 2" begins.
        TextInformation info = open(book, new long[]{0, 19});
        info.setBookPath("txt");

        TextProvider provider = TextProviderFactory.create(info);
        // Each readNextText returns a pair whose second part is one line with its newline. The
        // last line, "He left.", has none because the file ends without one.
        assertEquals("Chapter 1\n", provider.readNextText().second);
        assertEquals("He came.\n", provider.readNextText().second);
        assertEquals("Chapter 2\n", provider.readNextText().second);
        assertEquals("He left.", provider.readNextText().second);
        assertEquals(Integer.valueOf(3), provider.readNextText().first);
        provider.onDestroy();
    }

    @Test(expected = ChapterCountException.class)
    public void aTextBookHasOnlyChapterZero() throws Exception {
        File book = folder.newFile("one.txt");
        Files.write(book.toPath(), "text".getBytes("UTF-8"));

        // With no chapter rows the book has only chapter 0, so asking for chapter 1 throws
        // ChapterCountException.
        open(book, new long[0]).getChapter(1);
    }
}
