/*
 * Drives the in-book search of a text reader under Robolectric. OpenedBooks writes a book and
 * opens it in TextViewerActivity, and the reader menu's local search item opens a SearchPopupMenu.
 * A keyword is submitted through the search editor action. The first test checks the two hits, the
 * page shown for a picked hit, and the step back through the navigation bar. The second checks
 * that a missing keyword leaves the list empty and shows the empty note.
 */
package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.search.SearchResult;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import bookservice.BookServiceRule;

/** The reader menu's in-book search: a keyword's hits, a picked hit shown, the navigation bar stepping to another; no hits. */
@RunWith(RobolectricTestRunner.class)
public class InBookSearchTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    @Test
    public void aKeywordIsFoundInTheBookAndTheNavigationBarStepsBetweenItsHits() throws Exception {
        // The keyword is on the second line and the last line, with numbered filler lines between,
        // so the two hits land on different pages, as the checks after the click require.
        File book = books.write("moon.txt", "The night was long.\nA silver moon rose over the hill.\n"
                + ReaderTestBooks.numberedLines("No one saw it from the valley, line %d.", 0, 150) + "Later the moon set.\n");
        ActivityController<TextViewerActivity> reader = books.open(book, "reader1-search");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_action_items_local_search).performClick();
        SearchPopupMenu menu = (SearchPopupMenu) ShadowDialog.getLatestDialog();
        EditText input = menu.findViewById(R.id.search_box);
        input.setText("moon");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = menu.findViewById(R.id.result_list);
        // The list's adapter is a HeaderViewListAdapter, so the hits are read from the adapter it
        // wraps.
        ListAdapter results = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Both the result count and the "2 matches" label are waited on, because the search fills
        // them in after the editor action returns.
        BookServiceRule.await(() -> results.getCount() == 2 && ((TextView) menu.findViewById(R.id.num)).getText().toString()
                .startsWith("2 matches"));
        SearchResult first = (SearchResult) results.getItem(0);
        assertEquals("A silver moon rose over the hill.", first.getText());
        // The offset counts characters from the start of the hit's line: "A silver " is 9
        // characters long, so "moon" starts at 9.
        assertEquals(9, first.getKeywordOffset());

        // a picked hit: the reader shows its page, the navigation bar takes the list's place and steps back to the other
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getCurrentShowingPageBitmap().getText().contains("Later the moon set."));
        assertTrue(!page.getCurrentShowingPageBitmap().getText().contains("A silver moon"));
        // After the pick, the latest dialog is the navigation bar, and its prev button steps back
        // to the first hit's page.
        ShadowDialog.getLatestDialog().findViewById(R.id.prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getCurrentShowingPageBitmap().getText().contains("A silver moon rose over the hill."));
    }

    @Test
    public void aKeywordNotInTheBookShowsNoHitsAndTheEmptyNote() throws Exception {
        // Numbered filler lines only, none containing the keyword.
        File book = books.write("valley.txt", ReaderTestBooks.numberedLines("No one saw it from the valley, line %d.", 0, 40));
        ActivityController<TextViewerActivity> reader = books.open(book, "readertests-search");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_action_items_local_search).performClick();
        SearchPopupMenu menu = (SearchPopupMenu) ShadowDialog.getLatestDialog();
        EditText input = menu.findViewById(R.id.search_box);
        input.setText("dragon");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        TextView empty = menu.findViewById(R.id.empty_view);
        // The empty view becoming visible ends the wait; its text must be the search_end string.
        BookServiceRule.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(reader.get().getString(R.string.search_end), empty.getText().toString());
        assertTrue(((TextView) menu.findViewById(R.id.num)).getText().toString().startsWith("0 matches"));
        ListView list = menu.findViewById(R.id.result_list);
        // When nothing is found, the list has no footer views and its adapter reports zero rows.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(0, list.getAdapter().getCount());
    }
}
