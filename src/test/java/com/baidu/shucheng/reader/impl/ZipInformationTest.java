/*
 * Checks that ZipInformation reads the .txt entries of a zip as chapters ordered by the number in
 * their names, and skips other entries. It also checks that an entry whose name climbs out of the
 * archive with "../" is refused. The helper open writes UTF-8 entries to a temporary file and sets
 * up the book before loadContent.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.PageSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The entries alternate entry name and text, so an odd count fails at entries[i + 1].
     */
    private ZipInformation open(String name, String... entries) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        ZipInformation info = new ZipInformation();
        info.setContext(RuntimeEnvironment.getApplication());
        info.setBookName(file.getAbsolutePath());
        info.setProgress(new BookProgress());
        return info;
    }

    @Test
    public void readsTheTextEntriesInPageOrder() throws Exception {
        // notes.doc is not a text entry, which leaves two chapters. "book/2.txt" is read before
        // "book/10.txt" although it was written after it, because the numbers are compared as
        // numbers rather than as characters.
        ZipInformation info = open("pages.zip", "book/10.txt", "Ten", "book/2.txt", "Two", "notes.doc", "skip");

        assertEquals(BookType.TEXT, info.loadContent());
        PageSource pages = info.getSettings();
        assertEquals(2, pages.getChapterCount());
        assertEquals("Two", pages.getReader().readChunk().toString());
        pages.moveNext();
        assertEquals("Ten", pages.getReader().readChunk().toString());
        pages.release();
    }

    @Test(expected = ReaderMessageException.class)
    public void anEntryOutsideTheFolderIsNotRead() throws Exception {
        // The only entry's name leads above the archive's root. loadContent throws
        // ReaderMessageException instead of reading it.
        open("evil.zip", "../evil.txt", "x").loadContent();
    }
}
