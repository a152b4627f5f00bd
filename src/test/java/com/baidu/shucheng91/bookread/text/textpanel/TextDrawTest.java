/*
 * Exercises the text page view on its own, without the reader activity. The helper builds a bare
 * activity, points a content record at a file, initialises the page view with it and lays it out
 * at a fixed 480 by 800 pixels so pages can be composed. One test writes a 300-paragraph UTF-8
 * book and moves forward, back, to an offset and on to the last page, checking the first line's
 * location and the shown page's text each time. The other test opens a path that does not exist
 * and expects no page and no first line, even after a forward turn.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextDrawTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TextDraw open(String path) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentInfo info = new ContentInfo(activity);
        info.setFilePath(path);
        TextDraw draw = new TextDraw(activity);
        draw.init(activity, info, true);
        // Exact measure specs fix the page size, so the page breaks fall in the same places on
        // every run.
        draw.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        draw.layout(0, 0, 480, 800);
        return draw;
    }

    @Test
    public void pagesTurnForwardAndBackThroughTheBook() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Paragraph ").append(i).append(" of the book, long enough to wrap onto a second line.\n");
        }
        File book = folder.newFile("book.txt");
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        TextDraw draw = open(book.getPath());
        LineHeadInfo first = draw.getFirstLineHeadInfo();
        assertEquals(0, first.location);
        assertTrue(first.lineText.startsWith("Paragraph 0 "));

        draw.turnToNextPage();
        LineHeadInfo second = draw.getFirstLineHeadInfo();
        assertTrue(second.location > 0);
        assertEquals(draw.getCurrentShowingPageBitmap().getFirstLineHeadInfo(), second);

        draw.turnToPrevPage();
        assertEquals(0, draw.getFirstLineHeadInfo().location);

        // Every character of the text is ASCII, so this character index also equals the byte
        // position in the UTF-8 file.
        long paragraph250 = text.indexOf("Paragraph 250 ");
        draw.setOffset(paragraph250, 0, false, true);
        // Jumping to paragraph 250 must land well past the second page, and that paragraph must be
        // on the page now shown.
        assertTrue(draw.getFirstLineHeadInfo().location > second.location);
        assertTrue(draw.getCurrentShowingPageBitmap().getText().contains("Paragraph 250 "));
        // Turns until the view reports its last page; the final paragraph, number 299, must then
        // be on the shown page.
        while (!draw.isLastPage()) {
            draw.turnToNextPage();
        }
        assertTrue(draw.getCurrentShowingPageBitmap().getText().contains("Paragraph 299 "));
    }

    @Test
    public void aMissingFileShowsNoPage() {
        TextDraw draw = open(new File(folder.getRoot(), "gone.txt").getPath());

        // With no file to read, no page bitmap is composed, and a forward turn must still leave
        // the first line null.
        assertNull(draw.getCurrentShowingPageBitmap());
        draw.turnToNextPage();
        assertNull(draw.getFirstLineHeadInfo());
    }
}
