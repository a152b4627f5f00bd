/*
 * Opens the reader's settings and background menus from the reader menu and checks two behaviours.
 * The font-size plus button is disabled at the largest size. The background menu's full-screen
 * switch takes the reader full screen, and full screen still applies when the book is opened
 * again. Font size and screen control are global reader settings, so close shuts the books and
 * restores screen control on and font size 18 for later tests.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.setting.ReaderSettings;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The reader's settings menu and background menu, opened from the reader's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingMenusTest {
    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void close() {
        books.close();
        ReaderSettings.setScreenControl(true);
        ReaderSettings.setFontSize(18);
    }

    @Test
    public void theFontStopsAtItsLargestSize() throws Exception {
        File book = books.write("breakwater.txt", ReaderTestBooks.numberedLines("The sea broke on the wall, line %d.", 0, 50));
        // Size 60 is set before opening; the test treats it as the largest, so the settings menu's
        // plus button must be disabled.
        ReaderSettings.setFontSize(60);
        ActivityController<TextViewerActivity> reader = books.open(book, "menufix-largest-font");

        // reader menu -> settings: the size's plus is off, and a tap on it changes nothing
        ReaderTestBooks.menu(reader.get(), ReaderTestBooks.firstPage(reader.get())).findViewById(R.id.menu_settings).performClick();
        NoBookMenu menu = (NoBookMenu) ShadowDialog.getLatestDialog();
        assertFalse(menu.findViewById(R.id.font_size_up).isEnabled());
        // Clicked anyway through the helper; both the shown label and the stored setting must
        // still read 60.
        ReaderTestBooks.click(menu.findViewById(R.id.font_size_up));
        assertEquals("60", ((TextView) menu.findViewById(R.id.font_size)).getText().toString());
        assertEquals(60, ReaderSettings.getFontSize());
    }

    private static boolean isFullScreen(Activity reader) {
        // Full screen here means the decor view's system UI visibility has
        // SYSTEM_UI_FLAG_FULLSCREEN set; the mask ignores every other flag.
        return (reader.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void theBackgroundMenusFullScreenSwitchTakesTheReaderFullScreenAndIsKept() throws Exception {
        File book = books.write("lighthouse.txt", ReaderTestBooks.numberedLines("The lamp turned all night, line %d.", 0, 50));
        // Screen control is turned off before opening, and the test expects that to leave the
        // reader out of full screen.
        ReaderSettings.setScreenControl(false);
        ActivityController<TextViewerActivity> reader = books.open(book, "fullscreen-book");
        assertFalse(isFullScreen(reader.get()));

        // reader menu -> background menu -> full screen by itself
        ReaderTestBooks.menu(reader.get(), ReaderTestBooks.firstPage(reader.get())).findViewById(R.id.menu_brightness).performClick();
        BrightnessMenu menu = (BrightnessMenu) ShadowDialog.getLatestDialog();
        assertFalse(menu.findViewById(R.id.bg_menu_auto_fullscreen).isSelected());
        menu.findViewById(R.id.bg_menu_auto_fullscreen).performClick();
        assertTrue(menu.findViewById(R.id.bg_menu_auto_fullscreen).isSelected());
        // the menu closes and the system hands the reader its focus back: the reader is full screen
        menu.dismiss();
        reader.windowFocusChanged(true);
        assertTrue(isFullScreen(reader.get()));

        // kept: the book opened again is read full screen
        books.close(reader);
        // Opened again under the same book id; the full-screen choice must survive the close.
        ActivityController<TextViewerActivity> again = books.open(book, "fullscreen-book");
        ReaderTestBooks.firstPage(again.get());
        assertTrue(isFullScreen(again.get()));
    }
}
