package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.PageSource;
import com.nd.android.pandareaderlib.parser.ndb.NdbFiles;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookInformationFactoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the books unpacked to the storage (other tests scan it for books). */
    private final List<File> unpacked = new ArrayList<>();

    @After
    public void tearDown() {
        NdbParser.release();
        for (File file : unpacked) {
            delete(file);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private BookInformation describe(File file) {
        return BookInformationFactory.createInformation(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                new BookProgress());
    }

    @Test
    public void anNdbBookIsReadAsTextPageByPage() throws Exception {
        File file = new NdbFiles().chapters("One", "It began.", "Two", "It ended.").write(folder.newFile("tale.ndb"));
        unpacked.add(new File(NdbParser.getTextPath(file.getAbsolutePath())));

        BookInformation info = describe(file);
        assertTrue(info instanceof NdbInformation);
        assertEquals(BookType.TEXT, info.loadContent());

        PageSource pages = info.getSettings();
        assertEquals(2, pages.getChapterCount());
        assertTrue(pages.moveNext());
        assertEquals("It ended.", pages.getReader().readChunk().toString());
        pages.release();
    }

    @Test(expected = ReaderMessageException.class)
    public void anNdbFileWithoutTheNdbMarkIsRefused() throws Exception {
        File file = folder.newFile("plain.ndb");
        Files.write(file.toPath(), "not a book".getBytes(StandardCharsets.UTF_8));

        describe(file).loadContent();
    }

    private static void encInt(ByteArrayOutputStream out, long value) {
        int groups = 1;
        while ((value >> (7 * groups)) != 0) {
            groups++;
        }
        for (int g = groups - 1; g >= 0; g--) {
            out.write((int) ((value >> (7 * g)) & 0x7F) | (g > 0 ? 0x80 : 0));
        }
    }

    private static void intLE(ByteArrayOutputStream out, long v) {
        for (int i = 0; i < 4; i++) {
            out.write((int) (v >> (8 * i)));
        }
    }

    /** A CHM (ITSF 3) book whose files (name, text pairs) are stored in content section 0. */
    private static byte[] chm(String... files) {
        int chunkSize = 4096;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        for (int i = 0; i < files.length; i += 2) {
            byte[] name = files[i].getBytes(StandardCharsets.UTF_8);
            byte[] data = files[i + 1].getBytes(StandardCharsets.UTF_8);
            encInt(listing, name.length);
            listing.write(name, 0, name.length);
            encInt(listing, 0);
            encInt(listing, content.size());
            encInt(listing, data.length);
            content.write(data, 0, data.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("ITSF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        long[] header = {3, 0x60, 1, 0, 0};
        for (long v : header) {
            intLE(out, v);
        }
        out.write(new byte[32], 0, 32);
        long dirLength = 0x54 + chunkSize;
        long[] sections = {0x60, 0, 0x60, dirLength, 0x60 + dirLength};
        for (long v : sections) {
            intLE(out, v);
            intLE(out, 0);
        }
        out.write("ITSP".getBytes(StandardCharsets.US_ASCII), 0, 4);
        long[] dir = {1, 0x54, 0x0a, chunkSize, 2, 1, -1, 0, 0, -1, 1, 0};
        for (long v : dir) {
            intLE(out, v);
        }
        out.write(new byte[16], 0, 16);
        long[] tail = {0x54, -1, -1, -1};
        for (long v : tail) {
            intLE(out, v);
        }
        out.write("PMGL".getBytes(StandardCharsets.US_ASCII), 0, 4);
        intLE(out, chunkSize - 20 - listing.size());
        long[] links = {0, -1, -1};
        for (long v : links) {
            intLE(out, v);
        }
        out.write(listing.toByteArray(), 0, listing.size());
        out.write(new byte[chunkSize - 20 - listing.size()], 0, chunkSize - 20 - listing.size());
        out.write(content.toByteArray(), 0, content.size());
        return out.toByteArray();
    }

    @Test
    public void aChmBookListsTheChaptersOfItsContents() throws Exception {
        File file = folder.newFile("guide.chm");
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/chm/guide.chm")));
        Files.write(file.toPath(), chm(
                "/toc.hhc", "<ul><li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Start\">"
                        + "<param name=\"Local\" value=\"pages\\start.htm\"></object>"
                        + "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"End\">"
                        + "<param name=\"Local\" value=\"end.htm\"></object></ul>",
                "/pages/start.htm", "<p>First page</p>",
                "/end.htm", "<p>Last page</p>"));

        BookInformation info = describe(file);
        assertTrue(info instanceof ChmInformation);
        assertEquals(BookType.TEXT, info.loadContent());
        List<ChapterInfo> chapters = new ArrayList<>();
        info.setListener(chapters::add);

        assertEquals(2, chapters.size());
        assertEquals("Start", chapters.get(0).getChapterName());
        assertEquals("<p>Last page</p>", new String(Files.readAllBytes(new File(chapters.get(1).getPath()).toPath()),
                StandardCharsets.UTF_8));
        info.onDestroy();
    }
}
