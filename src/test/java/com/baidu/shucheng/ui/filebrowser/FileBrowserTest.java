/*
 * Drives the file browser screen under Robolectric against the book service, from listing a folder
 * through opening, importing, renaming and deleting files. Each test writes real files under the
 * app or storage folder and builds FileBrowserActivity with a "Path" extra naming that folder. It
 * then waits with BookServiceRule.await until the list shows the expected names, because the list
 * fills in after setup returns. The static helpers entries, names and tap read and click rows by
 * skipping header views and matching FileEntry items, and the other test classes in the package
 * reuse them.
 */
package com.baidu.shucheng.ui.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own rule; the tests
     * also wait on conditions through the rule's static await.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Before
    public void grantStorage() {
        // Grants both storage permissions on the shadow application before every test, since the
        // listing reads the folder and the import, rename and delete flows change files on
        // storage.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates dir and any missing parents, then writes text into name inside it and returns the
     * file; FileOutputStream truncates an existing file, so rewriting a name replaces its content.
     */
    static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // UTF-8 bytes, so the content compares equal when LocalFileFragmentTest reads the
            // imported copy back as UTF-8.
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** The entries the list shows, in order (header rows left out). */
    static List<FileEntry> entries(ListView list) {
        List<FileEntry> entries = new ArrayList<>();
        // Starts past the header rows so that i is the adapter position the list itself uses;
        // items that are not FileEntry are skipped.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileEntry) {
                entries.add((FileEntry) item);
            }
        }
        return entries;
    }

    /**
     * Names in list order; the tests compare its toString, for example "[Older, Alder.epub,
     * Moon.txt]", so both order and the absence of other files matter.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : entries(list)) {
            names.add(entry.getName());
        }
        return names;
    }

    /**
     * Clicks the first FileEntry with that name through the list, so the screen's item click
     * listener runs as it would for a user tap; it throws AssertionError when no row matches,
     * failing the test at the tap.
     */
    static void tap(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileEntry && ((FileEntry) item).getName().equals(name)) {
                // The row is built from the adapter rather than taken from the list's children,
                // which need not exist without a layout pass; the position is passed as the id
                // too.
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static FileBrowserActivity openBrowser(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the views exist on return,
        // though the list may still be filling in.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        return browser;
    }

    @Test
    public void localLibraryLinkListsAFolderAndABookOpensInTheReader() throws Exception {
        // The folder lies inside the app's own directory, which is why the tap below opens the
        // book directly instead of selecting it for import.
        File dir = new File(StorageUtils.getAppDir(), "novels");
        write(dir, "Moon.txt", "A moon story.");
        write(dir, "Alder.epub", "epub");
        write(dir, "notes.doc", "not a book");
        new File(dir, "Older").mkdirs();
        // The home screen serves as the caller that the action link starts the browser from.
        Activity home = Start.launch(Start.startIntent(null));

        // The locallib link must be handled (dispatch returns true) and must start
        // FileBrowserActivity; the test then adds the Path extra itself to point that intent at
        // the test folder.
        assertTrue(NdActionDispatcher.dispatch(home, "ndaction:locallib()", "", null, null));
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), intent.getComponent().getClassName());
        FileBrowserActivity browser = openBrowser(intent.putExtra("Path", dir.getAbsolutePath()));
        ListView list = browser.findViewById(R.id.file_list);
        // Folders first, then the books by name; other files are not listed.
        BookServiceRule.await(() -> names(list).toString().equals("[Older, Alder.epub, Moon.txt]"));

        // Moon.txt is in the app folder, so the tap starts the text reader with the file's
        // absolute path.
        tap(list, "Moon.txt");
        Intent reader = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.bookread.text.TextViewerActivity", reader.getComponent().getClassName());
        assertEquals(new File(dir, "Moon.txt").getAbsolutePath(), reader.getStringExtra("absolutePath"));
    }

    @Test
    public void selectedBooksAreImportedToTheShelf() throws Exception {
        // Download under the storage root lies outside the app folder, so taps here select rows.
        File dir = new File(StorageUtils.getStorageRoot(), "Download");
        write(dir, "Rain.txt", "rain");
        write(dir, "Snow.txt", "snow");
        FileBrowserActivity browser = openBrowser(new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("Path", dir.getAbsolutePath()));
        ListView list = browser.findViewById(R.id.file_list);
        BookServiceRule.await(() -> names(list).toString().equals("[Rain.txt, Snow.txt]"));

        // Books outside the app's folder are picked by a tap, then imported together.
        tap(list, "Rain.txt");
        tap(list, "Snow.txt");
        // The bottom button brings up a confirmation dialog; pressing its negative button is what
        // leads to the copies checked below.
        browser.findViewById(R.id.file_import_selected).performClick();
        com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder dialog =
                (com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Imported books land in the app folder under their own names and are recorded on the
        // shelf; Snow.txt is awaited for both, then Rain.txt is only checked to exist.
        File imported = new File(StorageUtils.getAppDir(), "Snow.txt");
        BookServiceRule.await(() -> imported.exists() && BookShelfDao.isInShelf(imported.getAbsolutePath()));
        assertTrue(new File(StorageUtils.getAppDir(), "Rain.txt").exists());
        // Position 1 is Snow.txt in the sorted list, and its row reads as checked once the import
        // is done.
        BookServiceRule.await(() -> entries(list).get(1).isChecked());
    }

    /**
     * Depth-first search that returns the first view of the given type in root's tree, root
     * included, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the entry and picks that row of its action menu. */
    private static void menuAction(ListView list, String name, int row) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileEntry && ((FileEntry) item).getName().equals(name)) {
                // Calls the long-click listener directly with the row's position, which brings up
                // the action menu as the latest dialog.
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
                android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // The menu's rows are the first ListView under the dialog's decor view; row 0 is
                // used below for rename and row 1 for delete.
                ListView rows = find(menu.getWindow().getDecorView(), ListView.class);
                rows.performItemClick(null, row, row);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void aFileIsRenamedAndDeletedFromItsMenu() throws Exception {
        File dir = new File(StorageUtils.getAppDir(), "poems");
        write(dir, "Old.txt", "verse");
        FileBrowserActivity browser = openBrowser(new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("Path", dir.getAbsolutePath()));
        ListView list = browser.findViewById(R.id.file_list);
        BookServiceRule.await(() -> names(list).contains("Old.txt"));

        // Row 0 of the menu opens the rename dialog with its text input.
        menuAction(list, "Old.txt", 0);
        com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder rename =
                (com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText input = rename.findViewById(R.id.file_rename_input);
        // An empty name is refused; the extension stays when a name is given.
        input.setText("");
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the toast from the refused rename is posted before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(browser.getString(R.string.file_name_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        input.setText("New");
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the renamed file and the refreshed list, since the list updates only
        // after the rename has finished.
        BookServiceRule.await(() -> new File(dir, "New.txt").exists() && names(list).contains("New.txt"));
        assertTrue(!new File(dir, "Old.txt").exists());

        // Row 1 opens a delete confirmation whose positive button deletes; the folder then holds
        // nothing, so the list has no entries.
        menuAction(list, "New.txt", 1);
        ((com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        BookServiceRule.await(() -> !new File(dir, "New.txt").exists() && names(list).isEmpty());
    }
}
