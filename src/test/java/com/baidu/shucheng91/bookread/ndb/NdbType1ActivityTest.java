/*
 * Exercises the NDB contents screen, which is reached with the book's path in the ndbtype1filepath
 * extra. One test opens a generated NDB book in the text reader, checks that its unpacked text
 * shows, follows the menu's contents entry to this screen and expects the copy-protection dialog.
 * The other test feeds the screen a plain text file named .ndb and expects an invalid_pdb toast
 * and finishing. Each test records its book so that tearDown can remove the text file the parser
 * derives from it.
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareaderlib.parser.ndb.NdbFiles;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The NDB contents screen the reader opens for a .ndb book: the copy protection stays in force. */
@RunWith(RobolectricTestRunner.class)
public class NdbType1ActivityTest {

    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * Set by each test so tearDown knows which derived text file to delete; if it stays null,
     * nothing is deleted.
     */
    private File book;

    @After
    public void tearDown() {
        books.close();
        NdbParser.release();
        if (book != null) {
            // NdbParser.getTextPath maps the book's path to the text file the parser unpacks the
            // book into.
            new File(NdbParser.getTextPath(book.getAbsolutePath())).delete();
        }
    }

    private NdbType1Activity open(File file) {
        book = file;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NdbType1Activity.class)
                .putExtra("ndbtype1filepath", file.getAbsolutePath());
        ActivityController<NdbType1Activity> controller = books.keep(Robolectric.buildActivity(NdbType1Activity.class, intent).setup());
        // Idles the main looper so work posted during setup, such as the toast and the finish, has
        // run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The reader's contents item on a .ndb book opens this screen (TVA.handleReaderOpen); the book's protection refuses it. */
    @Test
    public void aCopyProtectedBookIsRefused() throws Exception {
        book = new NdbFiles().chapters("One", "It began.", "Two", "It ended.").write(books.newFile("tale.ndb"));
        ActivityController<TextViewerActivity> reader = books.open(book, "readermisc-ndb");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        // the reader shows the book's text (unpacked), not the NDB file's bytes
        assertTrue(page.getCurrentShowingPageBitmap().getText(), page.getCurrentShowingPageBitmap().getText().contains("It began."));
        Intent started = ReaderTestBooks.contentsFromMenu(reader.get(), page, NdbType1Activity.class);
        // The menu hands over the book's path under the same extra key that the open helper uses.
        assertEquals(book.getPath(), started.getStringExtra("ndbtype1filepath"));
        books.keep(Robolectric.buildActivity(NdbType1Activity.class, started).setup());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed_load_help_protection),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aFileThatIsNoNdbBookIsNotOpened() throws Exception {
        // Only the .ndb name is right; the content is plain text.
        File file = books.write("plain.ndb", "just text");

        NdbType1Activity activity = open(file);

        // Only the start of the toast is compared, so anything after the invalid_pdb string does
        // not matter.
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.invalid_pdb)));
        assertTrue(activity.isFinishing());
    }
}
