package com.baidu.shucheng91.bookread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.browser.iconifiedText.ChapterInfo;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bookservice.BookServiceRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The reader menu's contents entry for the formats with their own contents screen: the chapter list, and the chapter picked opened. */
@RunWith(RobolectricTestRunner.class)
public class ReaderContentsTest {
    private File book;
    private ActivityController<TextViewerActivity> reader;
    private ActivityController<? extends Activity> contents;

    @After
    public void tearDown() {
        if (contents != null) {
            contents.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (book != null) {
            book.delete();
        }
    }

    private File bookFile(String name) {
        File dir = new File(StorageUtils.getAppDir(), "contents");
        dir.mkdirs();
        book = new File(dir, name);
        return book;
    }

    /** Opens the book from the shelf, takes the menu's contents entry and checks the screen it starts. */
    private <A extends Activity> Intent contentsEntry(String bookId, Class<A> screen) {
        reader = ReaderTestBooks.open(book, bookId);
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> page.getCurrentShowingPageBitmap() != null);
        ReaderTestBooks.tap(reader.get(), page, 0.5f);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_catalog).performClick();
        Intent open = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Picks the row in the contents list and hands its answer to the reader, which moves to that chapter. */
    private void pick(Intent open, int row, int rows) {
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals(rows, list.getAdapter().getCount());
        shadowOf(list).performItemClick(row);
        shadowOf(reader.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(contents.get()).getResultIntent());
        BookServiceRule.await(() -> reader.get().getCurrentChapter() == row);
    }

    @Test
    public void theContentsOfAnNdzBookOpenTheChapterPicked() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bookFile("serial.ndz")))) {
            put(zip, "ch01.zip", packed("ch01.txt", "The lamps were lit along the quay."));
            put(zip, "ch02.zip", packed("ch02.txt", "The ferry left before dawn."));
        }
        Intent open = contentsEntry("contents-ndz", NDZContents.class);
        contents = Robolectric.buildActivity(NDZContents.class, open).setup();

        // the chapter names the reader hands over (the book's entries)
        ListView list = contents.get().findViewById(R.id.content_list);
        assertEquals("ch02.zip", ((ChapterInfo) list.getAdapter().getItem(1)).getName());
        pick(open, 1, 2);
    }

    private static byte[] packed(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, name, text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
