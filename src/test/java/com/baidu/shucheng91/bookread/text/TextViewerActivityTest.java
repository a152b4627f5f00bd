/*
 * Opens a local book the way the shelf does, through ReaderLauncher from a bare activity, then
 * builds the reader from the started intent and finds its TextDraw. One test turns a page, closes
 * every opened activity and reopens the book to check it resumes at that page's first line. The
 * other taps the middle of the page and follows the menu's contents item into ChapterIdentify.
 */
package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.setting.popupmenu.NoBookMenu;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.readfile.ChapterIdentify;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {
    @Rule
    public OpenedBooks books = new OpenedBooks();

    private File book;
    private ActivityController<TextViewerActivity> reader;

    @Before
    public void setUp() throws Exception {
        ClickThrottle.reset();
        // Each line is long enough to wrap, so pages hold fewer lines and a turn moves well past
        // the start.
        book = books.write("shelf-book.txt", ReaderTestBooks.numberedLines(
                "Readerc line %d of the shelf book, long enough to wrap onto a second line.", 0, 200));
    }

    /** Opens the book as the shelf does (ReaderLauncher) and waits until its first page is laid out. */
    private TextDraw open() {
        // Idling the main looper after setup lets the first page be laid out before the bitmap
        // check.
        ActivityController<Activity> shelf = books.keep(Robolectric.buildActivity(Activity.class).setup());
        ReaderLauncher.open(shelf.get(), book.getAbsolutePath());
        Intent started = shadowOf(shelf.get()).getNextStartedActivity();
        reader = books.keep(Robolectric.buildActivity(TextViewerActivity.class, started).setup());
        shadowOf(Looper.getMainLooper()).idle();
        TextDraw draw = ReaderTestBooks.findTextDraw(reader.get().getWindow().getDecorView());
        assertNotNull(draw);
        assertNotNull(draw.getCurrentShowingPageBitmap());
        return draw;
    }

    @Test
    public void aShelfBookShowsItsTextTurnsAPageAndReopensThere() {
        TextDraw draw = open();
        assertTrue(draw.getCurrentShowingPageBitmap().getText().startsWith("Readerc line 0 "));

        // A tap at 0.9 of the page turns it forward, so the first line's location becomes greater
        // than 0.
        ReaderTestBooks.tap(reader.get(), draw, 0.9f);
        LineHeadInfo second = draw.getFirstLineHeadInfo();
        assertTrue(second.location > 0);

        // Closing every opened activity lets the reader keep its place before the second open.
        books.close();
        TextDraw again = open();
        assertEquals(second.location, again.getFirstLineHeadInfo().location);
    }

    @Test
    public void aTapInTheMiddleOpensTheMenuWhoseContentsOpenTheBooksContents() {
        TextDraw draw = open();

        // A tap at the middle opens the menu instead of turning the page.
        ReaderTestBooks.tap(reader.get(), draw, 0.5f);

        // a book of the device (no book id) gets the reading-settings menu
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoBookMenu);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_contents).performClick();
        // The contents screen is started for a result, so the reader can receive the chosen
        // chapter back.
        assertEquals(ChapterIdentify.class.getName(),
                shadowOf(reader.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
