package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The reader menu's progress bar, dragged in the reader: the page moves to that place of the book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuSeekTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<TextViewerActivity> reader;

    @After
    public void tearDown() {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
    }

    @Test
    public void draggingTheProgressBarMovesTheReaderToThatPlace() throws Exception {
        File book = folder.newFile("meadow.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("The mowers crossed the meadow, row number ").append(1000 + i).append(".\n");
        }
        Files.write(book.toPath(), text.toString().getBytes("UTF-8"));
        // a shelf book of the device (its own id, no chapter list): the bar runs over the 10000-step scale
        reader = ReaderTestBooks.open(book, "menus-seek-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        assertTrue(page.getCurrentShowingPageBitmap().getText().contains("row number 1000"));

        ReaderTestBooks.tap(reader.get(), page, 0.5f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReaderMenuPopup);
        ReaderMenuPopup menu = (ReaderMenuPopup) ShadowDialog.getLatestDialog();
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
