/*
 * Hands downloads of several kinds to DownloadManagerService through a bound connection and checks
 * what each one leaves behind. The bind helper creates the service, registers its binder for
 * bindService, binds, and runs the main looper so the connection becomes ready and calls
 * startDownload; the return value lands in a one-slot array. Each test then waits on the outcome
 * for its download: a font unpacked into the fonts folder with a toast, a missing file that fails
 * and leaves no file, an app download with a progress notification, and a book added to the shelf
 * plus a plugin unpacked into the library folder. A download with nothing set is refused outright.
 */
package com.baidu.shucheng91.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;
import android.os.RemoteException;

import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.setting.Typeface.TypefaceUtils;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /** Binds the download service the way its callers do and hands it the download once bound. */
    private static DownloadServiceConnection bind(Activity activity, DownloadData data, boolean[] accepted) {
        Intent intent = new Intent(activity, DownloadManagerService.class);
        DownloadManagerService downloads = Robolectric.buildService(DownloadManagerService.class, intent).create().get();
        // Without this registration, bindService would not connect to the service built above.
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownloadManagerService.class), downloads.onBind(intent));
        // onServiceReady runs once the binding is connected, and startDownload's answer is stored
        // for the caller to assert.
        DownloadServiceConnection connection = new DownloadServiceConnection() {
            @Override
            public void onServiceReady() {
                try {
                    accepted[0] = getService().startDownload(data);
                } catch (RemoteException e) {
                    // A RemoteException becomes a test failure, since the callback cannot throw
                    // the checked exception.
                    throw new AssertionError(e);
                }
            }
        };
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Idling the main looper delivers the connection callback before the helper returns, so
        // accepted[0] is already set.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return connection;
    }

    @Test
    public void aDownloadedTypefaceIsUnpackedIntoTheFontsFolder() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        DownloadData font = new DownloadData();
        font.setId("font-kaiti");
        font.setName("Kaiti");
        font.setType(12);
        font.setUrl(service.url("/files/Kaiti.zip"));
        boolean[] accepted = new boolean[1];
        DownloadServiceConnection connection = bind(activity, font, accepted);
        assertTrue(accepted[0]);

        // The toast naming the font is the sign that the unpack has finished.
        BookServiceRule.await(() -> "The font Kaiti is set.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DownloadManagerService.STATE_FINISHED, connection.getService().getState("font-kaiti"));
        File kaiti = new File(TypefaceUtils.TYPEFACE_DIR, "Kaiti.ttf");
        assertTrue(kaiti.isFile());
        kaiti.delete(); // the fonts folder is shared by the run's tests
    }

    @Test
    public void aMissingFileFailsAndADownloadWithoutUrlIsRefused() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        DownloadData missing = new DownloadData();
        missing.setId("book-missing");
        missing.setName("missing.txt");
        missing.setType(5);
        // The server has no such file.
        missing.setUrl(service.url("/files/missing.txt"));
        boolean[] accepted = new boolean[1];
        DownloadServiceConnection connection = bind(activity, missing, accepted);
        assertTrue(accepted[0]);
        // The download is accepted and only fails once the request is made, so its state is
        // polled.
        BookServiceRule.await(() -> missing.getState() == DownloadManagerService.STATE_FAILED);
        // The failed download leaves no partial file at its path.
        assertFalse(new File(missing.getFilePath()).exists());

        // An empty DownloadData, which has no URL, is refused at once with false.
        assertFalse(connection.getService().startDownload(new DownloadData()));
    }

    @Test
    public void anAppDownloadShowsItsProgressInANotification() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        DownloadData app = new DownloadData();
        app.setId("app-reader");
        app.setName("reader.apk");
        app.setType(9);
        app.setUrl(service.url("/files/reader.apk"));
        boolean[] accepted = new boolean[1];
        bind(activity, app, accepted);
        BookServiceRule.await(() -> app.getState() == DownloadManagerService.STATE_FINISHED);
        // Idles the main looper after the finish so the last notification update is posted before
        // it is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the hash of the download id.
        Notification notification = Shadows.shadowOf(manager).getNotification("app-reader".hashCode());
        // Inflating the RemoteViews gives real views whose text can be read.
        View content = notification.contentView.apply(activity, null);
        // The platform's text line carries the progress.
        TextView text = content.findViewById(activity.getResources().getIdentifier("text", "id", "android"));
        // 100% shows that the update made at the finish reached the notification.
        assertEquals("Downloaded: 100%", text.getText().toString());
        assertTrue(new File(app.getFilePath()).isFile());
    }

    @Test
    public void aDownloadedBookGoesOntoTheShelfAndAPluginIntoTheLibraryFolder() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        DownloadData book = new DownloadData();
        book.setId("book-novel");
        book.setName("novel.txt");
        book.setType(5);
        book.setUrl(service.url("/files/novel.txt"));
        boolean[] accepted = new boolean[1];
        // The accepted flag is not asserted here; the wait below is the check.
        bind(activity, book, accepted);
        // The book counts as on the shelf once the shelf store knows its file path.
        BookServiceRule.await(() -> BookShelfDao.hasBook(book.getFilePath()));

        DownloadData plugin = new DownloadData();
        plugin.setId("plugin-voice");
        plugin.setName("voice.zip");
        plugin.setType(14);
        plugin.setUrl(service.url("/files/voice.zip"));
        bind(activity, plugin, accepted);
        // The toast naming the plugin marks the end of the unpack.
        BookServiceRule.await(() -> "voice.zip is downloaded.".equals(ShadowToast.getTextOfLatestToast()));
        // The archive's contents go into a folder named after the plugin under LIB_DIR.
        assertTrue(new File(DownloadData.LIB_DIR, "voice/voice.dat").isFile());
    }
}
