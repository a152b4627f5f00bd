/*
 * Each test opens the disk screen from a plain host activity through BaiduCloudActivity.start,
 * then, where the test needs it, the first root entry as a second screen of the same class. Every
 * activity goes through open() so screens can destroy it afterwards, and the session is logged out
 * so no token reaches the next test. names reads each row's book name below the header rows, and
 * tap clicks an entry by its index among the files. The tests cover browsing, filtering and
 * searching the app folder, deleting a selected file, and the signed-out path.
 */
package com.baidu.shucheng.ui.cloud.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng.ui.cloud.oauth.JumpBaiduLoginActivity;
import com.baidu.shucheng.ui.cloud.search.CloudSearchActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.OpenedScreens;

import bookservice.BookServiceRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The disk folder screen as ImportMenu starts it (BaiduCloudActivity.start: "/"), with the disk's
 * REST stand-in answering for user reader2 (cloud-token-2).
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduCloudActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    @After
    public void closeScreens() {
        screens.closeAll();
        // The access token is shared state, so it is cleared even when a test fails partway.
        BaiduAuthManager.getInstance().logout();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the lifecycle up to resume; tracking lets closeAll() destroy the activity
        // later.
        return screens.track(Robolectric.buildActivity(cls, intent).setup()).get();
    }

    private static List<String> names(BaiduCloudActivity screen) {
        List<String> names = new ArrayList<>();
        ListView list = screen.findViewById(R.id.cloud_list);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // Reads getBookName, the name each row shows, rather than getName.
            names.add(((CloudFile) list.getAdapter().getItem(i)).getBookName());
        }
        return names;
    }

    private static void tap(ListView list, int index) {
        // Each tap clears the throttle, so taps in quick succession are not dropped.
        ClickThrottle.reset();
        // index counts files only; with one header row, index 0 becomes position 1.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Signs in with token, opens the root listing, then the first root entry, and waits until the
     * new screen shows exactly files entries.
     */
    private BaiduCloudActivity openAppFolder(String token, int files) {
        BaiduAuthManager.getInstance().setAccessToken(token);
        Activity shelf = open(Activity.class, new Intent());
        BaiduCloudActivity.start(shelf);
        BaiduCloudActivity root = open(BaiduCloudActivity.class, Shadows.shadowOf(shelf).getNextStartedActivity());
        // isWaiting must be false as well, so a listing still in flight is not read half-filled.
        BookServiceRule.await(() -> !root.isWaiting() && names(root).size() == 2);
        assertEquals("[Reader folder, apps]", names(root).toString());

        // The first root entry is Reader folder, and tapping it queues another BaiduCloudActivity.
        tap(root.findViewById(R.id.cloud_list), 0);
        BaiduCloudActivity folder = open(BaiduCloudActivity.class, Shadows.shadowOf(root).getNextStartedActivity());
        BookServiceRule.await(() -> !folder.isWaiting() && names(folder).size() == files);
        return folder;
    }

    @Test
    public void theAppFolderIsBrowsedFilteredAndSearched() {
        BaiduCloudActivity folder = openAppFolder("cloud-token-2", 4);
        // Folders come before files in the listing.
        assertEquals("[Poems, Budget.xls, Lighthouse Log.txt, Tide Tables.epub]", names(folder).toString());

        // Filter: only TXT files (the grid's first cell), from every folder below.
        folder.findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.group_select).getVisibility());
        GridView grid = folder.findViewById(R.id.grid);
        // The cell is built from the grid's adapter and clicked directly, with no layout pass.
        grid.getAdapter().getView(0, null, grid).performClick();
        folder.findViewById(R.id.finish).performClick();
        BookServiceRule.await(() -> !folder.isWaiting() && names(folder).size() == 2);
        // The .xls and .epub files drop out, and a TXT file that was not listed at this level
        // before now appears.
        assertEquals("[Lighthouse Log.txt, Gulls.txt]", names(folder).toString());

        folder.findViewById(R.id.btn_file).performClick();
        Intent search = Shadows.shadowOf(folder).getNextStartedActivity();
        assertEquals(CloudSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the current folder's path, with a trailing slash.
        assertEquals("/apps/pandaReader/", search.getStringExtra("dir_path"));
    }

    @Test
    public void aSelectedFileIsDeletedFromTheDisk() {
        // User reader3 (cloud-token-3): its own disk, so the deletion touches no other test's files.
        BaiduCloudActivity folder = openAppFolder("cloud-token-3", 2);
        // This button turns on edit mode, shown by the edit bar, where a tap selects a row instead
        // of opening it.
        folder.findViewById(R.id.header_right_btn).performClick();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.cloud_edit_bar).getVisibility());
        tap(folder.findViewById(R.id.cloud_list), 0);
        folder.findViewById(R.id.cloud_delete).performClick();
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when the listing has reloaded with one file left.
        BookServiceRule.await(() -> !folder.isWaiting() && names(folder).size() == 1);
        assertEquals("[Keeper.txt]", names(folder).toString());
        // After the deletion the screen leaves edit mode.
        assertEquals(View.GONE, folder.findViewById(R.id.cloud_edit_bar).getVisibility());
    }

    @Test
    public void withoutSignInTheDiskSignInOpensInstead() {
        BaiduAuthManager.getInstance().logout();
        Activity shelf = open(Activity.class, new Intent());
        BaiduCloudActivity.start(shelf);
        BaiduCloudActivity root = open(BaiduCloudActivity.class, Shadows.shadowOf(shelf).getNextStartedActivity());
        // Without a token the screen finishes at once and starts the login screen in its place.
        assertTrue(root.isFinishing());
        assertEquals(JumpBaiduLoginActivity.class.getName(),
                Shadows.shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }
}
