/*
 * Tests BookInformationFactory.createInformation for each file type, using books written into a
 * temporary folder. An .ndb file yields an NdbInformation read as text chapter by chapter. An .ndb
 * file without the format's mark is refused on loadContent. A .chm file yields a ChmInformation
 * whose chapters come from its table of contents. Folders the parsers unpack into shared storage
 * are listed in unpacked and deleted after each test, once NdbParser is released.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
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
            StorageUtils.deleteDirectory(file);
        }
    }

    private BookInformation describe(File file) {
        return BookInformationFactory.createInformation(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                new BookProgress());
    }

    @Test
    public void anNdbBookIsReadAsTextPageByPage() throws Exception {
        File file = new NdbFiles().chapters("One", "It began.", "Two", "It ended.").write(folder.newFile("tale.ndb"));
        // The text path that NdbParser derives for this book is registered before describe runs,
        // so tearDown removes it even if an assertion fails.
        unpacked.add(new File(NdbParser.getTextPath(file.getAbsolutePath())));

        BookInformation info = describe(file);
        assertTrue(info instanceof NdbInformation);
        assertEquals(BookType.TEXT, info.loadContent());

        PageSource pages = info.getSettings();
        assertEquals(2, pages.getChapterCount());
        // moveNext steps from the first chapter to the second, whose first chunk is that chapter's
        // text, "It ended.".
        assertTrue(pages.moveNext());
        assertEquals("It ended.", pages.getReader().readChunk().toString());
        pages.release();
    }

    @Test(expected = ReaderMessageException.class)
    public void anNdbFileWithoutTheNdbMarkIsRefused() throws Exception {
        File file = folder.newFile("plain.ndb");
        // The name ends in .ndb but the bytes are plain text, so loadContent must throw
        // ReaderMessageException.
        Files.write(file.toPath(), "not a book".getBytes(StandardCharsets.UTF_8));

        describe(file).loadContent();
    }

    @Test
    public void aChmBookListsTheChaptersOfItsContents() throws Exception {
        File file = folder.newFile("guide.chm");
        // The CHM is unpacked under temp/chm in a folder named after the file; that folder is
        // registered for cleanup.
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/chm/guide.chm")));
        // The table of contents lists two entries: the first uses a backslash-separated path into
        // pages, the second a root-level end.htm.
        ReaderTestBooks.writeChm(file,
                "/toc.hhc", "<ul><li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Start\">"
                        + "<param name=\"Local\" value=\"pages\\start.htm\"></object>"
                        + "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"End\">"
                        + "<param name=\"Local\" value=\"end.htm\"></object></ul>",
                "/pages/start.htm", "<p>First page</p>",
                "/end.htm", "<p>Last page</p>");

        BookInformation info = describe(file);
        assertTrue(info instanceof ChmInformation);
        assertEquals(BookType.TEXT, info.loadContent());
        List<ChapterInfo> chapters = new ArrayList<>();
        // The size is checked right after setListener with no wait, so the chapters must reach the
        // listener as soon as it is set.
        info.setListener(chapters::add);

        assertEquals(2, chapters.size());
        assertEquals("Start", chapters.get(0).getChapterName());
        // The second chapter's path must name a file holding exactly end.htm's bytes, which are
        // read back as UTF-8.
        assertEquals("<p>Last page</p>", new String(Files.readAllBytes(new File(chapters.get(1).getPath()).toPath()),
                StandardCharsets.UTF_8));
        info.onDestroy();
    }
}
