/*
 * Checks three links that fetch files. installsoft downloads a program through
 * SoftwareCommendService and hands it to the package installer. autoupgrade compares the client
 * version and starts that download only for an older client. addshelfbook downloads a book through
 * the bound download service. The tests find their intents among all the services and activities
 * the launched app starts.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.softwarecommend.SoftwareCommendService;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SoftwareNdActionTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void installSoftLinkDownloadsTheProgramAndHandsItToTheInstaller() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // what the start opens and starts (the shelf guide, services), on the main thread or later
        // from its worker threads, is passed over: the installer and the download service are
        // looked for among the started intents
        assertTrue(NdActionDispatcher.dispatch(activity, "ndaction:installsoft(" + service.url("/soft/download?f_id=dictionary") + ")", "", null, null));
        // Skips started services until it reaches SoftwareCommendService; start ends as null if
        // that service was never started, and the next assertion catches that case.
        Intent start = shadowApp.getNextStartedService();
        while (start != null && !SoftwareCommendService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowApp.getNextStartedService();
        }
        assertNotNull(start);

        // started as the system starts it, but without the controller's run of the main looper: the download's end
        // (its handler on the main looper, which takes the notification away) comes only when the test lets it
        SoftwareCommendService program = Robolectric.buildService(SoftwareCommendService.class, start).create().get();
        // Runs the start by hand with start id 1; while the download runs, a notification with the
        // id R.string.download is posted.
        program.onStartCommand(start, 0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(notifications).getNotification(R.string.download));
        // A one-element array lets the lambda store the intent it found.
        Intent[] install = new Intent[1];
        // Waits for an activity intent with the APK MIME type, which is the hand-over to the
        // installer.
        BookServiceRule.await(() -> (install[0] = shadowApp.getNextStartedActivity()) != null
                && "application/vnd.android.package-archive".equals(install[0].getType()));
        File apk = new File(install[0].getData().getPath());
        // The saved file is dictionary.apk and it is not empty.
        assertEquals("dictionary.apk", apk.getName());
        assertTrue(apk.length() > 0);
        // By this point the download's end has run and has removed the notification.
        assertNull(Shadows.shadowOf(notifications).getNotification(R.string.download));
    }

    @Test
    public void autoUpgradeLinkDownloadsOnlyANewerVersion() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        String version = ApplicationInit.clientVersion;
        // 9.2.0 counts as the newest version, so only a toast answers.
        ApplicationInit.clientVersion = "9.2.0";
        NdActionDispatcher.dispatch(activity, "ndaction:autoupgrade()", "", null, null);
        BookServiceRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have the newest version.", ShadowToast.getTextOfLatestToast());

        // 9.1.5 is older, so the service is started with the reader's download address in
        // downloadurl.
        ApplicationInit.clientVersion = "9.1.5";
        NdActionDispatcher.dispatch(activity, "ndaction:autoupgrade()", "", null, null);
        Intent[] start = new Intent[1];
        BookServiceRule.await(() -> (start[0] = shadowApp.getNextStartedService()) != null
                && SoftwareCommendService.class.getName().equals(start[0].getComponent().getClassName()));
        assertEquals(service.url("/soft/download?f_id=reader"), start[0].getStringExtra("downloadurl"));
        // Restores the saved version for later tests.
        ApplicationInit.clientVersion = version;
    }

    @Test
    public void addShelfBookLinkDownloadsTheBookThroughTheDownloadService() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        Intent bind = new Intent(activity, DownloadManagerService.class);
        DownloadManagerService downloads = Robolectric.buildService(DownloadManagerService.class, bind).create().get();
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownloadManagerService.class), downloads.onBind(bind));
        // save_as_file_name gives the book's name, which opens the toast shown when the download
        // finishes.
        assertTrue(NdActionDispatcher.dispatch(activity, "ndaction:addshelfbook("
                + service.url("/files/lantern_road.txt?save_as_file_name=The%20Lantern%20Road") + ")", "", null, null));
        BookServiceRule.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().toString().startsWith("The Lantern Road is downloaded."));
    }
}
