package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.netprotocol.BookPriceBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderMenuPopupTest {
    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity reader = controller.get();
    private final List<String> heard = new ArrayList<>();
    private ReaderMenuPopup menu;

    /** The reading screen's side of the menu: what each entry asks of it. */
    private final ReaderMenuPopup.MenuActions actions = new ReaderMenuPopup.MenuActions() {
        @Override
        public String getProgressText(int progress) {
            return "Chapter " + progress;
        }

        @Override
        public void onBack() {
            heard.add("back");
        }

        @Override
        public void onBookNoteSwitch(boolean hideBookNote) {
            heard.add("notes " + hideBookNote);
        }

        @Override
        public void openCatalog() {
            heard.add("catalogue");
        }

        @Override
        public void onImmerseModeChanged(boolean immerse) {
            heard.add("immerse " + immerse);
        }

        @Override
        public boolean canJumpTo(int position) {
            return true;
        }

        @Override
        public void report() {
            heard.add("report");
        }

        @Override
        public void nextChapter() {
            heard.add("next");
        }

        @Override
        public void openSettings() {
            heard.add("settings");
        }

        @Override
        public void onFloatIconClick() {
            heard.add("float");
        }

        @Override
        public void localSearch() {
            heard.add("search");
        }

        @Override
        public String getBookName() {
            return "A Book";
        }

        @Override
        public void openBrightness() {
            heard.add("brightness");
        }

        @Override
        public void batchBuy() {
            heard.add("buy");
        }

        @Override
        public void openBookDetail() {
            heard.add("detail");
        }

        @Override
        public void startVoiceRead() {
            heard.add("read aloud");
        }

        @Override
        public boolean isBookshelf() {
            return false;
        }

        @Override
        public void onAddDesktopButtonClick() {
            heard.add("desktop button");
        }

        @Override
        public boolean canShowFreeInfo() {
            return false;
        }

        @Override
        public void onDetailClick() {
            heard.add("detail click");
        }

        @Override
        public void addToDesktop() {
            heard.add("desktop");
        }

        @Override
        public void onBackBrightnessClick() {
            heard.add("back brightness");
        }

        @Override
        public int getTotalPages() {
            return 40;
        }

        @Override
        public void toggleBookmark() {
            heard.add("bookmark");
        }

        @Override
        public void share() {
            heard.add("share");
        }

        @Override
        public void previousChapter() {
            heard.add("previous");
        }

        @Override
        public boolean isFloatEnabled() {
            return false;
        }

        @Override
        public void toggleDayNight() {
            heard.add("night");
        }
    };

    @Before
    public void openMenu() {
        ClickThrottle.reset();
        menu = new ReaderMenuPopup(reader, true, actions, null);
        menu.setBookId("menu-book-7");
        menu.showBrightnessPanel(false);
        menu.show();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @After
    public void close() {
        if (menu.isShowing()) {
            menu.dismiss();
        }
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
    }

    @Test
    public void theMenuShowsItsBarAndItsEntriesReachTheReader() {
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_main_panel).getVisibility());

        menu.findViewById(R.id.menu_action_fullscreen).performClick();
        menu.findViewById(R.id.shortcut_side).performClick();
        menu.findViewById(R.id.menu_action_items_tts).performClick();
        assertFalse(menu.isShowing());

        menu.show();
        menu.findViewById(R.id.menu_catalog).performClick();
        assertFalse(menu.isShowing());
        assertEquals("[bookmark, night, read aloud, catalogue]", heard.toString());
    }

    @Test
    public void theSettingsAndBrightnessEntriesCloseTheMenuFirst() {
        menu.findViewById(R.id.menu_settings).performClick();
        assertFalse(menu.isShowing());
        menu.show();
        menu.findViewById(R.id.menu_brightness).performClick();
        assertFalse(menu.isShowing());
        assertEquals("[settings, brightness]", heard.toString());
    }

    @Test
    public void aSecondChapterTapWithinHalfASecondIsDropped() {
        ClickThrottle.reset();
        menu.findViewById(R.id.menu_next_page).performClick();
        menu.findViewById(R.id.menu_next_page).performClick();
        assertTrue(menu.isShowing());
        assertEquals("[next]", heard.toString());
    }

    private ReaderMenuPopup showMenuFor(String bookId) {
        menu.dismiss();
        ReaderMenuPopup other = new ReaderMenuPopup(reader, true, actions, null);
        other.setBookId(bookId);
        other.showBrightnessPanel(false);
        other.show();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        menu = other;
        return other;
    }

    @Test
    public void readingAloudIsOffForABookThatMayNotBeReadAloud() {
        CacheLoader.savePrice("menu-silent-book", BookPriceBean.getIns("{\"voice_read\":0}"));
        ReaderMenuPopup silentMenu = showMenuFor("menu-silent-book");
        assertFalse(silentMenu.findViewById(R.id.menu_night_mode).isEnabled());
    }
}
