/*
 * Flips switches of the settings menu, and the reader menu's night toggle, on an open reader. It
 * checks what the reader does at once and what is kept afterwards. Most tests write a 200-line
 * book, open it and reach the settings menu with a tap in the middle of the first page; one test
 * opens an online chapter through a link instead. The switches write settings that outlive the
 * activity. tearDown therefore closes the books, restores each setting's default and reapplies the
 * theme, so later tests see day mode.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.setting.ReaderSettings;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The switches of the reader's settings menu (a device book's middle tap: NoBookMenu) and the reader menu's night
 * toggle, each through the open reader: what the reader does with it, and that it is kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSettingTogglesTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        ReaderSettings.setReadScreenSet(0);
        ReaderSettings.setSupportVolumeTurnPage(true);
        ReaderSettings.setEyeProtect(false);
        ReaderSettings.setOpenLocalReadReward(true);
        ReaderSettings.setDayMode(true);
        ThemeManager.applyTheme();
    }

    private ActivityController<TextViewerActivity> open(String name) throws Exception {
        // Writes a 200-line text book under the given name and opens it with no book id.
        File book = books.write(name, ReaderTestBooks.numberedLines("The ferry crossed the bay at dawn, trip %d.", 0, 200));
        return books.open(book, null);
    }

    /** A device book's middle tap: the settings menu. */
    private static NoBookMenu settingsMenu(ActivityController<TextViewerActivity> reader, TextDraw page) {
        // Taps at 0.5 of the page, its middle. The assertion message is the latest dialog's own
        // string, so a failure shows which dialog opened instead.
        ReaderTestBooks.tap(reader.get(), page, 0.5f);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof NoBookMenu);
        return (NoBookMenu) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLandscapeSwitchTurnsTheReaderAndIsKept() throws Exception {
        // The test treats 0 as portrait, which the first assertion confirms; tearDown stores 0
        // again.
        ReaderSettings.setReadScreenSet(0);
        ActivityController<TextViewerActivity> reader = open("landscape.txt");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.get().getRequestedOrientation());

        ReaderTestBooks.click(settingsMenu(reader, page).findViewById(R.id.horizontal_screen));
        // 200 ms of main-looper time lets the orientation change run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.get().getRequestedOrientation());

        books.close(reader);
        // A different file is opened, so the kept orientation applies to the whole reader, not
        // just to one book.
        ActivityController<TextViewerActivity> reopened = open("landscape2.txt");
        ReaderTestBooks.firstPage(reopened.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reopened.get().getRequestedOrientation());
    }

    @Test
    public void withTheVolumeKeySwitchOffTheVolumeKeysTurnNoPage() throws Exception {
        ReaderSettings.setSupportVolumeTurnPage(true);
        ActivityController<TextViewerActivity> reader = open("volume.txt");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // The location of the first line's head marks the page; turning the page would change it.
        long first = page.getFirstLineHeadInfo().location;

        NoBookMenu menu = settingsMenu(reader, page);
        assertTrue(menu.findViewById(R.id.volumn_page_turn).isSelected());
        ReaderTestBooks.click(menu.findViewById(R.id.volumn_page_turn));
        // The menu is closed and the looper drained so the key event goes to the reader, not to
        // the dialog.
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        reader.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, page.getFirstLineHeadInfo().location);
        // The menu shown again has the switch off, so the change was stored and not just drawn.
        assertFalse(settingsMenu(reader, page).findViewById(R.id.volumn_page_turn).isSelected());
    }

    @Test
    public void theEyeProtectionSwitchLaysTheAmberLayerOverTheReader() throws Exception {
        ReaderSettings.setEyeProtect(false);
        ActivityController<TextViewerActivity> reader = open("eyes.txt");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // The first child of the content frame is the reader's root view, which carries the layer
        // as its foreground.
        View root = ((ViewGroup) reader.get().findViewById(android.R.id.content)).getChildAt(0);
        assertNull(root.getForeground());

        NoBookMenu menu = settingsMenu(reader, page);
        ReaderTestBooks.click(menu.findViewById(R.id.eye_protect_mode));
        assertTrue(root.getForeground() instanceof ColorDrawable);
        // Compares the layer colour's exact ARGB value.
        assertEquals(0x33FFA000, ((ColorDrawable) root.getForeground()).getColor());
        assertTrue(ReaderSettings.isEyeProtect());

        // A second tap removes the layer and leaves no foreground.
        ReaderTestBooks.click(menu.findViewById(R.id.eye_protect_mode));
        assertNull(root.getForeground());
    }

    @Test
    public void theRewardSwitchTurnedOffIsWhatTheReaderAndTheMenuRead() throws Exception {
        // Refreshes the home config and waits until it reports the reward enabled, before the
        // reader and its menu are opened.
        HomeConfig.refresh();
        BookServiceRule.await(HomeConfig::isRewardEnabled);
        ReaderSettings.setOpenLocalReadReward(true);
        ActivityController<TextViewerActivity> reader = open("reward.txt");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        // on -> off asks first; the dialog's close button turns it off
        NoBookMenu menu = settingsMenu(reader, page);
        View reward = menu.findViewById(R.id.reward);
        assertTrue(reward.isSelected());
        ReaderTestBooks.click(reward);
        // Turning the switch from on to off opens a confirmation dialog first; its positive button
        // is the one that turns it off.
        AlertDialogBuilder ask = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        ReaderTestBooks.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // The setting read back is isTxtAdEnabled, which must now be false.
        assertFalse(ReaderSettings.isTxtAdEnabled());

        // the menu shown again shows it off
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settingsMenu(reader, page).findViewById(R.id.reward).isSelected());
    }

    /** The book's text-panel mode as the reader keeps it. */
    private static boolean textPanelMode(String bookId, Boolean set) {
        // Opens the store, writes the mode for the id when set is not null, reads it back and
        // closes the store in finally, so it is closed even if a call throws. Passing null only
        // reads.
        FavoriteListItem modes = new FavoriteListItem();
        modes.open(RuntimeEnvironment.getApplication());
        try {
            if (set != null) {
                modes.setEnabled(bookId, set);
            }
            return modes.isEnabled(bookId);
        } finally {
            modes.close();
        }
    }

    @Test
    public void theTextPanelSwitchTurnedOffIsKeptForTheBook() throws Exception {
        // Stores the text-panel mode as on for id 5101, the bookid in the link below, so the
        // toggle starts selected.
        textPanelMode("5101", true);
        ActivityController<TextViewerActivity> reader = books.openLink(
                "ndaction:readonline(/book/read?bookid=5101&name=Signal%20Line&chapterindex=0)", "Readera's online chapter");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_settings).performClick();
        NoBookMenu menu = (NoBookMenu) ShadowDialog.getLatestDialog();
        View toggle = menu.findViewById(R.id.tp_mc_txt_pnl_toggle_btn);
        assertTrue(toggle.isSelected());
        ReaderTestBooks.click(toggle);
        assertFalse(toggle.isSelected());
        // Read straight from the store, proving the off state was written for that book and not
        // just shown.
        assertFalse(textPanelMode("5101", null));
    }

    @Test
    public void nightModeFromTheReaderMenuDarkensThePageAndIsKept() throws Exception {
        ReaderSettings.setDayMode(true);
        ThemeManager.applyTheme();
        File book = books.write("night.txt", ReaderTestBooks.numberedLines("WWW MMM lights on the water, line %d.", 0, 100));
        ActivityController<TextViewerActivity> reader = books.open(book, "toggles-night-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // The day and night background colours are looked up by theme name, so the checks follow
        // the themes rather than fixed values.
        int day = ThemeManager.getTheme("custom_day").getBackgroundColor();
        int night = ThemeManager.getTheme("night").getBackgroundColor();
        int pixels = page.getWidth() * page.getHeight();
        // More than half the page in the day colour confirms the day theme before the toggle.
        assertTrue(ReaderPageColoursTest.pixelsOf(page, day) > pixels / 2);

        ReaderTestBooks.click(ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.shortcut_side));
        assertFalse(ReaderSettings.isDayMode());
        assertTrue(ReaderPageColoursTest.pixelsOf(page, night) > pixels / 2);
        assertTrue(ReaderPageColoursTest.pixelsOf(page, ThemeManager.getTheme("night").getTextColor()) > 0);
        // No pixel may keep the day background after the switch.
        assertEquals(0, ReaderPageColoursTest.pixelsOf(page, day));

        books.close(reader);
        // Opened again with the same id, the night background must still cover most of the page.
        TextDraw reopened = ReaderTestBooks.firstPage(books.open(book, "toggles-night-book").get());
        assertTrue(ReaderPageColoursTest.pixelsOf(reopened, night) > pixels / 2);
    }
}
