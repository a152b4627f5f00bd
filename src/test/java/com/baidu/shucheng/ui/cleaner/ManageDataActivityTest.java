/*
 * Checks that the manifest names ManageDataActivity as the app's manage-space screen. The test
 * puts a web cookie file and a book file under the app's data directory, then opens the screen
 * with the intent the system would build from that name. Deleting is disabled until the first list
 * entry is chosen. After delete, the app_webview directory is gone, the book remains and the
 * screen finishes.
 */
package com.baidu.shucheng.ui.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.ListView;

import com.baidu.shucheng91.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageDataActivityTest {

    @Test
    public void manageSpaceDeletesTheWebDataOnlyWhenChosen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The system's "manage space" button opens the screen the manifest names.
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        assertEquals(ManageDataActivity.class.getName(), info.manageSpaceActivityName);
        File data = new File(app.getApplicationInfo().dataDir);
        File page = new File(data, "app_webview/Cookies");
        page.getParentFile().mkdirs();
        // createNewFile returns false for a file that already exists, so these asserts also
        // require a fresh data directory.
        assertTrue(page.createNewFile());
        File book = new File(data, "files/book.txt");
        book.getParentFile().mkdirs();
        assertTrue(book.createNewFile());
        Intent intent = new Intent().setComponent(new ComponentName(app, info.manageSpaceActivityName));

        ManageDataActivity screen = Robolectric.buildActivity(ManageDataActivity.class, intent).setup().get();
        // Nothing is deleted before a choice is made.
        assertFalse(screen.findViewById(R.id.manage_data_delete).isEnabled());
        ListView list = screen.findViewById(R.id.manage_data_list);
        // The first entry is the one whose deletion removes app_webview, as the checks after the
        // delete show.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(screen.findViewById(R.id.manage_data_delete).isEnabled());
        screen.findViewById(R.id.manage_data_delete).performClick();

        // The whole app_webview directory is checked, not just the Cookies file inside it.
        assertFalse(new File(data, "app_webview").exists());
        assertTrue(book.exists());
        assertTrue(screen.isFinishing());
    }
}
