/*
 * Opens PdfViewerActivity on files built in a temporary folder and drives its dialogs by clicks:
 * the navigation menu, the page-jump menu and the view-mode menu. Assertions read the page
 * indicator text, the RecyclerView's orientation and child layout, and the ReaderSettings values
 * the menus change. Each test must open a file through open(), which idles the main looper so
 * pages are laid out before any check. Because ReaderSettings is static, the values captured when
 * the test instance is built are written back in close.
 */
package com.baidu.shucheng.reader.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.artifex.mupdflib.TwoWayView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.setting.ReaderSettings;

import org.junit.After;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<PdfViewerActivity> controller;
    // the settings are static: the menu's switches are put back after each test
    private final int pageTurnMode = ReaderSettings.getPdfPageTurnMode();
    private final int readScreenSet = ReaderSettings.getReadScreenSet();

    /**
     * The destroy step runs only for a controller that was actually built.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
        // @After also runs after a failed test, so a changed mode never leaks into the next test.
        ReaderSettings.setPdfPageTurnMode(pageTurnMode);
        ReaderSettings.setReadScreenSet(readScreenSet);
    }

    private ActivityController<PdfViewerActivity> open(File file) {
        // The activity takes the file to show from the "absolutePath" extra.
        Intent intent = new Intent().putExtra("absolutePath", file.getAbsolutePath());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the test looks them up.
        controller = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** A PDF of three 300 x 400 pages. */
    private File threePages() throws Exception {
        File pdf = folder.newFile("three.pdf");
        // A minimal PDF: object 1 is the Pages node with Count 3, and the loop appends objects 2,
        // 3 and 4. For example, i = 0 gives "2 0 obj" and i = 2 gives "4 0 obj", each a Page with
        // a 300 by 400 MediaBox.
        StringBuilder doc = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count 3 >> endobj\n");
        for (int i = 0; i < 3; i++) {
            doc.append(i + 2).append(" 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n");
        }
        // ISO-8859-1 writes each character as exactly one byte.
        Files.write(pdf.toPath(), doc.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        return pdf;
    }

    @Test
    public void theNavigationMenuShowsAPickedThumbnailsPageAndJumpsToATypedPageKeptWithinTheBook() throws Exception {
        PdfViewerActivity activity = open(threePages()).get();

        activity.findViewById(R.id.pdf_page_view).performClick();
        Dialog navigation = ShadowDialog.getLatestDialog();
        assertTrue(navigation.isShowing());
        // The indicator reads "current / total", starting at "1 / 3" on the first page.
        assertEquals("1 / 3", ((TextView) navigation.findViewById(R.id.page_indicator)).getText().toString());

        // the thumbnail strip: the second page's thumbnail shows that page
        TwoWayView thumbnails = navigation.findViewById(R.id.thumbnail_strip);
        // Item position 1 is the second thumbnail, so the indicator must move to "2 / 3".
        thumbnails.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("2 / 3", ((TextView) navigation.findViewById(R.id.page_indicator)).getText().toString());
        RecyclerView pages = activity.findViewById(R.id.pdf_pages);
        // The child lying under the centre of the page list must be adapter position 1, so the
        // second page is the one in view.
        assertEquals(1, pages.getChildAdapterPosition(pages.findChildViewUnder(pages.getWidth() / 2f, pages.getHeight() / 2f)));

        navigation.findViewById(R.id.page_button).performClick();
        Dialog jump = ShadowDialog.getLatestDialog();
        assertTrue(jump instanceof PageJumpMenu && jump.isShowing());
        EditText input = (EditText) jump.findViewById(R.id.page_input);
        // An empty field does nothing.
        jump.findViewById(R.id.ok_button).performClick();
        // The jump dialog stays open when the field is empty.
        assertTrue(jump.isShowing());
        // A page past the end is kept to the last page.
        input.setText("9");
        // The field rewrites "9" to "3" as soon as it is set, before OK is pressed, so the clamp
        // happens while the user types.
        assertEquals("3", input.getText().toString());
        jump.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3 / 3", ((TextView) navigation.findViewById(R.id.page_indicator)).getText().toString());
    }

    @Test
    public void theViewModeMenuTurnsTheScrolledColumnIntoPagesAcross() throws Exception {
        ReaderSettings.setPdfPageTurnMode(1);
        PdfViewerActivity activity = open(threePages()).get();
        RecyclerView pages = activity.findViewById(R.id.pdf_pages);
        // scroll mode (1, the setting's default): one column, each page as tall as the screen's width makes it
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) pages.getLayoutManager()).getOrientation());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // In scroll mode a page's height follows its 300 by 400 ratio, using integer division. For
        // example, a width of 320 gives 320 * 400 / 300 = 426.
        assertEquals(width * 400 / 300, pages.getChildAt(0).getLayoutParams().height);

        activity.findViewById(R.id.pdf_page_view).performClick();
        // The navigation dialog's settings button opens the view-mode menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_button).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        assertTrue(modes instanceof ViewModeMenu && modes.isShowing());
        assertEquals(activity.getString(R.string.txtPdfScrollMode),
                ((TextView) modes.findViewById(R.id.view_mode_label)).getText().toString());

        modes.findViewById(R.id.view_mode_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(modes.isShowing());
        // Switching modes saves page mode as 2 in ReaderSettings, which close later restores.
        assertEquals(2, ReaderSettings.getPdfPageTurnMode());
        // page mode: one page a screen, turned across
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) pages.getLayoutManager()).getOrientation());
        // In page mode each page fills the list's height instead of following its ratio.
        assertEquals(RecyclerView.LayoutParams.MATCH_PARENT, pages.getChildAt(0).getLayoutParams().height);
        assertEquals(activity.getString(R.string.txtPdfPageMode),
                ((TextView) modes.findViewById(R.id.view_mode_label)).getText().toString());

        // the night switch shows the pages inverted
        activity.findViewById(R.id.pdf_page_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.night_mode_button).performClick();
        ShadowLooper.idleMainLooper();
        // Night mode shows up as a color filter on the page's ImageView.
        assertNotNull(((ImageView) pages.getChildAt(0)).getColorFilter());
    }

    @Test
    public void aFileThatIsNoPdfClosesTheViewer() throws Exception {
        File notPdf = folder.newFile("notes.pdf");
        Files.write(notPdf.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));
        // A text file named .pdf cannot be opened, so the activity is already finishing right
        // after setup.
        assertTrue(open(notPdf).get().isFinishing());
    }
}
