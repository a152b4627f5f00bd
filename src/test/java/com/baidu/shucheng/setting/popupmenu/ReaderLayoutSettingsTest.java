package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.Utils;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The reading settings changed from the reader's menu: the open page is laid out again with them. Native graphics:
 * the legacy Paint measures text without its size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderLayoutSettingsTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        ReaderSettings.setFontSize(18);
        ReaderSettings.setFormatType(3);
        ReaderSettings.setCustomizedLeftRightPadding(18);
        ReaderSettings.setCustomizedHSpace(2);
        ReaderSettings.setFirstLineIndent(true);
    }

    @Test
    public void aLargerFontFromTheSettingsMenuLaysThePageOutAgainAndIsKept() throws Exception {
        File book = books.write("orchard.txt",
                ReaderTestBooks.numberedLines("The pickers filled their baskets under the apple trees, row %d.", 0, 300));
        ReaderSettings.setFontSize(18);
        ActivityController<TextViewerActivity> reader = books.open(book, "layout-font-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        long endBefore = page.getCurrentShowingPageBitmap().getEndLocation();

        // reader menu -> settings -> font size up, three times
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_settings).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoBookMenu);
        NoBookMenu menu = (NoBookMenu) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            ClickThrottle.reset();
            menu.findViewById(R.id.font_size_up).performClick();
        }
        assertEquals("21", ((TextView) menu.findViewById(R.id.font_size)).getText().toString());

        // the open page starts where it did and holds less of the book
        PageView shown = page.getCurrentShowingPageBitmap();
        assertEquals(0, shown.getStartLocation());
        long endAfter = shown.getEndLocation();
        assertTrue(endAfter + " < " + endBefore, endAfter < endBefore);

        // the size is kept: the book opened again is laid out with it
        menu.dismiss();
        books.close(reader);
        assertEquals(21, ReaderSettings.getFontSize());
        TextDraw reopened = ReaderTestBooks.firstPage(books.open(book, "layout-font-book").get());
        assertEquals(endAfter, reopened.getCurrentShowingPageBitmap().getEndLocation());
    }

    @Test
    public void widerSideMarginsFromTheSpacingMenuLayThePageOutAgain() throws Exception {
        File book = books.write("vineyard.txt",
                ReaderTestBooks.numberedLines("Row %d: the vines were tied along the wires of the slope, and the pickers walked "
                        + "between them with baskets, talking of the weather, the harvest and the long road down to the town.", 0, 100));
        ReaderSettings.setCustomizedLeftRightPadding(18);
        ActivityController<TextViewerActivity> reader = books.open(book, "layout-margin-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());

        // reader menu -> settings -> own page format -> the spacing menu
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.style_switch_punch).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadSettingPopupMenu);
        assertEquals(4, ReaderSettings.getFormatType());
        int shownBefore = page.getCurrentShowingPageBitmap().getText().length();

        // the side margin bar dragged from 18 to its end
        SeekBar margins = ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_side_margin_bar);
        margins.setProgress(margins.getMax());
        assertEquals(margins.getMax(), ReaderSettings.getCustomizedLeftRightPadding());
        // narrower lines: the page starts where it did and holds less of the book
        PageView shown = page.getCurrentShowingPageBitmap();
        assertEquals(0, shown.getStartLocation());
        assertTrue(shown.getText().length() + " < " + shownBefore, shown.getText().length() < shownBefore);

        // wider spacing between the letters: less again
        int shownNarrow = shown.getText().length();
        SeekBar letters = ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_char_space_bar);
        letters.setProgress(letters.getMax());
        assertEquals(letters.getMax(), ReaderSettings.getCustomizedHSpace());
        int shownSpaced = page.getCurrentShowingPageBitmap().getText().length();
        assertTrue(shownSpaced + " < " + shownNarrow, shownSpaced < shownNarrow);
    }

    /** Where the first letter of the page's line begins: the leftmost pixel in the line's band not of the page's colour. */
    private static int lineStartX(TextDraw page, int line) {
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        int background = shot.getPixel(0, 0);
        int baseline = (int) page.getCurrentShowingPageBitmap().getBaseline(line);
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = baseline - 10; y < baseline; y++) {
                if (shot.getPixel(x, y) != background) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void theFirstLineIndentSwitchedOffInTheSpacingMenuMovesTheParagraphsFirstLineLeft() throws Exception {
        File book = books.write("meadow.txt",
                ReaderTestBooks.numberedLines("Row %d: the hay lay in long rows across the meadow, and the mowers rested "
                        + "in the shade of the hedge until the heat of the afternoon had passed.", 0, 60));
        ReaderSettings.setFirstLineIndent(true);
        ActivityController<TextViewerActivity> reader = books.open(book, "layout-indent-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // indented (the default): the paragraph's first line starts right of its second
        int indented = lineStartX(page, 0);
        int second = lineStartX(page, 1);
        int size = Utils.dipToPx(ReaderSettings.getFontSize());
        assertTrue(indented + " - " + second + " > " + size, indented - second > size);

        // reader menu -> settings -> own page format -> the spacing menu's indent switch
        ReaderTestBooks.menu(reader.get(), page).findViewById(R.id.menu_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.style_switch_punch).performClick();
        ClickThrottle.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_indent).performClick();
        assertEquals(false, ReaderSettings.isFirstLineIndent());

        // the menu closed (the page draws again): the first line starts where the others do
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page.getCurrentShowingPageBitmap().getStartLocation());
        int first = lineStartX(page, 0);
        second = lineStartX(page, 1);
        assertTrue(first + " ~ " + second, first >= 0 && Math.abs(first - second) < size / 4);
    }
}
