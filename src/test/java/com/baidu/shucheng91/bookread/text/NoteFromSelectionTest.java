package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.pandareader.engine.bean.BookNote;
import com.baidu.pandareader.engine.document.selection.TextPoint;
import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An idea written on text marked in the reader: the reader's selection listener opens the note screen (portrait) or
 * its horizontal style (landscape reading), and the idea handed back is kept on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteFromSelectionTest {
    private File book;
    private ActivityController<TextViewerActivity> reader;
    private ActivityController<? extends Activity> noteScreen;

    @Before
    public void setUp() throws Exception {
        File dir = new File(StorageUtils.getAppDir(), "notesel");
        dir.mkdirs();
        book = new File(dir, "marked.txt");
        Files.write(book.toPath(), "The first paragraph holds the marked words.\nA second one.\n"
                .getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        if (noteScreen != null) {
            noteScreen.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        ReaderSettings.setReadScreenSet(0);
        shadowOf(Looper.getMainLooper()).idle();
        book.delete();
    }

    /** Text marked on the page, as the selection hands it to the reader's note listener. */
    private NoteDrawInfo mark() {
        BookNote note = new BookNote();
        note.setSelectedText("the marked words");
        note.setStartOffset(29);
        note.setEndOffset(45);
        NoteDrawInfo selection = new NoteDrawInfo();
        selection.note = note;
        selection.isNew = true;
        selection.endPoint = new TextPoint(0, "The first paragraph holds the marked words.", new RectF(0, 10, 100, 30));
        return selection;
    }

    /** The reader's "idea" on the selection opens the screen; the typed idea comes back and is kept on the page. */
    private void writeIdea(Class<? extends Activity> expected, int input, int send) {
        reader = ReaderTestBooks.open(book, null);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        NoteDrawInfo selection = mark();
        reader.get().noteMenuListener.onIdea(selection);

        ShadowActivity.IntentForResult started = shadowOf(reader.get()).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals("the marked words", started.intent.getStringExtra("note_sign"));
        noteScreen = Robolectric.buildActivity(expected, started.intent).setup();
        Activity screen = noteScreen.get();
        ((EditText) screen.findViewById(input)).setText("Worth keeping");
        screen.findViewById(send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(reader.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(page.getNotes().contains(selection));
        assertEquals("Worth keeping", selection.note.getNoteText());
    }

    @Test
    public void anIdeaOnMarkedTextIsKeptOnThePage() {
        writeIdea(NoteShareActivity.class, R.id.ns, R.id.ky);
    }

    @Test
    public void readingAcrossTheScreenTheIdeaIsWrittenInTheHorizontalStyle() {
        ReaderSettings.setReadScreenSet(1);
        writeIdea(NoteShareHorizontalStyleActivity.class, R.id.share_input, R.id.button_play);
    }
}
