package com.baidu.shucheng.ui.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final List<ActivityController<ScanResultActivity>> screens = new ArrayList<>();

    /** Closing a screen cancels its scan and stops its worker, so nothing of it runs into the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<ScanResultActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private ScanResultActivity open(int scanType, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra("is_whole_search", true).putExtra("scan_type", scanType).putExtra("key_word", keyword);
        ActivityController<ScanResultActivity> screen = Robolectric.buildActivity(ScanResultActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The title of the list's header row: it takes its finished form when the scan has ended. */
    private static String headerTitle(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.file_name)).getText().toString();
    }

    private static String headerAction(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.web_top_button)).getText().toString();
    }

    @Test
    public void scanFindsTheBooksOnEveryStorageRoot() throws Exception {
        // Other tests' late workers may leave files of their own on the storage: only this test's files are checked.
        File root = new File(StorageUtils.getStorageRoot());
        FileBrowserTest.write(new File(root, "Books/Old"), "Moonrise.txt", "text");
        FileBrowserTest.write(new File(root, "Documents"), "Harbour.pdf", "pdf");
        FileBrowserTest.write(new File(root, "Documents"), "notes.doc", "doc");

        ScanResultActivity scan = open(1000, null);
        ListView list = scan.findViewById(R.id.file_list);
        // the type scan has ended when its header offers the other types
        BookServiceRule.await(() -> scan.getString(R.string.other_type).equals(headerAction(list)));
        List<String> names = FileBrowserTest.names(list);
        assertTrue(names.toString(), names.contains("Moonrise.txt") && names.contains("Harbour.pdf"));
        assertFalse(names.toString(), names.contains("notes.doc"));

        // A keyword search takes any known type whose name holds the word: the word handed in the intent.
        ScanResultActivity search = open(1001, "moon");
        // the screen starts it after its search field's delayed focus
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView found = search.findViewById(R.id.file_list);
        // the word alone may already show the finished header with no files: wait for the book as well
        BookServiceRule.await(() -> FileBrowserTest.names(found).contains("Moonrise.txt")
                && headerTitle(found).equals(search.getString(R.string.title_search_result,
                String.valueOf(FileBrowserTest.names(found).size()), "\"moon\"")));
        List<String> hits = FileBrowserTest.names(found);
        assertTrue(hits.toString(), hits.contains("Moonrise.txt"));
        for (String hit : hits) {
            assertTrue(hit, hit.toLowerCase(Locale.ROOT).contains("moon"));
        }
    }

    @Test
    public void searchWithoutAKeywordAsksForOne() {
        ScanResultActivity search = open(1001, null);
        ClickThrottle.reset();
        search.findViewById(R.id.right).performClick();
        assertEquals(search.getString(R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast());
    }
}
