/*
 * Robolectric test of the download centre's upload tab for an upload that failed. It writes a
 * small book, asks CloudManager to upload it while signed out, and opens DownloadActivity with the
 * open_upload extra. It then waits for the failed row to appear in the tab's UploadFragment. After
 * signing in, it taps start all, confirms the dialog if one is shown, and waits for the row to
 * leave. It checks through cloudNames that the disk lists the file, then deletes the file there.
 * The activity controller sits in a field so that @After can tear it down.
 */
package com.baidu.shucheng.ui.cloud.upload;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.bean.CloudFileBean;
import com.baidu.shucheng.ui.cloud.callback.CloudCallback;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng.ui.download.DownloadActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UploadListFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Null until the test builds the screen, so close skips teardown when the test failed before
     * that point.
     */
    private ActivityController<DownloadActivity> center;

    @After
    public void close() {
        if (center != null) {
            center.pause().stop().destroy();
        }
        BaiduAuthManager.getInstance().setAccessToken(null);
    }

    /**
     * Turns the asynchronous file-list request into a blocking call: the callback fills names and
     * raises the flag, and await polls until either callback has run. On failure it returns an
     * empty list, because names are only added on success.
     */
    private static List<String> cloudNames() {
        List<String> names = new ArrayList<>();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals, yet it must change the flag.
        boolean[] done = {false};
        CloudManager.requestFileList(CloudManager.APP_DIR, new CloudCallback<CloudFileBean>() {
            @Override
            public void onSuccess(CloudFileBean result) {
                for (CloudFile file : result.getFileList()) {
                    names.add(file.getName());
                }
                done[0] = true;
            }

            @Override
            public void onFailure(CloudFileBean result) {
                done[0] = true;
            }
        });
        BookServiceRule.await(() -> done[0]);
        return names;
    }

    @Test
    public void aRefusedUploadIsListedInTheUploadTabAndStartAllSendsIt() throws Exception {
        // The file name, spaces included, is what the row's title and the disk listing are later
        // matched against.
        File book = new File(StorageUtils.getBooksDir(), "Upload Tab Tale.txt");
        // Creates the books folder in case it does not exist yet, since the stream below would
        // fail without it.
        book.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("A tale sent to the disk.\n".getBytes("UTF-8"));
        }
        // not signed in to the disk: it refuses the upload
        BaiduAuthManager.getInstance().setAccessToken(null);
        CloudManager.upload(Collections.singletonList(book));

        // Built with the open_upload extra; the loop below expects an UploadFragment among the
        // activity's fragments.
        center = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("open_upload", true)).setup();
        // The last UploadFragment found wins; tab stays null, and the next lookup throws, if none
        // is present.
        UploadFragment tab = null;
        for (Fragment fragment : center.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UploadFragment) {
                tab = (UploadFragment) fragment;
            }
        }
        ListView list = tab.getView().findViewById(R.id.download_list);
        // the failed upload's row: its flag shows and its start button offers to send it again
        BookServiceRule.await(() -> list.getAdapter().getCount() == 1
                && list.getAdapter().getView(0, null, list).findViewById(R.id.flag).getVisibility() == View.VISIBLE
                && !list.getAdapter().getView(0, null, list).findViewById(R.id.start).isSelected());
        // The row's title is the file's own name.
        assertEquals("Upload Tab Tale.txt", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

        // signed in now, start all sends it again: it reaches the disk and leaves the list
        BaiduAuthManager.getInstance().setAccessToken("cloud-token-1");
        Button action = tab.getView().findViewById(R.id.download_button_all);
        // Start all is only clicked once the tab has enabled it, since a click on a disabled
        // button would do nothing.
        BookServiceRule.await(() -> action.isEnabled());
        ClickThrottle.reset();
        action.performClick();
        // A confirmation dialog may or may not appear; its positive button is pressed only when
        // the latest dialog is an AlertDialogBuilder that is showing, and otherwise the click
        // alone has to start the send.
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm instanceof AlertDialogBuilder && confirm.isShowing()) {
            ((AlertDialogBuilder) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The row leaves the list once its upload succeeds, so an empty list means the resend
        // finished.
        BookServiceRule.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(true, cloudNames().contains("Upload Tab Tale.txt"));
        // the disk is the run's: later tests find it without this upload
        CloudManager.request("POST", "/file/delete?filelist=" + CloudManager.encode(CloudManager.APP_DIR + "/Upload Tab Tale.txt"), null);
    }
}
