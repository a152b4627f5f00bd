package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.umd.UMDContents;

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
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class UmdInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream umd = new ByteArrayOutputStream();

    private void intLE(int v) {
        umd.write(v);
        umd.write(v >> 8);
        umd.write(v >> 16);
        umd.write(v >> 24);
    }

    private void record(int id, byte[] data) {
        umd.write('#');
        umd.write(id);
        umd.write(id >> 8);
        umd.write(0);
        umd.write(data.length + 5);
        umd.write(data, 0, data.length);
    }

    private void block(byte[] data) {
        umd.write('$');
        intLE(1);
        intLE(data.length + 9);
        umd.write(data, 0, data.length);
    }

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
        byte[] text = (one + two).getBytes(StandardCharsets.UTF_16LE);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] packed = new byte[1024];
        int packedLength = deflater.deflate(packed);

        intLE(0xDE9A9B89);
        record(0x01, new byte[]{1, 0, 0});
        record(0x02, "书".getBytes(StandardCharsets.UTF_16LE));
        record(0x0B, new byte[]{(byte) text.length, 0, 0, 0});
        block(java.util.Arrays.copyOf(packed, packedLength));
        record(0x83, new byte[]{1, 0, 0, 0});
        block(new byte[]{0, 0, 0, 0, (byte) (one.length() * 2), 0, 0, 0});
        record(0x84, new byte[]{1, 0, 0, 0});
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String title : new String[]{"第一章", "第二章"}) {
            byte[] t = title.getBytes(StandardCharsets.UTF_16LE);
            titles.write(t.length);
            titles.write(t, 0, t.length);
        }
        block(titles.toByteArray());
        record(0x0C, new byte[]{0, 0, 0, 0});
        File file = folder.newFile("story.umd");
        Files.write(file.toPath(), umd.toByteArray());

        UmdInformation info = open(file);
        assertEquals(BookType.TEXT, info.loadContent());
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
        Files.write(file.toPath(), "not a book".getBytes(StandardCharsets.UTF_8));

        open(file).loadContent();
    }
}
