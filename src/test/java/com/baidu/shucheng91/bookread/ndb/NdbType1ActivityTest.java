package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareaderlib.parser.ndb.NdbFiles;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The NDB contents screen the reader opens for a .ndb book: the copy protection stays in force. */
@RunWith(RobolectricTestRunner.class)
public class NdbType1ActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<NdbType1Activity> controller;
    private ActivityController<TextViewerActivity> reader;
    private File book;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        NdbParser.release();
        if (book != null) {
            new File(NdbParser.getTextPath(book.getAbsolutePath())).delete();
        }
    }

    private NdbType1Activity open(File file) {
        book = file;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NdbType1Activity.class)
                .putExtra("ndbtype1filepath", file.getAbsolutePath());
        controller = Robolectric.buildActivity(NdbType1Activity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The reader's contents item on a .ndb book opens this screen (TVA.handleReaderOpen); the book's protection refuses it. */
    @Test
    public void aCopyProtectedBookIsRefused() throws Exception {
        book = new NdbFiles().chapters("One", "It began.", "Two", "It ended.").write(folder.newFile("tale.ndb"));
        reader = ReaderTestBooks.open(book, "readermisc-ndb");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // the reader shows the book's text (unpacked), not the NDB file's bytes
        assertTrue(page.getCurrentShowingPageBitmap().getText(), page.getCurrentShowingPageBitmap().getText().contains("It began."));
        ReaderTestBooks.tap(reader.get(), page, 0.5f);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_catalog).performClick();
        ShadowActivity.IntentForResult started = shadowOf(reader.get()).getNextStartedActivityForResult();
        assertEquals(NdbType1Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(book.getPath(), started.intent.getStringExtra("ndbtype1filepath"));
        controller = Robolectric.buildActivity(NdbType1Activity.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed_load_help_protection),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aFileThatIsNoNdbBookIsNotOpened() throws Exception {
        File file = folder.newFile("plain.ndb");
        Files.write(file.toPath(), "just text".getBytes("UTF-8"));

        NdbType1Activity activity = open(file);

        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.invalid_pdb)));
        assertTrue(activity.isFinishing());
    }
}
