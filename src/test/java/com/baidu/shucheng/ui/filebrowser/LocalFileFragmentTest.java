/*
 * Checks LocalFileFragment's listing, import and open flow while it is hosted in a running
 * FileBrowserActivity built on the test folder. setUp grants storage and resets the shared
 * ClickThrottle, and close tears the host down after each test. Lookups reuse FileBrowserTest's
 * write, names, entries and tap helpers.
 */
package com.baidu.shucheng.ui.filebrowser;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Nothing in the program creates LocalFileFragment (another version's file list); the test puts it
 * in the file browser's content frame with the arguments FileBrowserActivity gives its folder list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept so close can finish the host's lifecycle; it stays null if a test fails before building
     * it, which close checks.
     */
    private ActivityController<FileBrowserActivity> host;

    @Before
    public void setUp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClickThrottle.reset();
    }

    @After
    public void close() {
        if (host != null) {
            // Ends the activity, and with it the fragment, so that nothing from this test keeps
            // running into the next one.
            host.pause().stop().destroy();
        }
    }

    /**
     * Returns the first listed entry with that name or fails with AssertionError; inside await it
     * is looked up fresh on each check, so the current checked state is read.
     */
    private static FileEntry entry(ListView list, String name) {
        for (FileEntry entry : FileBrowserTest.entries(list)) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void aFolderIsListedAndATappedBookIsImportedToTheShelfThenOpens() throws Exception {
        File dir = new File(StorageUtils.getStorageRoot(), "LocalFileFragmentTest");
        FileBrowserTest.write(dir, "Pond.txt", "A pond story.");
        FileBrowserTest.write(dir, "Hill.epub", "epub");
        FileBrowserTest.write(dir, "notes.doc", "not a book");
        new File(dir, "Maps").mkdirs();
        host = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                        .putExtra("Path", dir.getAbsolutePath())).setup();
        // The fragment gets a non-whole search, scan type 1002, sort 0 and the folder path as its
        // arguments.
        LocalFileFragment files = new LocalFileFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_whole_search", false);
        arguments.putInt("scan_type", 1002);
        arguments.putInt("sort_by", 0);
        arguments.putString("Path", dir.getAbsolutePath());
        files.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.get().getSupportFragmentManager().beginTransaction().replace(R.id.content, files).commitNow();

        ListView list = files.getView().findViewById(R.id.file_list);
        // Folders first, then the books by name; other files are not listed.
        BookServiceRule.await(() -> FileBrowserTest.names(list).toString().equals("[Maps, Hill.epub, Pond.txt]"));

        // A book outside the app's folder is picked by a tap and imported with the shelf button.
        FileBrowserTest.tap(list, "Pond.txt");
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.file_bottom_bar).getVisibility());
        // The import adds a bar as the last child of the container; its header going GONE,
        // together with the entry turning checked, marks the import as done.
        files.getView().findViewById(R.id.file_import_selected).performClick();
        ViewGroup container = files.getView().findViewById(R.id.web_fragment_container);
        View importBar = container.getChildAt(container.getChildCount() - 1).findViewById(R.id.file_list_header);
        File imported = new File(StorageUtils.getAppDir(), "Pond.txt");
        BookServiceRule.await(() -> importBar.getVisibility() == View.GONE && entry(list, "Pond.txt").isChecked());
        // The copy in the app folder holds the same UTF-8 text as the source file.
        assertEquals("A pond story.", new String(java.nio.file.Files.readAllBytes(imported.toPath()), "UTF-8"));
        assertEquals(true, BookShelfDao.isInShelf(imported.getAbsolutePath()));

        // Once on the shelf, a tap opens the book in the reader.
        FileBrowserTest.tap(list, "Pond.txt");
        // Now that the book is on the shelf, the tap starts the reader, and the reader gets the
        // source path in the storage folder, not the copy's path.
        Intent reader = Shadows.shadowOf(host.get()).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.bookread.text.TextViewerActivity", reader.getComponent().getClassName());
        assertEquals(new File(dir, "Pond.txt").getAbsolutePath(), reader.getStringExtra("absolutePath"));
    }
}
