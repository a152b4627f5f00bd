/*
 * Opens the file browser on a folder made under the app directory, holding one subfolder and one
 * text file. The test waits until the listing has finished loading, then taps the file and checks
 * that the reader activity is started with that file's path. The listing is read from the
 * browser's own display entries, and the teardown destroys the activity only when a test created
 * one.
 */
package com.baidu.shucheng91.browser.filebrowser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OlderFileBrowserTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<FileBrowser> controller;

    @After
    public void close() {
        // The controller stays null if a test fails before it builds the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static List<String> names(FileBrowser browser) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : browser.displayItems) {
            names.add(entry.getName());
        }
        return names;
    }

    @Test
    public void listsAFolderAndABookOpensInTheReader() throws Exception {
        File dir = new File(StorageUtils.getAppDir(), "older_browser");
        new File(dir, "Shelf").mkdirs();
        File book = new File(dir, "Tide.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("A tide story.".getBytes("UTF-8"));
        }
        // The Path extra sets the folder the browser lists when it opens.
        controller = Robolectric.buildActivity(FileBrowser.class, new Intent(RuntimeEnvironment.getApplication(),
                FileBrowser.class).putExtra("Path", dir.getAbsolutePath()));
        FileBrowser browser = controller.setup().get();
        ListView list = browser.findViewById(R.id.file_list);
        String up = browser.getString(R.string.file_browser_parent);
        // The parent row, then folders, then files; the loads of create and resume have ended.
        BookServiceRule.await(() -> !browser.isWaiting() && browser.loadLatch.getCount() == 0
                && list.getAdapter() != null && names(browser).toString().equals("[" + up + ", Shelf, Tide.txt]"));
        assertEquals(3, list.getAdapter().getCount());

        // The click throttle is cleared before the tap so that an earlier click in the run cannot
        // hold this one back.
        ClickThrottle.reset();
        // Row 2 is the file: row 0 is the parent entry and row 1 is the folder.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent reader = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.bookread.text.TextViewerActivity", reader.getComponent().getClassName());
        assertEquals(book.getAbsolutePath(), reader.getStringExtra("absolutePath"));
    }
}
