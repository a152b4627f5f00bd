package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.nd.android.pandareaderlib.parser.ndb.NdbFiles;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MagazineDispatchActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    private ActivityController<MagazineDispatchActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Releases the parser's shared state so one test's book does not affect the next.
        NdbParser.release();
    }

    /**
     * Builds the dispatcher straight from an intent, without going through the reader first.
     */
    private MagazineDispatchActivity dispatch(Intent intent) {
        controller = Robolectric.buildActivity(MagazineDispatchActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void aComicOrMagazineNdbTappedOnTheShelfOpensItsScreenWhichSaysItIsCopyProtected() throws Exception {
        // types and screens are parallel arrays: index 0 pairs the comic type with ComicActivity,
        // and index 1 pairs the magazine type with MagazineActivity.
        int[] types = {NdbParser.TYPE_COMIC, NdbParser.TYPE_MAGAZINE};
        Class<?>[] screens = {ComicActivity.class, MagazineActivity.class};
        for (int i = 0; i < types.length; i++) {
            // Each round writes its own file, book0.ndb and then book1.ndb.
            File book = new NdbFiles().type(types[i]).chapters("One", "a").write(books.newFile("book" + i + ".ndb"));
            // the reader the shelf opens hands the book to the dispatcher and closes
            TextViewerActivity reader = books.open(book, null).get();
            assertTrue(reader.isFinishing());
            // The reader's next started intent is the one it sent to the dispatcher, so building
            // from it tests the real hand-off.
            MagazineDispatchActivity byFile = books.keep(Robolectric.buildActivity(MagazineDispatchActivity.class,
                    Shadows.shadowOf(reader).getNextStartedActivity()).setup()).get();
            Intent viewer = Shadows.shadowOf(byFile).getNextStartedActivity();
            assertEquals(screens[i].getName(), viewer.getComponent().getClassName());
            assertEquals(Uri.fromFile(book), viewer.getData());
            assertTrue(byFile.isFinishing());
            // asSubclass lets both screens be built through one ComicActivity-typed controller; it
            // succeeds only for subclasses of ComicActivity.
            ComicActivity screen = books.keep(Robolectric.buildActivity(screens[i].asSubclass(ComicActivity.class), viewer).setup()).get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.failed_load_help_protection), Shadows.shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the click posted, so the finish has happened
            // before it is checked.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void anOnlineAddressGoesToItsOnlineScreen() throws Exception {
        // The address goes in the absolutePath extra rather than as intent data.
        MagazineDispatchActivity byAddress = dispatch(new Intent().putExtra("absolutePath", "ndb://203/5001/Coast"));
        Intent online = Shadows.shadowOf(byAddress).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.zone.ndbzone.MagazineOnlineActivity", online.getComponent().getClassName());
        assertEquals("ndb://203/5001/Coast", online.getStringExtra("absolutePath"));
        assertTrue(byAddress.isFinishing());
    }

    @Test
    public void aFileThatIsNoNdbBookIsNotOpened() throws Exception {
        // A real file holding plain text bytes, so any refusal comes from its content and not from
        // a missing file.
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "plain".getBytes());
        MagazineDispatchActivity dispatcher = dispatch(new Intent().putExtra("absolutePath", text.getPath()));
        assertEquals(dispatcher.getString(R.string.invalid_pdb), ShadowToast.getTextOfLatestToast());
        assertTrue(dispatcher.isFinishing());
    }
}
