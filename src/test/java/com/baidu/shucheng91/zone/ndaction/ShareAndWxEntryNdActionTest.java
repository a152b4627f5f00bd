/*
 * Checks two kinds of link. A share link sends a guest to login. A wxentry link on mobile data
 * asks first, and once the user agrees it downloads the book onto the shelf. The download test
 * binds a created DownloadManagerService instance and fakes a mobile connection. It then waits
 * until the shelf records list the file and the file exists on disk.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.util.Views;

import java.io.File;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWxEntryNdActionTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept so the After method can pause, stop and destroy the screen made by open(); tests that
     * launch Start leave it unset.
     */
    private ActivityController<Activity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private Activity open() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        return controller.get();
    }

    @Test
    public void shareLinkSendsAGuestToTheLoginScreen() {
        Activity activity = open();
        AccountManager.setLoggedIn(false);
        // dispatch must return true for the share link.
        assertTrue(NdActionDispatcher.dispatch(activity, "ndaction:share(" + service.url("/api/book?bookid=1001") + ")", "", null, null));
        Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void wxentryLinkOnMobileDataAsksFirstAndDownloadsTheBookToTheShelfWhenTheUserSaysSo() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        Intent bind = new Intent(activity, DownloadManagerService.class);
        DownloadManagerService downloads = Robolectric.buildService(DownloadManagerService.class, bind).create().get();
        // Makes a bindService call for DownloadManagerService connect to the binder of the
        // instance created above.
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownloadManagerService.class), downloads.onBind(bind));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network, which makes the wxentry link ask before it downloads.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // The link names the file with res_type=1 and a book_id, and repeats the download address,
        // encoded, in url.
        String link = "ndaction:wxentry(" + service.url("/files/lantern_road.txt?res_type=1&book_id=wxentry_lantern&url="
                + Uri.encode(service.url("/files/lantern_road.txt"))) + ")";
        assertTrue(NdActionDispatcher.dispatch(activity, link, "", null, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView choices = Views.find(dialog.getWindow().getDecorView(), ListView.class);
        // The dialog's first choice is Download now, and clicking it starts the download.
        assertEquals("Download now", choices.getAdapter().getItem(0));
        choices.performItemClick(null, 0, 0);
        // Finishes once some shelf record has a path ending in lantern_road.txt and that path is a
        // real file.
        BookServiceRule.await(() -> {
            for (BookFileRecord book : BookShelfDao.getAllFileRecords()) {
                if (book.getPath().endsWith(File.separator + "lantern_road.txt") && new File(book.getPath()).isFile()) {
                    return true;
                }
            }
            return false;
        });
    }
}
