package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The reader menu's progress bar, dragged in the reader: the page moves to that place of the book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuSeekTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @Test
    public void draggingTheProgressBarMovesTheReaderToThatPlace() throws Exception {
        File book = books.write("meadow.txt",
                ReaderTestBooks.numberedLines("The mowers crossed the meadow, row number %d.", 1000, 400));
        // a shelf book of the device (its own id, no chapter list): the bar runs over the 10000-step scale
        ActivityController<TextViewerActivity> reader = books.open(book, "menus-seek-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        assertTrue(page.getCurrentShowingPageBitmap().getText().contains("row number 1000"));

        ReaderMenuPopup menu = ReaderTestBooks.menu(reader.get(), page);
        SeekBar bar = menu.findViewById(R.id.menu_dimen_seek_bar);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_panel_a).getVisibility());
        assertEquals(9999, bar.getMax());

        // the user drags the bar to the middle and lets go
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(5000);
        drag.onProgressChanged(bar, 5000, true);
        drag.onStopTrackingTouch(bar);

        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap().getText().contains("row number 12")
                && !reader.get().isWaiting());
        assertFalse(page.getCurrentShowingPageBitmap().getText().contains("row number 1000"));
    }
}
