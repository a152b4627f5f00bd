/*
 * Tests of uploading shelf books to the cloud disk and of the transfer list. An access token is
 * set before each test, and the two shelf books these tests write are removed from the shelf and
 * deleted afterwards. shelfBook writes a book file and adds it to the shelf. cloudNames requests a
 * folder listing and waits until it arrives. The tests cover choosing and uploading books the disk
 * lacks, retrying after a failed first load, and retrying then deleting a failed download whose
 * path comes back to the caller.
 */
package com.baidu.shucheng.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng.ui.cloud.db.ScheduleEntity;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng.ui.cloud.upload.CloudSelectUploadActivity;
import com.baidu.shucheng.ui.cloud.upload.ScheduleActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Before
    public void signIn() {
        // Every test starts signed in; the retry test clears the token itself to make its first
        // load fail.
        BaiduAuthManager.getInstance().setAccessToken("cloud-token-1");
    }

    /** The books folder and the shelf outlive the test: a later test downloads these names to the shelf. */
    @After
    public void removeTheShelfBooks() {
        for (String name : new String[] {"Moonlight Harbour.txt", "Lantern.txt"}) {
            File book = new File(StorageUtils.getBooksDir(), name);
            // Removes the shelf record as well as the file, so no shelf entry points at a missing
            // file.
            BookShelfDao.removeRecord(book.getAbsolutePath());
            book.delete();
        }
    }

    private static File shelfBook(String name, String text) throws Exception {
        File file = new File(StorageUtils.getBooksDir(), name);
        // The books directory may not exist yet on a fresh run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing UTF-8 bytes fixes each file's size, e.g. "A lantern story." is 16 bytes,
            // which the selection screen compares with sizes on the disk.
            out.write(text.getBytes("UTF-8"));
        }
        BookShelfDao.addBook(file.getAbsolutePath());
        return file;
    }

    private static List<String> cloudNames(String dir) {
        List<String> names = new ArrayList<>();
        // A one-element array, because the anonymous callback can only capture an effectively
        // final variable yet must flag completion.
        boolean[] done = {false};
        CloudManager.requestFileList(dir, new CloudCallback<CloudFileBean>() {
            @Override
            public void onSuccess(CloudFileBean result) {
                for (CloudFile file : result.getFileList()) {
                    names.add(file.getName());
                }
                done[0] = true;
            }
        });
        // Holds the caller until onSuccess has run, so the list returned is complete.
        BookServiceRule.await(() -> done[0]);
        return names;
    }

    @Test
    public void booksNotInTheCloudAreOfferedAndUploaded() throws Exception {
        shelfBook("Moonlight Harbour.txt", "The moon rose over the quiet harbour.\n");
        shelfBook("Lantern.txt", "A lantern story.");
        CloudSelectUploadActivity screen = Robolectric.buildActivity(CloudSelectUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudSelectUploadActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.cloud_select_upload_list);
        // The same size on the disk counts as uploaded already.
        BookServiceRule.await(() -> list.getAdapter().getCount() == 2);
        // Moonlight Harbour.txt is 38 bytes here, the same as the copy already on the disk, so
        // only Lantern.txt is offered as a file.
        assertEquals("Lantern.txt", ((File) list.getAdapter().getItem(1)).getName());

        screen.findViewById(R.id.cloud_do_upload_bt).performClick();
        // With nothing chosen, the upload button only shows this toast and the screen stays open.
        assertEquals(screen.getString(R.string.cloud_no_upload_message), ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        // Position 1 chooses Lantern.txt.
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.cloud_do_upload_bt).performClick();
        // The result reports the count of books sent for upload, one here.
        assertEquals(1, Shadows.shadowOf(screen).getResultIntent().getIntExtra("uploadCount", 0));
        assertTrue(screen.isFinishing());
        // Each poll issues a fresh listing request, so the wait ends once the uploaded file shows
        // up on the disk.
        BookServiceRule.await(() -> cloudNames(CloudManager.APP_DIR).contains("Lantern.txt"));
        // the disk is the run's: later tests find it without this upload
        CloudManager.request("POST", "/file/delete?filelist=" + CloudManager.encode(CloudManager.APP_DIR + "/Lantern.txt"), null);
    }

    @Test
    public void aRetryAfterAFailedLoadShowsTheBooksToUpload() throws Exception {
        shelfBook("Lantern.txt", "A lantern story.");
        // signed out of the disk: the first load fails
        BaiduAuthManager.getInstance().setAccessToken(null);
        ActivityController<CloudSelectUploadActivity> controller = Robolectric.buildActivity(CloudSelectUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudSelectUploadActivity.class)).setup();
        CloudSelectUploadActivity screen = controller.get();
        BookServiceRule.await(() -> screen.findViewById(R.id.cloud_retry_container).getVisibility() == View.VISIBLE);

        // The token is restored before the retry so the second load can succeed.
        BaiduAuthManager.getInstance().setAccessToken("cloud-token-1");
        screen.findViewById(R.id.retry).performClick();
        ListView list = screen.findViewById(R.id.cloud_select_upload_list);
        BookServiceRule.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lantern.txt", ((File) list.getAdapter().getItem(1)).getName());
        assertEquals(View.VISIBLE, list.getVisibility());
        // This controller is not tracked elsewhere, so the test destroys it itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedDownloadCanBeRetriedOrDeletedFromTheTransferList() throws Exception {
        // A file entry made only from a path and a size of 4.
        CloudFile missing = CloudFile.from(new org.json.JSONObject("{\"path\":\"/apps/pandaReader/Gone.txt\",\"size\":4}"));
        CloudManager.download(missing);
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.cloud_schedule_list);
        // Earlier transfers may still be listed, so the newest row, the last one, is the one
        // checked.
        BookServiceRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && CloudManager.STATE_FAILED.equals(((ScheduleEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getStatus()));
        // The row index of this download, kept for the retry, the deletion and the final count.
        int row = list.getAdapter().getCount() - 1;

        // Retrying asks the disk again (it still has no such file).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        list.performItemClick(null, row, row);
        // The retry changes nothing, so the same row returns to the failed state.
        BookServiceRule.await(() -> CloudManager.STATE_FAILED.equals(((ScheduleEntity) list.getAdapter().getItem(row)).getStatus()));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        // The long-press listener is called directly instead of simulating a long press.
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        longClick.onItemLongClick(list, null, row, row);
        ((com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting removes exactly one row, so the count falls from row + 1 to row.
        BookServiceRule.await(() -> list.getAdapter().getCount() == row);
        // Back finishes the screen with RESULT_OK and a deleteList holding the removed path.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(Shadows.shadowOf(screen).getResultIntent().getStringArrayListExtra("deleteList").contains("/apps/pandaReader/Gone.txt"));
    }
}
