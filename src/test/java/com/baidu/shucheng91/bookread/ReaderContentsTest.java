/*
 * Writes small NDZ, CHM, ZIP, RAR, picture, NDD and NDA book files, opens each in the reader
 * through OpenedBooks and checks what the reader does with it. Container books go through
 * contentsEntry, which checks the first chapter's text and opens the contents screen from the
 * menu. pick then clicks a row and hands the screen's result back to the reader, and
 * previousAndNextChapter pages across the chapter boundary both ways. Refused books are checked
 * for the open-failed toast and a finishing reader, and link entries are checked for the screen
 * they start. Unpacked chapters land in the app storage, so each test lists their paths in
 * unpacked, and tearDown deletes them after the screens close.
 */
package com.baidu.shucheng91.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng.setting.popupmenu.ReaderMenuPopup;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.chm.CHMIndex2Activity;
import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;
import com.baidu.shucheng91.browser.iconifiedText.ChapterInfo;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import bookservice.BookServiceRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The books read by chapter files they unpack (NDZ, CHM, archives): the reader shows the chapter's text, and the
 * menu's contents entry lists the chapters and opens the one picked; read aloud starts at the page shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderContentsTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * The reader under test; a test that opens a second book reassigns it after
     * books.close(reader) has closed the first.
     */
    private ActivityController<TextViewerActivity> reader;
    /**
     * Set by contentsEntry and read by pick; kept in books, so it closes before the reader after
     * the test.
     */
    private ActivityController<? extends Activity> contents;
    /**
     * Paths under the storage's temp folder, each a file or a folder, removed recursively in
     * tearDown.
     */
    private final List<File> unpacked = new ArrayList<>();

    @After
    public void tearDown() {
        // OpenedBooks requires its close to come first in a test's own @After, so screens and the
        // main looper are done before the files go.
        books.close();
        // the chapters the books unpacked (other tests scan the storage for books)
        for (File file : unpacked) {
            delete(file);
        }
    }

    /**
     * Depth-first: children go before their folder, because File.delete fails on a non-empty
     * directory. listFiles gives null for a plain file or a missing path, which ends the
     * recursion, and a failed delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Opens the book from the shelf, checks its first page shows that text (its chapter's, not the container's
     * bytes), takes the menu's contents entry to that screen and opens it.
     */
    private Intent contentsEntry(File book, String bookId, Class<? extends Activity> screen, String text) {
        reader = books.open(book, bookId);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // The page bitmap exists only once the chapter has loaded; reading its text earlier would
        // hit null.
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap() != null);
        assertEquals(text, page.getCurrentShowingPageBitmap().getText().trim());
        // The intent the reader started for a result; it is returned so pick can answer that same
        // request.
        Intent open = ReaderTestBooks.contentsFromMenu(reader.get(), page, screen);
        // Robolectric only records a started activity, so the test builds the contents screen from
        // that intent itself.
        contents = books.keep(Robolectric.buildActivity(screen, open).setup());
        return open;
    }

    /** Picks the row in the contents list and hands its answer to the reader, which shows that chapter's text. */
    private void pick(Intent open, int row, int rows, String text) {
        ListView list = contents.get().findViewById(R.id.content_list);
        // Pins how many chapters the container gave; every caller expects 2.
        assertEquals(rows, list.getAdapter().getCount());
        shadowOf(list).performItemClick(row);
        // Robolectric passes no results between activities, so the test delivers the screen's
        // result intent to the reader under the original request.
        shadowOf(reader.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(contents.get()).getResultIntent());
        TextDraw page = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
        // Both must hold: the index alone says nothing of what the page shows, and the text alone
        // does not say which chapter the reader counts it as (row 1 is the second chapter, counted
        // from 0).
        BookServiceRule.await(() -> reader.get().getCurrentChapter() == row && page.getCurrentShowingPageBitmap() != null
                && page.getCurrentShowingPageBitmap().getText().contains(text));
    }

    @Test
    public void theContentsOfAnNdzBookOpenTheChapterPickedAndItsNeighboursFollow() throws Exception {
        // Here an NDZ is a zip whose entries are themselves zips, each holding one chapter text
        // file.
        File book = books.newFile("serial.ndz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            put(zip, "ch01.zip", packed("ch01.txt", "The lamps were lit along the quay."));
            put(zip, "ch02.zip", packed("ch02.txt", "The ferry left before dawn."));
        }
        // Listed before the book opens, so tearDown removes the unpacked chapters even when an
        // assertion fails.
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/ch01.txt")));
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/ch02.txt")));
        Intent open = contentsEntry(book, "contents-ndz", NDZContents.class, "The lamps were lit along the quay.");

        // the chapter names the reader hands over (the book's entries)
        ListView list = contents.get().findViewById(R.id.content_list);
        // getItem(1) is the second row, named after the inner zip entry ch02.zip rather than the
        // text file inside it.
        assertEquals("ch02.zip", ((ChapterInfo) list.getAdapter().getItem(1)).getName());
        pick(open, 1, 2, "The ferry left before dawn.");

        // Carries on from chapter 1, where pick left the reader.
        previousAndNextChapter("The lamps were lit along the quay.", "The ferry left before dawn.");
    }

    /**
     * From the book's second chapter: the menu's previous-chapter button shows the first (a back turn on a chapter's
     * first page only shows the head), and a tap past its last page the second again; the menu still offers the
     * book's actions.
     */
    private void previousAndNextChapter(String first, String second) {
        TextDraw page = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
        ReaderMenuPopup menu = ReaderTestBooks.menu(reader.get(), page);
        // Clears the tap gate left by the tap that opened the menu, so this click is not dropped.
        ClickThrottle.reset();
        menu.findViewById(R.id.menu_prev_page).performClick();
        BookServiceRule.await(() -> reader.get().getCurrentChapter() == 0 && page.getCurrentShowingPageBitmap() != null
                && page.getCurrentShowingPageBitmap().getText().contains(first));
        // Dismissed so the tap below reaches the page.
        menu.dismiss();
        // The one-sentence chapter fits one page, so its first page is also its last, and the next
        // forward tap crosses into chapter 1.
        assertTrue(page.isLastPage());

        // 0.9 of the width is the right side of the page, where a tap turns forward.
        ReaderTestBooks.tap(reader.get(), page, 0.9f);
        BookServiceRule.await(() -> reader.get().getCurrentChapter() == 1 && page.getCurrentShowingPageBitmap() != null
                && page.getCurrentShowingPageBitmap().getText().contains(second));
        // the chapters opened by name are still the book's: its menu keeps the book's actions
        assertEquals(android.view.View.VISIBLE, ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_panel_a).getVisibility());
    }

    @Test
    public void anNdzBookThatIsNoArchiveIsRefused() throws Exception {
        // A text file named .ndz is no zip archive.
        reader = books.open(books.write("torn.ndz", "no chapters here"), "contents-torn");

        assertEquals(reader.get().getString(R.string.book_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.get().isFinishing());
    }

    @Test
    public void aPictureOpensInThePictureScreenAndAComicArchiveIsRefused() throws Exception {
        // A 4 by 4 ARGB bitmap compressed to PNG at full quality.
        File picture = books.newFile("harbour.png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        reader = books.open(picture, null);

        // The reader hands a picture to ImageViewActivity, with its path in the
        // epub_click_img_path extra, and finishes itself.
        android.content.Intent shown = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(com.baidu.pandareader.engine.Epub.common.ImageViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), shown.getStringExtra("epub_click_img_path"));
        assertTrue(reader.get().isFinishing());
        // Removed from OpenedBooks and destroyed here, so only the second reader is left to close
        // after the test.
        books.close(reader);

        // A .cbz holding only the text "pages" gets the same open-failed toast.
        reader = books.open(books.write("harbour.cbz", "pages"), null);
        assertEquals(reader.get().getString(R.string.book_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.get().isFinishing());
    }

    @Test
    public void anAudioBookEntryOpensItsListenLink() throws Exception {
        // The .nda entry is JSON with bookId, bookName and readUrl, an ndaction listenonline link
        // whose bookid parameter names the online book.
        reader = books.open(books.write("harbour tales.nda", "{\"bookId\":\"ndaddd-audio\",\"bookName\":\"Harbour Tales\","
                + "\"readUrl\":\"ndaction:listenonline(/book/read?bookid=ndaddd-audio&opentype=0)\"}"), null);

        // the listen link hands the online book to a reader of its own; the entry's reader closes
        Intent listen = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), listen.getComponent().getClassName());
        // key_entity carries the parsed NdAction, whose bookid must match the entry's.
        assertEquals("ndaddd-audio", ((com.baidu.shucheng91.zone.ndaction.NdAction) listen.getSerializableExtra("key_entity"))
                .getParam("bookid"));
        assertTrue(reader.get().isFinishing());
    }

    @Test
    public void anNddEntryAndAnAudioEntryWithoutALinkAreRefused() throws Exception {
        // This .ndd entry carries only a bookName.
        reader = books.open(books.write("harbour tales.ndd", "{\"bookName\":\"Harbour Tales\"}"), null);
        assertEquals(reader.get().getString(R.string.book_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.get().isFinishing());
        books.close(reader);
        // Cleared so the next assertion reads the second book's toast, not the one left from the
        // first.
        ShadowToast.reset();

        // This .nda has a bookId but no readUrl.
        reader = books.open(books.write("harbour songs.nda", "{\"bookId\":\"ndaddd-audio\",\"bookName\":\"Harbour Songs\"}"), null);
        assertEquals(reader.get().getString(R.string.book_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.get().isFinishing());
        // Nothing was started: a refused entry opens no listen reader.
        assertEquals(null, shadowOf(reader.get()).getNextStartedActivity());
    }

    @Test
    public void theTopicPickedInAChmBooksContentsShowsItsTextAndItsNeighboursFollow() throws Exception {
        // The #SYSTEM filler is 3000 lines of 14 bytes plus their digits (52,893 bytes) and lies
        // before departure.htm. The second topic therefore starts past 0x8000 (32,768) of the
        // uncompressed section, which is still under the 64 KB writeLzxChm allows.
        File book = books.newFile("harbour.chm");
        // as help compilers write them: the files LZX-compressed; the second topic lies in the second frame
        ReaderTestBooks.writeLzxChm(book,
                "/toc.hhc", "<ul><li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Arrival\">"
                        + "<param name=\"Local\" value=\"arrival.htm\"></object>"
                        + "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"Departure\">"
                        + "<param name=\"Local\" value=\"departure.htm\"></object></ul>",
                "/arrival.htm", "The ship came in at noon.",
                "/#SYSTEM", ReaderTestBooks.numberedLines("system line %d.", 1, 3000),
                "/departure.htm", "The ship sailed at dusk.");
        // The reader unpacks a CHM under temp/chm, in a folder named after the book file.
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/chm/harbour.chm")));
        Intent open = contentsEntry(book, "contents-chm", CHMIndex2Activity.class, "The ship came in at noon.");

        // Row 1 is Departure, the toc's second topic.
        pick(open, 1, 2, "The ship sailed at dusk.");
        previousAndNextChapter("The ship came in at noon.", "The ship sailed at dusk.");
    }

    @Test
    public void theEntryPickedInAnArchiveBooksContentsShowsItsText() throws Exception {
        File book = books.newFile("letters.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            put(zip, "letters/first.txt", "Dear Anna, the harbour froze.".getBytes(StandardCharsets.UTF_8));
            put(zip, "letters/second.txt", "Dear Anna, the ice broke.".getBytes(StandardCharsets.UTF_8));
        }
        // Both entries sit in the letters folder, so one folder path covers them.
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/letters")));
        Intent open = contentsEntry(book, "contents-zip", CompressFileActivity.class, "Dear Anna, the harbour froze.");

        pick(open, 1, 2, "Dear Anna, the ice broke.");
    }

    @Test
    public void anArchiveBookReadAloudAfterPagingOnStartsAtThePageShown() throws Exception {
        File book = books.newFile("voyage.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            // 200 lines, days 0 to 199, long enough to fill several pages.
            put(zip, "voyage/log.txt", ReaderTestBooks.numberedLines("The ship sailed on, day %d.", 0, 200)
                    .getBytes(StandardCharsets.UTF_8));
        }
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/voyage")));
        // Bound before the reader opens; OpenedBooks ends the service after the test.
        ServiceController<TtsService> tts = books.bindTts();
        reader = books.open(book, null);
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // three pages on, as a tap at the right of the page turns them
        for (int i = 0; i < 3; i++) {
            ReaderTestBooks.tap(reader.get(), page, 0.9f);
        }
        String shown = page.getCurrentShowingPageBitmap().getText();
        // Cuts the page through its first period, for instance "The ship sailed on, day 17.";
        // anything but day 0 shows the three taps moved past the first page.
        String firstLine = shown.substring(0, shown.indexOf('.') + 1);
        assertTrue(shown, !firstLine.endsWith("day 0."));

        // The menu key is used because a book without a shelf id (null here) brings its settings
        // menu on a middle tap, not the reader's menu.
        TextToSpeech engine = ReaderTestBooks.readAloudSpeaking(ReaderTestBooks.menuFromKey(reader.get()), tts);
        // Speaking begins only after the engine reports it is ready, so the test waits for the
        // first spoken text.
        BookServiceRule.await(() -> !shadowOf(engine).getSpokenTextList().isEmpty());
        String first = shadowOf(engine).getSpokenTextList().get(0);
        // The first spoken slice must begin at the shown page's first sentence, not at the book's
        // start.
        assertTrue(first, first.startsWith(firstLine));
    }

    @Test
    public void aRarBookShowsItsFirstEntrysText() throws Exception {
        File book = books.newFile("notes.rar");
        // RAR names use a backslash as the folder mark, so both entries land in the notes folder.
        ReaderTestBooks.writeRar(book, "notes\\first.txt", "The tide came in at six.", "notes\\second.txt", "The tide went out.");
        unpacked.add(new File(StorageUtils.getAbsolutePath("temp/notes")));
        reader = books.open(book, null);

        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap() != null);
        assertEquals("The tide came in at six.", page.getCurrentShowingPageBitmap().getText().trim());
    }

    /**
     * A one-entry zip built in memory to serve as an NDZ chapter; closing the stream in try writes
     * the archive's end before the bytes are taken.
     */
    private static byte[] packed(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, name, text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * The entry uses ZipOutputStream's default deflate method; closeEntry finishes it before the
     * caller adds the next.
     */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
