package com.baidu.shucheng.reader.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng91.R;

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

    private ActivityController<PdfViewerActivity> open(File file) {
        Intent intent = new Intent().putExtra("absolutePath", file.getAbsolutePath());
        return Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
    }

    @Test
    public void theNavigationMenuJumpsToATypedPageKeptWithinTheBook() throws Exception {
        File pdf = folder.newFile("three.pdf");
        StringBuilder doc = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count 3 >> endobj\n");
        for (int i = 0; i < 3; i++) {
            doc.append(i + 2).append(" 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n");
        }
        Files.write(pdf.toPath(), doc.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        ActivityController<PdfViewerActivity> controller = open(pdf);
        PdfViewerActivity activity = controller.get();

        activity.findViewById(R.id.pdf_page_view).performClick();
        Dialog navigation = ShadowDialog.getLatestDialog();
        assertTrue(navigation.isShowing());
        assertEquals("1 / 3", ((TextView) navigation.findViewById(R.id.page_indicator)).getText().toString());

        navigation.findViewById(R.id.page_button).performClick();
        Dialog jump = ShadowDialog.getLatestDialog();
        assertTrue(jump instanceof PageJumpMenu && jump.isShowing());
        EditText input = (EditText) jump.findViewById(R.id.page_input);
        // An empty field does nothing.
        jump.findViewById(R.id.ok_button).performClick();
        assertTrue(jump.isShowing());
        // A page past the end is kept to the last page.
        input.setText("9");
        assertEquals("3", input.getText().toString());
        jump.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3 / 3", ((TextView) navigation.findViewById(R.id.page_indicator)).getText().toString());
        controller.destroy();
    }

    @Test
    public void aFileThatIsNoPdfClosesTheViewer() throws Exception {
        File notPdf = folder.newFile("notes.pdf");
        Files.write(notPdf.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));
        assertTrue(open(notPdf).get().isFinishing());
    }
}
