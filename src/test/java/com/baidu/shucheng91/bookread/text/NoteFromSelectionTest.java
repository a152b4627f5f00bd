/*
 * Drives the reader under Robolectric from a long press on a small text book's first line, through
 * the note menu, to the note screen, types an idea there, and hands the screen's result back to
 * check that the page keeps the note. writeIdea opens the book and starts the flow, sendIdea plays
 * whichever note screen was started and returns the intent that started it, and tapNote opens the
 * kept note's detail popup. The reader, page and noteScreen fields carry state between these
 * helpers within one test. sendIdea and tapNote read those fields, so a test opens the book before
 * calling them.
 */
package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;
import com.baidu.shucheng.setting.popupmenu.NoteDetailPopup;
import com.baidu.shucheng.setting.popupmenu.NoteMenuPopup;
import com.baidu.shucheng.setting.popupmenu.ThemeColorView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.setting.ReaderSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * An idea written on text marked in the reader: a long press marks a word, the note menu's idea opens the note screen
 * (portrait) or its horizontal style (landscape reading), and the idea handed back is kept on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteFromSelectionTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    private File book;
    private ActivityController<TextViewerActivity> reader;
    /**
     * Holds the note screen from the latest sendIdea call; a second call in the same test closes
     * it before building the next, so at most one note screen is live at a time.
     */
    private ActivityController<? extends Activity> noteScreen;
    private TextDraw page;

    @Before
    public void setUp() throws Exception {
        book = books.write("marked.txt", "Lighthouse\nThe keeper wrote down every ship that passed.\n");
    }

    @After
    public void tearDown() {
        books.close();
        // The read-screen set and default note colour that some tests change go back to 0 and 2,
        // so each test starts from the same settings.
        ReaderSettings.setReadScreenSet(0);
        ReaderSettings.setDefaultNoteColor(2);
    }

    /**
     * A long press on a word of the page marks it and shows the note menu; its "idea" opens the screen; the
     * typed idea comes back and is kept on the page.
     */
    private void writeIdea(Class<? extends Activity> expected, int input, int send) {
        // A null id opens the file as a book without an id; the share test passes an id instead,
        // which is what makes its share button show.
        reader = books.open(book, null);
        page = ReaderTestBooks.firstPage(reader.get());
        ReaderTestBooks.noteMenu(reader.get(), page, 0).getContentView().findViewById(R.id.note_quote).performClick();

        Intent started = sendIdea(expected, input, send, "Worth keeping");
        assertEquals("Lighthouse", started.getStringExtra("note_sign"));
        NoteDrawInfo note = page.getSelectedNote();
        // The returned note must be among the page's kept notes as well as its selected one; both
        // the marked text and the typed idea must be stored on it.
        assertTrue(page.getNotes().contains(note));
        assertEquals("Lighthouse", note.note.getSelectedText());
        assertEquals("Worth keeping", note.note.getNoteText());
    }

    /** The idea screen the reader started: the idea typed and sent, and its answer handed back to the reader. */
    private Intent sendIdea(Class<? extends Activity> expected, int input, int send, String idea) {
        // Taking the next started-for-result start consumes it, so each call sees only the screen
        // started since the last one; the class name check tells the portrait screen from the
        // horizontal style.
        ShadowActivity.IntentForResult started = shadowOf(reader.get()).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // Closes the screen from an earlier call first, as in the rewrite test, which calls
        // sendIdea twice.
        if (noteScreen != null) {
            books.close(noteScreen);
        }
        // The screen is built from the reader's own intent so it reads the same extras, and
        // books.keep hands it to the rule for closing.
        noteScreen = books.keep(Robolectric.buildActivity(expected, started.intent).setup());
        Activity screen = noteScreen.get();
        ((EditText) screen.findViewById(input)).setText(idea);
        screen.findViewById(send).performClick();
        // Idling the main looper runs the work the send click posted before the result code is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // receiveResult plays the result back into the reader with the screen's result intent,
        // which is how the idea reaches the page; it runs only after RESULT_OK was checked.
        shadowOf(reader.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return started.intent;
    }

    /** A tap on the kept note: its detail. */
    private PopupWindow tapNote(NoteDrawInfo note) {
        // The note's start point rectangle lies on the marked word, so a touch at its centre lands
        // on the note.
        RectF marked = note.startPoint.getRect();
        ReaderTestBooks.touch(reader.get(), page, marked.centerX(), marked.centerY(), 50);
        // The application's latest popup must be a NoteDetailPopup that is showing, otherwise the
        // tap missed the note.
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail instanceof NoteDetailPopup && detail.isShowing());
        return detail;
    }

    @Test
    public void anIdeaOnMarkedTextIsKeptOnThePageAndATapShowsIt() {
        writeIdea(NoteShareActivity.class, R.id.ns, R.id.ky);
        PopupWindow detail = tapNote(page.getSelectedNote());
        assertEquals("Worth keeping", ((TextView) detail.getContentView().findViewById(R.id.note_content)).getText().toString());
    }

    @Test
    public void theDetailOpensTheIdeaToBeRewritten() {
        writeIdea(NoteShareActivity.class, R.id.ns, R.id.ky);
        NoteDrawInfo note = page.getSelectedNote();
        // Clicking the detail's note_author view starts the note screen again, this time for the
        // note already kept.
        tapNote(note).getContentView().findViewById(R.id.note_author).performClick();

        Intent open = sendIdea(NoteShareActivity.class, R.id.ns, R.id.ky, "Worth keeping twice");
        // The reopened screen gets the old idea in note_content; after the new text comes back,
        // the same note object holds it and the page still has one note, so the rewrite replaced
        // the idea instead of adding a note.
        assertEquals("Worth keeping", open.getStringExtra("note_content"));
        assertEquals("Worth keeping twice", note.note.getNoteText());
        assertEquals(1, page.getNotes().size());
    }

    @Test
    public void anIdeaInTheFirstColourShowsThatColourCheckedInItsDetail() {
        // Default colour 0 gives the new note the first colour, so child 0 of note_color_list must
        // be the checked swatch; tearDown restores 2.
        ReaderSettings.setDefaultNoteColor(0);
        writeIdea(NoteShareActivity.class, R.id.ns, R.id.ky);
        ViewGroup swatches = tapNote(page.getSelectedNote()).getContentView().findViewById(R.id.note_color_list);
        assertTrue(((ThemeColorView) swatches.getChildAt(0)).isChecked());
    }

    @Test
    public void readingAcrossTheScreenTheIdeaIsWrittenInTheHorizontalStyle() {
        // With read-screen set 1 the reader starts the horizontal style screen, whose input and
        // send views have other ids; writeIdea's class check is what proves the choice.
        ReaderSettings.setReadScreenSet(1);
        writeIdea(NoteShareHorizontalStyleActivity.class, R.id.share_input, R.id.button_play);
    }

    @Test
    public void inAStoreBookTheShareOfMarkedTextOpensTheNoteScreen() {
        // the share button shows for a book with an id (the quote button is writeIdea's way in)
        reader = books.open(book, "readertests-share");
        page = ReaderTestBooks.firstPage(reader.get());
        NoteMenuPopup menu = ReaderTestBooks.noteMenu(reader.get(), page, 0);
        View share = menu.getContentView().findViewById(R.id.note_share);
        // Share must be visible before the click; this book was opened with an id.
        assertEquals(View.VISIBLE, share.getVisibility());
        ReaderTestBooks.click(share);

        // The click closes the menu and starts the note screen with the marked text and the book's
        // id as extras.
        assertFalse(menu.isShowing());
        Intent started = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        assertEquals(NoteShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Lighthouse", started.getStringExtra("note_sign"));
        assertEquals("readertests-share", started.getStringExtra("book_id"));
    }
}
