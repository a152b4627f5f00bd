/*
 * Fills the notes store with a red and a green note for one book, then drives the note editor
 * screen opened for that book. The screen lists the book's notes, hides those whose colour is
 * switched off in the colour row, and deletes the checked notes it still shows when delete is
 * tapped. The tests read the store back afterwards to see which note survived. Each test must set
 * controller, since the @After step tears that activity down.
 */
package com.baidu.shucheng91.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookNote;
import com.baidu.pandareader.engine.bean.BookNoteData;
import com.baidu.shucheng91.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The note editor: a book's notes, filtered by colour; checked notes are deleted from the notes store. */
@RunWith(RobolectricTestRunner.class)
public class BookNoteEditListActivityTest {

    /**
     * The book name is shared by every stored note and passed to the screen, so queries see only
     * this test's notes.
     */
    private static final String BOOK = "Notes of the editor test";

    /**
     * Set by each test and torn down by closeScreen after it.
     */
    private ActivityController<BookNoteEditListActivity> controller;

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    /**
     * Each note gets the book name, a chapter index and a chapter name built from that index.
     */
    private static void addNote(NoteMarkDao dao, String text, int chapter) {
        BookNoteData note = new BookNoteData();
        note.setBookName(BOOK);
        note.setChapterIndex(chapter);
        note.setChapterName("Chapter " + chapter);
        note.setNoteText(text);
        dao.addNote(note);
    }

    /** A red note, and a green one in the fourth colour (index 3). */
    private static void addRedAndGreenNotes() {
        // The dao is opened before use and closed at the end.
        NoteMarkDao dao = new NoteMarkDao();
        dao.open();
        addNote(dao, "A red line", 1);
        addNote(dao, "A green line", 2);
        BookNote green = new BookNote();
        // The second queried note is taken as the green one, so the query must return notes in the
        // order they were added; saving a mark with that note id gives it colour 3.
        green.setNoteId(dao.queryNotes(BOOK).get(1).getId());
        green.setNoteText("A green line");
        green.setColor(3);
        dao.saveMark(green);
        dao.close();
    }

    /**
     * Opens a fresh dao, reads the book's notes and closes the dao even if the query throws.
     */
    private static ArrayList<BookNoteData> storedNotes() {
        NoteMarkDao dao = new NoteMarkDao();
        dao.open();
        try {
            return dao.queryNotes(BOOK);
        } finally {
            dao.close();
        }
    }

    @Test
    public void notesAreFilteredByColourAndCheckedOnesDeleted() {
        addRedAndGreenNotes();
        // The cache is reloaded from the store so that it counts both new notes.
        NoteCache.getInstance().load();
        assertEquals(2, NoteCache.getInstance().getEntrySize(BOOK));

        // The screen receives the book name under booknoteids.
        Intent intent = new Intent().putExtra("booknoteids", BOOK);
        controller = Robolectric.buildActivity(BookNoteEditListActivity.class, intent).setup();
        BookNoteEditListActivity screen = controller.get();
        assertEquals(screen.getString(R.string.book_note_edit_title),
                ((TextView) screen.findViewById(R.id.top_bar_title)).getText().toString());
        ListView list = screen.findViewById(R.id.note_edit_list);
        assertEquals(2, list.getAdapter().getCount());

        // switching the fourth colour (index 3) off hides the green note
        LinearLayout colours = screen.findViewById(R.id.a3v);
        colours.getChildAt(3).performClick();
        // Only the red note remains listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A red line", ((TextView) row.findViewById(R.id.note_edit_text)).getText().toString());

        ((CheckBox) row.findViewById(R.id.note_edit_check)).setChecked(true);
        // Delete removes the checked red note, which is still shown, from the store.
        screen.findViewById(R.id.note_edit_delete).performClick();

        ArrayList<BookNoteData> left = storedNotes();
        assertEquals(1, left.size());
        assertEquals("A green line", left.get(0).getNoteText());
        // The list empties and the empty view is shown.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.note_edit_empty).isShown());
    }

    /** A checked note whose colour is then switched off is not deleted with the notes still shown. */
    @Test
    public void aCheckedNoteHiddenByItsColourIsKept() {
        addRedAndGreenNotes();

        controller = Robolectric.buildActivity(BookNoteEditListActivity.class,
                new Intent().putExtra("booknoteids", BOOK)).setup();
        BookNoteEditListActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.note_edit_list);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.note_edit_check)).setChecked(true);
        ((LinearLayout) screen.findViewById(R.id.a3v)).getChildAt(3).performClick();
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.note_edit_check)).setChecked(true);
        // Row 1, the green note, was checked before its colour was hidden, and row 0, the red
        // note, after; only the red note is deleted.
        screen.findViewById(R.id.note_edit_delete).performClick();

        // Reading the store directly shows that the hidden green note was not deleted.
        ArrayList<BookNoteData> left = storedNotes();
        assertEquals(1, left.size());
        assertEquals("A green line", left.get(0).getNoteText());
    }
}
