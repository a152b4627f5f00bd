/*
 * Tests EpubInformation against a small EPUB built in a temporary folder. The EPUB has a container
 * pointing to content.opf, a manifest and spine of two XHTML sections, and an NCX table of
 * contents. One test reads the sections as text chunks. One checks that chapters past the free
 * count have no path until a purchase is cached. One checks that seeking back to offset 0 replays
 * a chapter from its start.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.favorite.CacheLoader;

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
public class EpubInformationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * container.xml names OEBPS/content.opf, whose spine orders c1 then c2 and whose toc attribute
     * points to the NCX holding the chapter titles. The second navPoint's src carries a #top
     * fragment. one.xhtml holds an entity, a run of spaces and an image for the text extraction to
     * handle.
     */
    private File writeEpub(String name) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap>"
                    + "<navPoint><navLabel><text>The Start</text></navLabel><content src=\"text/one.xhtml\"/></navPoint>"
                    + "<navPoint><navLabel><text>The End</text></navLabel><content src=\"text/two.xhtml#top\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/text/one.xhtml", "<html><head><title>x</title></head><body>"
                    + "<h1>One</h1><p>Tom &amp; Ann   walked.</p><img src=\"a.png\"/></body></html>");
            put(zip, "OEBPS/text/two.xhtml", "<html><body><p>They came home.</p></body></html>");
        }
        return file;
    }

    /**
     * Writes one zip entry holding the text as UTF-8 bytes.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private EpubInformation open(File file, String bookId) {
        // setBookName receives the full path. The progress's book id is the key the price and
        // purchase caches are looked up by, as the savePrice and saveEpubBuyInfo calls in the paid
        // test show.
        EpubInformation info = new EpubInformation();
        info.setContext(RuntimeEnvironment.getApplication());
        info.setBookName(file.getAbsolutePath());
        BookProgress progress = new BookProgress();
        progress.setBookId(bookId);
        info.setProgress(progress);
        return info;
    }

    @Test
    public void readsSectionsAsText() throws Exception {
        EpubInformation info = open(writeEpub("novel.epub"), "epub-free");
        assertEquals(BookType.TEXT, info.loadContent());

        ChapterInfo first = info.getChapter(0);
        assertEquals("The Start", first.getChapterName());
        PageSource pages = info.getSettings();
        assertEquals(2, pages.getChapterCount());
        // Each readChunk returns one block ending in a newline. The h1 gives "One\n", and the
        // paragraph gives "Tom & Ann walked.\n" with &amp; decoded and the run of spaces
        // collapsed. The image adds no text, and null marks the end of the chapter.
        assertEquals("One\n", pages.getReader().readChunk().toString());
        assertEquals("Tom & Ann walked.\n", pages.getReader().readChunk().toString());
        assertNull(pages.getReader().readChunk());
        // moveNext goes to the second spine item, whose single paragraph is the next chunk.
        pages.moveNext();
        assertEquals("They came home.\n", pages.getReader().readChunk().toString());
        pages.release();
    }

    @Test
    public void aChapterPastTheFreeOnesIsLockedUntilBought() throws Exception {
        BookPriceBean price = new BookPriceBean();
        // With one free chapter, index 0 is readable and index 1 is locked, which shows as a null
        // path.
        price.setFreechapter(1);
        CacheLoader.savePrice("epub-paid", price);
        EpubInformation info = open(writeEpub("paid.epub"), "epub-paid");

        assertNotNull(info.getChapter(0).getPath());
        assertNull(info.getChapter(1).getPath());

        EpubBuyInfoBean bought = new EpubBuyInfoBean();
        bought.setBuy(true);
        // The purchase is saved after the EpubInformation was created, yet the same object then
        // unlocks chapter 1, so getChapter consults the purchase cache on each call.
        CacheLoader.saveEpubBuyInfo("epub-paid", bought);
        assertNotNull(info.getChapter(1).getPath());
    }

    @Test
    public void aChapterReadOnceIsReadAgainFromItsStart() throws Exception {
        EpubInformation info = open(writeEpub("again.epub"), "epub-again");
        assertEquals(BookType.TEXT, info.loadContent());
        PageSource pages = info.getSettings();
        // Reading the heading and the paragraph moves the reader past the chapter's text before
        // the seek.
        pages.getReader().readChunk();
        pages.getReader().readChunk();

        // turned back to the chapter's first page: its text comes again from the start
        pages.getReader().seek(0, true);
        assertEquals("One\n", pages.getReader().readChunk().toString());
        assertEquals("Tom & Ann walked.\n", pages.getReader().readChunk().toString());
        pages.release();
    }
}
