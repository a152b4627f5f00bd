package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.pandareader.engine.display.control.PageNavigator;
import com.baidu.pandareader.engine.text.control.EngineController;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.core.book.reader.background.BackgroundManager;
import lib.core.book.reader.background.BackgroundStyle;

@RunWith(RobolectricTestRunner.class)
public class ReaderSettingMenusTest {
    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity reader = controller.get();
    private final List<String> heard = new ArrayList<>();

    /** The reader's page engine as the menus drive it. */
    private class Engine implements PageNavigator {
        boolean autoFullScreen;

        @Override
        public void refresh(int what) {
            heard.add("refresh " + what);
        }

        @Override
        public void setFontSize(int size) {
            heard.add("font " + size);
        }

        @Override
        public boolean isAutoFullScreen() {
            return autoFullScreen;
        }

        @Override
        public void setAutoFullScreen(boolean autoFullScreen) {
            this.autoFullScreen = autoFullScreen;
        }
    }

    @After
    public void close() {
        books.close();
        controller.pause().stop().destroy();
        ReaderSettings.setScreenControl(true);
    }

    private NoBookMenu settingsMenu() {
        NoBookMenu menu = new NoBookMenu(reader, null, "menu-book-1", null);
        menu.setEngine(new Engine());
        return menu;
    }

    @Test
    public void theFontGrowsAndTheChosenPageFormatIsKept() {
        ReaderSettings.setFontSize(20);
        ReaderSettings.setFormatType(0);
        NoBookMenu menu = settingsMenu();
        menu.show();

        menu.findViewById(R.id.font_size_up).performClick();
        menu.findViewById(R.id.style_switch_word).performClick();

        assertEquals("21", ((TextView) menu.findViewById(R.id.font_size)).getText().toString());
        assertEquals(3, ReaderSettings.getFormatType());
        assertEquals("[font 21, refresh " + EngineController.REFRESH_LAYOUT + "]", heard.toString());
        menu.dismiss();
    }

    @Test
    public void theFontStopsAtItsLargestSize() {
        ReaderSettings.setFontSize(60);
        NoBookMenu menu = settingsMenu();
        menu.show();

        assertFalse(menu.findViewById(R.id.font_size_up).isEnabled());
        menu.findViewById(R.id.font_size_up).performClick();
        assertEquals("[font 60]", heard.toString());
        menu.dismiss();
    }

    @Test
    public void aPresetBackgroundIsKeptAndReachesThePageOnlyOnce() {
        ReaderSettings.setDayMode(true);
        BrightnessMenu menu = new BrightnessMenu(reader);
        Engine engine = new Engine();
        menu.setNavigator(engine);
        menu.setListener(new ReadSettingMenu.Listener() {
            @Override
            public void onThemeChanged() {
                heard.add("theme");
            }

            @Override
            public void openMoreThemes(boolean dayMode, boolean background) {
                heard.add("more");
            }

            @Override
            public void onBack() {
                heard.add("back");
            }
        });
        menu.show();

        menu.findViewById(R.id.bg_menu_preset2).performClick();
        menu.findViewById(R.id.bg_menu_preset2).performClick();

        assertSame(BackgroundStyle.PRESETS[6], BackgroundManager.getSelectedPreset());
        assertSame(BackgroundStyle.PRESETS[6], BackgroundManager.getColorStyle(true));
        assertEquals("[refresh " + EngineController.REFRESH_THEME + ", theme]", heard.toString());
        menu.dismiss();
    }

    private static boolean isFullScreen(Activity reader) {
        return (reader.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void theBackgroundMenusFullScreenSwitchTakesTheReaderFullScreenAndIsKept() throws Exception {
        File book = books.write("lighthouse.txt", ReaderTestBooks.numberedLines("The lamp turned all night, line %d.", 0, 50));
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
        ActivityController<TextViewerActivity> again = books.open(book, "fullscreen-book");
        ReaderTestBooks.firstPage(again.get());
        assertTrue(isFullScreen(again.get()));
    }
}
