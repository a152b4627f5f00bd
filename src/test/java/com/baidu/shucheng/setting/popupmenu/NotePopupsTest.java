/*
 * Opens a two-line local text book and drives the note pop-ups on its first page with simulated
 * touches. markWord long-presses the first line, asserts that "Harbour" is selected and returns
 * the NoteMenuPopup. The tests then pick a colour, copy the word, or tap beside the menu.
 * shownPopup reads the application's latest PopupWindow, which may already be dismissed, so
 * callers check isShowing. Teardown restores default note colour 2, because picking a colour also
 * stores it as the default.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.computron.stat.Analytics;
import com.baidu.pandareader.engine.layout.note.NoteDrawInfo;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.setting.ReaderSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The note pop-ups as the reader shows them: a long press on a word of the page, a tap on a kept note. */
@RunWith(RobolectricTestRunner.class)
public class NotePopupsTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * A fresh reader and first page are created in setUp for each test.
     */
    private ActivityController<TextViewerActivity> reader;
    private TextDraw page;

    @Before
    public void setUp() throws Exception {
        reader = books.open(books.write("harbour.txt", "Harbour\nThe boats came in before the storm.\n"), null);
        page = ReaderTestBooks.firstPage(reader.get());
    }

    @After
    public void tearDown() {
        books.close();
        ReaderSettings.setDefaultNoteColor(2);
    }

    /**
     * Can return null when no pop-up was ever shown, which the long-press-below-text check allows
     * for.
     */
    private static PopupWindow shownPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A long press on the first line's word: the note menu for it. */
    private NoteMenuPopup markWord() {
        NoteMenuPopup menu = ReaderTestBooks.noteMenu(reader.get(), page, 0);
        assertEquals("Harbour", page.getSelectedNote().note.getSelectedText());
        return menu;
    }

    @Test
    public void aColourPickedForAMarkedWordKeepsItAsANoteWhoseActionsDeleteIt() {
        NoteMenuPopup menu = markWord();
        menu.getContentView().findViewById(R.id.note_color_dots).performClick();
        ((ViewGroup) menu.getContentView().findViewById(R.id.note_color_list)).getChildAt(3).performClick();

        // Picking colour 3 closes the menu, keeps the selection as a note with that colour, and
        // makes 3 the default for later notes.
        assertFalse(menu.isShowing());
        NoteDrawInfo note = page.getSelectedNote();
        assertTrue(page.getNotes().contains(note));
        assertEquals(3, note.note.getColor());
        assertEquals(3, ReaderSettings.getDefaultNoteColor());

        // a tap on the kept note (no idea written on it) brings its actions
        RectF marked = note.startPoint.getRect();
        // A hold of 50 ms is shorter than the long-press timeout, so this counts as a tap on the
        // kept note.
        ReaderTestBooks.touch(reader.get(), page, marked.centerX(), marked.centerY(), 50);
        PopupWindow actions = shownPopup();
        assertTrue(actions instanceof NoteActionPopup && actions.isShowing());
        // a like of one's own note keeps the actions open; the reader only counts it (a stat, as written)
        actions.getContentView().findViewById(R.id.note_menu_like).performClick();
        assertTrue(actions.isShowing());
        assertTrue(Analytics.getEvents().contains("onEvent|idea_like"));
        // Delete closes the actions and removes the note from the page's notes.
        actions.getContentView().findViewById(R.id.note_menu_delete).performClick();
        assertFalse(actions.isShowing());
        assertFalse(page.getNotes().contains(note));
    }

    @Test
    public void theMarkedWordIsCopied() {
        NoteMenuPopup menu = markWord();
        menu.getContentView().findViewById(R.id.note_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) reader.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Harbour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(reader.get().getString(R.string.note_copied), ShadowToast.getTextOfLatestToast());
        // Copying also ends the selection on the page.
        assertFalse(page.isSelecting());
        menu.dismiss();
    }

    @Test
    public void aLongPressBelowTheTextMarksNothingAndATapBesideTheMenuOnlyClosesIt() {
        // Pressing 2 px above the bottom edge for 100 ms longer than the long-press timeout is a
        // long press on an area without text.
        ReaderTestBooks.touch(reader.get(), page, page.getWidth() / 2f, page.getHeight() - 2,
                ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(shownPopup() == null || !shownPopup().isShowing());
        assertNull(page.getSelectedNote());

        NoteMenuPopup menu = markWord();
        // The latest dialog is recorded first so the later assertSame can show that the tap opened
        // no new dialog.
        Object before = ShadowDialog.getLatestDialog();
        ReaderTestBooks.tap(reader.get(), page, 0.5f);
        assertFalse(menu.isShowing());
        assertFalse(page.isSelecting());
        // the middle tap went to the note menu, not to the reader's menu
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
