package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The reading settings changed from the reader's menu: the open page is laid out again with them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderFontSizeTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<TextViewerActivity> reader;

    @After
    public void tearDown() {
        close();
        ReaderSettings.setFontSize(18);
    }

    private void close() {
        if (reader != null) {
            reader.pause().stop().destroy();
            reader = null;
        }
    }

    @Test
    public void aLargerFontFromTheSettingsMenuLaysThePageOutAgainAndIsKept() throws Exception {
        File book = folder.newFile("orchard.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("The pickers filled their baskets under the apple trees, row ").append(i).append(".\n");
        }
        Files.write(book.toPath(), text.toString().getBytes("UTF-8"));
        ReaderSettings.setFontSize(18);
        reader = ReaderTestBooks.open(book, "layout-font-book");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        long endBefore = page.getCurrentShowingPageBitmap().getEndLocation();

        // middle tap -> reader menu -> settings -> font size up, three times
        ReaderTestBooks.tap(reader.get(), page, 0.5f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReaderMenuPopup);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_settings).performClick();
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
        close();
        assertEquals(21, ReaderSettings.getFontSize());
        reader = ReaderTestBooks.open(book, "layout-font-book");
        TextDraw reopened = ReaderTestBooks.firstPage(reader.get());
        assertEquals(endAfter, reopened.getCurrentShowingPageBitmap().getEndLocation());
    }
}
