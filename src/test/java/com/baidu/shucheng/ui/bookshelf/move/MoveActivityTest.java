/*
 * Moves a selected book into a newly created folder through MoveActivity. setUp creates an empty
 * Snow.txt under the shelf root, adds it to BookShelfDao and makes it the only selected file.
 * openNewFolderDialog starts MoveActivity on the root and lays out its list. It then taps the row
 * at position 1, types the given name into the dialog that opens, and presses its positive button.
 * A real name moves the file and its shelf record, and an empty name brings a toast and leaves the
 * file where it is.
 */
package com.baidu.shucheng.ui.bookshelf.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class MoveActivityTest {
    private File root;
    private File book;

    @Before
    public void setUp() throws IOException {
        root = new File(BookshelfConfig.rootPath);
        // mkdirs and createNewFile both leave an existing directory or file as it is, so setUp can
        // run again over earlier files.
        root.mkdirs();
        book = new File(root, "Snow.txt");
        book.createNewFile();
        BookShelfDao.addBook(book.getAbsolutePath());
        ClickThrottle.reset();
        // Cleared first so the selection holds exactly this one book.
        BookshelfManager.getInstance().getSelectedFiles().clear();
        BookshelfManager.getInstance().selectFile(book);
    }

    private AlertDialogBuilder openNewFolderDialog(String name) {
        Intent intent = new Intent().putExtra("path", root.getAbsolutePath());
        MoveActivity activity = Robolectric.buildActivity(MoveActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.move_list);
        // Measure and layout make the RecyclerView bind its rows. Without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The row at adapter position 1, the second row, opens the new-folder dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_folder_name)).setText(name);
        ((AlertDialogBuilder) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (AlertDialogBuilder) dialog;
    }

    @Test
    public void pickedBooksMoveIntoANewFolder() {
        openNewFolderDialog("Novels");
        File moved = new File(root, "Novels/Snow.txt");
        // a moved file leaves the selection after its record followed it
        BookServiceRule.await(() -> BookshelfManager.getInstance().getSelectedFiles().isEmpty());
        // Runs the main-looper work still pending after the selection emptied, before the file
        // system and records are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(moved.exists());
        assertFalse(book.exists());
        // The shelf record now points at the moved path.
        assertTrue(BookShelfDao.getBookPaths().contains(moved.getAbsolutePath()));
    }

    @Test
    public void anEmptyFolderNameIsRefused() {
        openNewFolderDialog("");
        // The empty name is refused with a toast, and no folder is made.
        assertEquals("Enter a folder name", ShadowToast.getTextOfLatestToast());
        assertTrue(book.exists());
    }
}
