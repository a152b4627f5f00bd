/*
 * Checks that NdzInformation reads an archive whose entries are themselves zip archives, each
 * holding one text chapter, and that it refuses an archive with no entries. The helper packed
 * builds one inner archive in memory. The helper open writes the outer archive to a temporary file
 * from its alternating name and byte-array arguments. It then gives the book a context, its path
 * and a fresh BookProgress, and each test calls loadContent before getSettings.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NdzInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The try block closes the stream before toByteArray runs, because closing is what writes the
     * zip's central directory; reading the bytes earlier would give an incomplete archive.
     */
    private static byte[] packed(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * The entries alternate name and bytes, so an odd count fails at entries[i + 1]. With no
     * entries the outer archive is written empty, which is the case the refusal test needs.
     */
    private NdzInformation open(String name, Object... entries) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        NdzInformation info = new NdzInformation();
        info.setContext(RuntimeEnvironment.getApplication());
        info.setBookName(file.getAbsolutePath());
        info.setProgress(new BookProgress());
        return info;
    }

    @Test
    public void readsPackedChaptersInOrder() throws Exception {
        NdzInformation info = open("serial.ndz", "ch01.zip", packed("ch01.txt", "First"),
                "ch02.zip", packed("ch02.txt", "Second"));

        // Packed chapters are reported as plain text, the same type the zip, RAR and UMD tests
        // expect.
        assertEquals(BookType.TEXT, info.loadContent());
        PageSource pages = info.getSettings();
        assertEquals(2, pages.getChapterCount());
        // The reader starts at the first packed entry, "ch01.zip". After moveNext the same call to
        // getReader gives the second entry's text.
        assertEquals("First", pages.getReader().readChunk().toString());
        pages.moveNext();
        assertEquals("Second", pages.getReader().readChunk().toString());
        pages.release();
    }

    @Test(expected = ReaderMessageException.class)
    public void aBookWithoutChaptersIsRefused() throws Exception {
        // A book with zero chapters makes loadContent throw ReaderMessageException instead of
        // returning a type.
        open("empty.ndz").loadContent();
    }
}
