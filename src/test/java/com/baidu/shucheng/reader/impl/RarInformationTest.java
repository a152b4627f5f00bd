package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.page.PageSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class RarInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream rar = new ByteArrayOutputStream();

    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (v >> (8 * i)));
        }
    }

    private static long crc(byte[] b, int from) {
        CRC32 crc = new CRC32();
        crc.update(b, from, b.length - from);
        return crc.getValue();
    }

    /** A RAR 4 block: CRC16 of the header after the CRC field, then the header, then data. */
    private void block(byte[] headerAfterCrc, byte[] data) {
        le(rar, crc(headerAfterCrc, 0) & 0xFFFF, 2);
        rar.write(headerAfterCrc, 0, headerAfterCrc.length);
        rar.write(data, 0, data.length);
    }

    private void storedFile(String name, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(0x74);
        le(h, 0x8000, 2);
        le(h, 32 + nameBytes.length, 2);
        le(h, data.length, 4);
        le(h, data.length, 4);
        h.write(0);
        le(h, crc(data, 0), 4);
        le(h, 0x5A210000L, 4);
        h.write(20);
        h.write(0x30);
        le(h, nameBytes.length, 2);
        le(h, 0x20, 4);
        h.write(nameBytes, 0, nameBytes.length);
        block(h.toByteArray(), data);
    }

    @Test
    public void readsTheTextEntriesOfARarBook() throws Exception {
        rar.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00}, 0, 7);
        block(new byte[]{0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0}, new byte[0]);
        storedFile("b\\2.txt", "Two");
        storedFile("b\\1.txt", "One");
        rar.write(new byte[]{(byte) 0xC4, 0x3D, 0x7B, 0x00, 0x40, 0x07, 0x00}, 0, 7);
        File file = folder.newFile("book.rar");
        Files.write(file.toPath(), rar.toByteArray());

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
