/*
 * Tests of the cloud disk home page hosted in a FragmentActivity. Every host activity is tracked
 * in screens and destroyed after each test. signIn and names are package-visible helpers: signIn
 * runs the login screen with a given token and returns its result code, and names lists the file
 * names shown below any header rows. The first test signs in, waits for the listing and account
 * details, then downloads a book and checks the shelf, the file's text and the cloud-id lookup.
 * The second opens a folder in its own screen, then signs out and checks that the token and
 * cookies are gone.
 */
package com.baidu.shucheng.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.api.Baidu;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.home.CloudFragment;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng.ui.cloud.oauth.JumpBaiduLoginActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.OpenedScreens;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private final OpenedScreens screens = new OpenedScreens();

    /** The pages' upload receivers would hear later tests' uploads. */
    @After
    public void close() {
        screens.closeAll();
    }

    /**
     * Baidu.signIn decides what the login screen receives; building JumpBaiduLoginActivity with
     * setup runs it through its lifecycle, and its result code is read back. The asserts below
     * expect RESULT_CANCELED for a null token and RESULT_OK for a real one.
     */
    static int signIn(Activity host, String token) {
        Baidu.signIn(token);
        Activity login = Robolectric.buildActivity(JumpBaiduLoginActivity.class, new Intent(host, JumpBaiduLoginActivity.class)).setup().get();
        return Shadows.shadowOf(login).getResultCode();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts after the header rows so only file entries are read and cast to CloudFile, and
        // the count matches the disk's listing.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((CloudFile) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void signedInUserSeesTheDiskAndDownloadsABookToTheShelf() throws Exception {
        FragmentActivity host = screens.track(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        CloudFragment fragment = CloudFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cloud_no_login_cl).getVisibility());

        // The sign-in service has no account: nothing changes.
        assertEquals(Activity.RESULT_CANCELED, signIn(host, null));
        assertNull(BaiduAuthManager.getInstance().getAccessToken());
        assertEquals(Activity.RESULT_OK, signIn(host, "cloud-token-1"));
        // The login screen was built on its own rather than started for a result from the
        // fragment, so the fragment is handed the result by hand.
        fragment.onActivityResult(100, Activity.RESULT_OK, null);

        ListView list = root.findViewById(R.id.cloud_home_list);
        // Waits until the two entries, the account name and the size text (which must contain a
        // '/') are all shown.
        BookServiceRule.await(() -> list != null && list.getAdapter() != null && names(list).size() == 2
                && "reader1".equals(((TextView) root.findViewById(R.id.cloud_user_name)).getText().toString())
                && ((TextView) root.findViewById(R.id.cloud_size)).getText().toString().contains("/"));
        // The folder is listed before the file.
        assertEquals("[Classics, Moonlight Harbour.txt]", names(list).toString());

        List<String> added = new ArrayList<>();
        // The receiver is registered before the tap, so the broadcast sent when the download
        // finishes is seen.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added.add(intent.getStringExtra("path"));
            }
        }, new IntentFilter(CloudManager.ACTION_ADDED_CLOUD));
        // Taps closer than 200 ms apart are dropped, whichever screen had the last one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        // Position 0 is a header row, so position 1 is Classics and position 2 is Moonlight
        // Harbour.txt; the view may be null here.
        list.performItemClick(null, 2, 2);
        File book = new File(StorageUtils.getBooksDir(), "Moonlight Harbour.txt");
        BookServiceRule.await(() -> added.contains(book.getAbsolutePath()));
        assertTrue(BookShelfDao.isInShelf(book.getAbsolutePath()));
        // The downloaded file must match the disk's text byte for byte when read as UTF-8.
        assertEquals("The moon rose over the quiet harbour.\n", new String(java.nio.file.Files.readAllBytes(book.toPath()), "UTF-8"));
        // the shelf knows the book by its cloud file too
        java.util.concurrent.atomic.AtomicReference<Object> found = new java.util.concurrent.atomic.AtomicReference<>();
        // Both callbacks store into found, so the wait ends on either outcome, and the equality
        // check below tells a path from any other value.
        BookShelfDao.findPathByCloudId(String.valueOf(((CloudFile) list.getAdapter().getItem(2)).getFsId()), found::set, found::set);
        BookServiceRule.await(() -> found.get() != null);
        assertEquals(book.getAbsolutePath(), found.get());
    }

    @Test
    public void aFolderOpensInItsOwnScreenAndSigningOutClearsTheSession() throws Exception {
        BaiduAuthManager.getInstance().setAccessToken("cloud-token-1");
        // A cookie is set so the sign-out can be checked to clear cookies as well as the token.
        android.webkit.CookieManager.getInstance().setCookie("https://pan.example/", "BDUSS=1");
        FragmentActivity host = screens.track(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        CloudFragment fragment = CloudFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        ListView list = root.findViewById(R.id.cloud_home_list);
        BookServiceRule.await(() -> list != null && list.getAdapter() != null && names(list).contains("Classics"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        // Position 1 is the Classics folder, just after the header row.
        list.performItemClick(null, 1, 1);
        Intent folderIntent = Shadows.shadowOf(host).getNextStartedActivity();
        // The folder's path is the app directory followed by the folder name.
        assertEquals("/apps/pandaReader/Classics", folderIntent.getStringExtra("dir_path"));
        Activity folder = Robolectric.buildActivity(com.baidu.shucheng.ui.cloud.folder.CloudFolderActivity.class, folderIntent).setup().get();
        ListView folderList = folder.findViewById(R.id.cloud_home_list);
        // The folder screen loads its own listing, so it is polled until its single entry arrives.
        BookServiceRule.await(() -> folderList != null && folderList.getAdapter() != null && folderList.getAdapter().getCount() == 1);
        assertEquals("Tide.txt", ((CloudFile) folderList.getAdapter().getItem(0)).getName());
        assertEquals("Classics", ((TextView) folder.findViewById(R.id.cloud_folder_title)).getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.baidu.shucheng91.util.ClickThrottle.reset();
        root.findViewById(R.id.cloud_logout).performClick();
        ((com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(BaiduAuthManager.getInstance().getAccessToken());
        // Sign-out must leave the cookie store empty, not only remove the access token.
        assertTrue(!android.webkit.CookieManager.getInstance().hasCookies());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cloud_no_login_cl).getVisibility());
    }
}
