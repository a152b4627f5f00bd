package com.baidu.shucheng91.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.chm.CHMIndex2Activity;
import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;
import com.baidu.shucheng91.browser.iconifiedText.ChapterInfo;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The reader menu's contents entry for the formats with their own contents screen: the chapter list, and the chapter picked opened. */
@RunWith(RobolectricTestRunner.class)
public class ReaderContentsTest {
    private File book;
    private ActivityController<TextViewerActivity> reader;
    private ActivityController<? extends Activity> contents;
    private final List<File> unpacked = new ArrayList<>();

    @After
    public void tearDown() {
        if (contents != null) {
            contents.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (book != null) {
            book.delete();
        }
        // the chapters the books unpacked (other tests scan the storage for books)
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

    private File bookFile(String name) {
        File dir = new File(StorageUtils.getAppDir(), "contents");
        dir.mkdirs();
        book = new File(dir, name);
        return book;
    }

    /**
     * Opens the book from the shelf, checks its first page shows that text (its chapter's, not the container's
     * bytes), takes the menu's contents entry and checks the screen it starts.
     */
    private <A extends Activity> Intent contentsEntry(String bookId, Class<A> screen, String text) {
        reader = ReaderTestBooks.open(book, bookId);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap() != null);
        assertEquals(text, page.getCurrentShowingPageBitmap().getText().trim());
        ReaderTestBooks.tap(reader.get(), page, 0.5f);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_catalog).performClick();
        Intent open = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Picks the row in the contents list and hands its answer to the reader, which shows that chapter's text. */
    private void pick(Intent open, int row, int rows, String text) {
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals(rows, list.getAdapter().getCount());
        shadowOf(list).performItemClick(row);
        shadowOf(reader.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(contents.get()).getResultIntent());
        TextDraw page = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
        BookServiceRule.await(() -> reader.get().getCurrentChapter() == row && page.getCurrentShowingPageBitmap() != null
                && page.getCurrentShowingPageBitmap().getText().contains(text));
    }

    @Test
    public void theContentsOfAnNdzBookOpenTheChapterPicked() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bookFile("serial.ndz")))) {
            put(zip, "ch01.zip", packed("ch01.txt", "The lamps were lit along the quay."));
            put(zip, "ch02.zip", packed("ch02.txt", "The ferry left before dawn."));
        }
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/ch01.txt")));
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/ch02.txt")));
        Intent open = contentsEntry("contents-ndz", NDZContents.class, "The lamps were lit along the quay.");
        contents = Robolectric.buildActivity(NDZContents.class, open).setup();

        // the chapter names the reader hands over (the book's entries)
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals("ch02.zip", ((ChapterInfo) list.getAdapter().getItem(1)).getName());
        pick(open, 1, 2, "The ferry left before dawn.");
    }

    @Test
    public void anNdzBookThatIsNoArchiveIsRefused() throws Exception {
        Files.write(bookFile("torn.ndz").toPath(), "no chapters here".getBytes(StandardCharsets.UTF_8));
        reader = ReaderTestBooks.open(book, "contents-torn");

        assertEquals(reader.get().getString(R.string.book_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.get().isFinishing());
    }

    @Test
    public void theTopicPickedInAChmBooksContentsShowsItsText() throws Exception {
        ReaderTestBooks.writeChm(bookFile("harbour.chm"),
                "/toc.hhc", "<ul><li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Arrival\">"
                        + "<param name=\"Local\" value=\"arrival.htm\"></object>"
                        + "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Departure\">"
                        + "<param name=\"Local\" value=\"departure.htm\"></object></ul>",
                "/arrival.htm", "The ship came in at noon.",
                "/departure.htm", "The ship sailed at dusk.");
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/chm/harbour.chm")));
        Intent open = contentsEntry("contents-chm", CHMIndex2Activity.class, "The ship came in at noon.");
        contents = Robolectric.buildActivity(CHMIndex2Activity.class, open).setup();

        pick(open, 1, 2, "The ship sailed at dusk.");
    }

    @Test
    public void theEntryPickedInAnArchiveBooksContentsShowsItsText() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bookFile("letters.zip")))) {
            put(zip, "letters/first.txt", "Dear Anna, the harbour froze.".getBytes(StandardCharsets.UTF_8));
            put(zip, "letters/second.txt", "Dear Anna, the ice broke.".getBytes(StandardCharsets.UTF_8));
        }
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/letters")));
        Intent open = contentsEntry("contents-zip", CompressFileActivity.class, "Dear Anna, the harbour froze.");
        contents = Robolectric.buildActivity(CompressFileActivity.class, open).setup();

        pick(open, 1, 2, "Dear Anna, the ice broke.");
    }

    private static byte[] packed(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, name, text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
