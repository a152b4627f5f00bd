package com.baidu.shucheng91.bookread.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An EPUB shelf book opened in the reader: its first chapter, and a chapter picked in its contents. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    private ActivityController<TextViewerActivity> reader;

    /** Writes an EPUB (container, OPF, NCX, two sections) and opens it from the shelf (bookId null: a book of the device); its first page is laid out. */
    private TextDraw open(String bookId) throws Exception {
        File book = books.newFile("harbour.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap>"
                    + "<navPoint><navLabel><text>The Harbour</text></navLabel><content src=\"one.xhtml\"/></navPoint>"
                    + "<navPoint><navLabel><text>The Sea</text></navLabel><content src=\"two.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/one.xhtml", "<html><body><h1>The Harbour</h1><p>The boats slept at their ropes.</p></body></html>");
            put(zip, "OEBPS/two.xhtml", "<html><body><p>The sea woke them.</p></body></html>");
        }
        reader = books.open(book, bookId);
        return ReaderTestBooks.firstPage(reader.get());
    }

    @Test
    public void anEpubBookShowsItsFirstChapterText() throws Exception {
        TextDraw page = open(null);

        String text = page.getCurrentShowingPageBitmap().getText();
        assertTrue(text, text.contains("The boats slept at their ropes."));
        assertTrue(text, !text.contains("The sea woke them."));
    }

    @Test
    public void theContentsOfAnEpubBookOpenTheChapterPicked() throws Exception {
        // a shelf book of the store: the reader menu's contents entry
        TextDraw page = open("reader1-epub");

        Intent open = ReaderTestBooks.contentsFromMenu(reader.get(), page, EpubInfoActivity.class);
        ActivityController<EpubInfoActivity> contents = books.keep(Robolectric.buildActivity(EpubInfoActivity.class, open).setup());
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);

        shadowOf(reader.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(contents.get()).getResultIntent());
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap() != null
                && page.getCurrentShowingPageBitmap().getText().contains("The sea woke them."));
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
