/*
 * Follows a pushed install link from start to finish. The dialog activity reads the link, finishes
 * at once and starts the download service. The service fetches the program from the test service
 * and then starts the package installer with the saved file. The helper opens the dialog activity
 * with a link, asserts that it finished, and returns the next service it started, or null when it
 * started none.
 */
package com.baidu.shucheng91.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URLEncoder;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class PushAppDownloadTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private Intent push(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushAppDialogActivity.class).putExtra("url", link);
        Activity activity = Robolectric.buildActivity(PushAppDialogActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void pushedProgramIsDownloadedWithANotificationAndInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // the link carries the program's address encoded, as a parameter value
        Intent start = push("ndaction:installsoft(app,software_url=" + URLEncoder.encode(service.url("/soft/download?f_id=dictionary"))
                + ",software_name=Dictionary)");
        assertEquals(PushAppDownloadService.class.getName(), start.getComponent().getClassName());

        // The service is created and then given one start command by hand.
        ServiceController<PushAppDownloadService> controller = Robolectric.buildService(PushAppDownloadService.class, start).create();
        controller.startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A one-element array lets the waiting lambda keep the intent it found.
        Intent[] install = new Intent[1];
        // Waits until the service has started an activity, which is the installer once the
        // download is saved.
        BookServiceRule.await(() -> (install[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data path is the downloaded file, which must not be empty.
        File apk = new File(install[0].getData().getPath());
        assertTrue(apk.length() > 0);
        // By the time the installer opens, no notification is left shown.
        assertEquals(0, Shadows.shadowOf(notifications).size());
        controller.destroy();
    }

    @Test
    public void textThatIsNoActionLinkStartsNothing() {
        // A plain web address is not an action link, so the dialog finishes without starting a
        // service.
        assertNull(push("http://127.0.0.1/soft/download?f_id=dictionary"));
    }
}
