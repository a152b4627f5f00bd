/*
 * Drives the reader with small UMD books written for each test. In the first test, the contents
 * action opens the UMD catalogue, and a tap on its second row finishes it with the book path and
 * that chapter's offset; the reader, handed that result, then shows the second chapter. The second
 * test reaches the same chapter through the menu key, starts read-aloud through a bound speech
 * service, and checks that the first spoken text begins at that chapter. Both tests use the
 * book-service rule and the opened-books rule, and the teardown closes the opened books.
 */
package com.baidu.shucheng91.bookread.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.baidu.shucheng.reader.tts.TtsService;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/** The reader's contents action for a UMD book opens the UMD catalogue, whose tap hands back a chapter the reader shows. */
@RunWith(RobolectricTestRunner.class)
public class UMDContentsTest {
    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        // The catalogue's header is static, so it is cleared here to keep it from carrying into
        // the next test.
        UMDContents.setHeader(null);
    }

    @Test
    public void theReadersContentsOfAUmdBookListItsChapters() throws Exception {
        // The chapter texts use the Unicode paragraph separator U+2029 between the title and each
        // paragraph.
        String one = "The Gate\u2029He came in.\u2029";
        String two = "The Road\u2029He went away.";
        File book = books.newFile("tale.umd");
        ReaderTestBooks.writeUmd(book, "Tale", new String[]{"The Gate", "The Road"}, new String[]{one, two});

        // A book id is given here, while the second test opens the book with a null id and uses
        // the menu key.
        ActivityController<TextViewerActivity> reader = books.open(book, "joinsr-umd-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // the reader unpacked the book: its first chapter's text shows
        assertTrue(page.getCurrentShowingPageBitmap().getText(), page.getCurrentShowingPageBitmap().getText().contains("He came in."));

        Intent open = ReaderTestBooks.contentsFromMenu(reader.get(), page, UMDContents.class);
        ActivityController<UMDContents> contents = books.keep(Robolectric.buildActivity(UMDContents.class, open).setup());
        ListView list = contents.get().findViewById(R.id.content_list);
        // One row for each of the two chapters written above.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);

        assertTrue(contents.get().isFinishing());
        Intent result = shadowOf(contents.get()).getResultIntent();
        assertEquals(book.getPath(), result.getStringExtra("absolutePath"));
        // The location must be the start offset of the tapped chapter, index 1, in the catalogue's
        // static offset table.
        assertEquals(UMDContents.chapterOffsets[1], result.getLongExtra("location", -1));

        // handed back to the reader, it shows the second chapter
        shadowOf(reader.get()).receiveResult(open, android.app.Activity.RESULT_OK, result);
        // Waits until the reader has moved to the chosen chapter after receiving the result.
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap().getText().contains("He went away."));
    }

    @Test
    public void readAloudFromAChapterPickedInTheContentsStartsThere() throws Exception {
        File book = books.newFile("road.umd");
        ReaderTestBooks.writeUmd(book, "Road", new String[]{"The Gate", "The Road"},
                new String[]{"The Gate\u2029He came in.\u2029", "The Road\u2029He went away."});
        // Binds the speech service whose engine is later checked for spoken text.
        ServiceController<TtsService> tts = books.bindTts();
        // a book of the device: its menu comes with the menu key
        ActivityController<TextViewerActivity> reader = books.open(book, null);
        // Waits until the stored read-aloud show switch is 1 before the menu is used.
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        ReaderTestBooks.menuFromKey(reader.get()).findViewById(R.id.menu_catalog).performClick();
        // The catalogue is started for a result, and the same intent is passed back with the
        // result below.
        Intent open = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        ActivityController<UMDContents> contents = books.keep(Robolectric.buildActivity(UMDContents.class, open).setup());
        shadowOf((ListView) contents.get().findViewById(R.id.content_list)).performItemClick(1);
        shadowOf(reader.get()).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(contents.get()).getResultIntent());
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap().getText().contains("He went away."));

        TextToSpeech engine = ReaderTestBooks.readAloudSpeaking(ReaderTestBooks.menuFromKey(reader.get()), tts);
        BookServiceRule.await(() -> !shadowOf(engine).getSpokenTextList().isEmpty());
        // the reading starts at the chapter shown, not at the book's start
        String first = shadowOf(engine).getSpokenTextList().get(0);
        // The second chapter's text begins with its title, so the first spoken piece starts with
        // The Road.
        assertTrue(first, first.startsWith("The Road"));
    }
}
