package com.baidu.shucheng.ui.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private static ScanResultActivity open(int scanType, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra("is_whole_search", true).putExtra("scan_type", scanType).putExtra("key_word", keyword);
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    @Test
    public void scanFindsTheBooksOnEveryStorageRoot() throws Exception {
        File root = new File(StorageUtils.getStorageRoot());
        FileBrowserTest.write(new File(root, "Books/Old"), "Moonrise.txt", "text");
        FileBrowserTest.write(new File(root, "Documents"), "Harbour.pdf", "pdf");
        FileBrowserTest.write(new File(root, "Documents"), "notes.doc", "doc");

        ScanResultActivity scan = open(1000, null);
        ListView list = scan.findViewById(R.id.file_list);
        BookServiceRule.await(() -> FileBrowserTest.names(list).size() == 2);
        List<String> names = FileBrowserTest.names(list);
        assertTrue(names.toString(), names.contains("Moonrise.txt") && names.contains("Harbour.pdf"));

        // A keyword search takes any known type whose name holds the word.
        ScanResultActivity search = open(1001, "moon");
        ListView found = search.findViewById(R.id.file_list);
        BookServiceRule.await(() -> FileBrowserTest.names(found).size() == 1);
        assertEquals("Moonrise.txt", FileBrowserTest.names(found).get(0));
    }

    @Test
    public void searchWithoutAKeywordAsksForOne() {
        ScanResultActivity search = open(1001, null);
        search.findViewById(R.id.right).performClick();
        assertEquals(search.getString(R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast());
    }
}
