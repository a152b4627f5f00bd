/*
 * Opens the download confirmation dialog over the main screen, once with a book download in its
 * intent and once without. With data, it shows the file name and size, enables its download button
 * only after a short delay, and on a click closes itself and starts the download panel. The panel
 * is then launched from that intent with the download service bound, and the test waits until the
 * panel closes with a full progress bar and the file on disk. Without data, the dialog shows the
 * error text and a toast, and its button stays disabled.
 */
package com.baidu.shucheng91.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void theDialogHandsTheDownloadToThePanelWhichClosesWhenItIsDone() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        DownloadData book = new DownloadData();
        book.setId("book-dictionary");
        book.setName("dictionary.apk");
        book.setType(5);
        book.setSize(45);
        book.setUrl(service.url("/files/dictionary.apk"));
        // The book travels as a Parcelable under the key the dialog reads.
        Intent intent = new Intent(main, DownloadDialogActivity.class).putExtra("code_download_data", (Parcelable) book);
        DownloadDialogActivity dialog = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
        // The expected info line comes from FormatUtils itself, so the check does not depend on
        // the exact format of name and size.
        assertEquals(FormatUtils.formatDownloadInfo("dictionary.apk", 45),
                ((TextView) dialog.findViewById(R.id.newdownload_dialog_info)).getText().toString());
        // The download button is enabled shortly after the dialog shows.
        assertFalse(dialog.leftButton.isEnabled());
        // Running the main looper 200 ms forward fires the delayed enable.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dialog.leftButton.isEnabled());

        dialog.leftButton.performClick();
        assertTrue(dialog.isFinishing());
        // This is the intent the dialog started; Robolectric does not launch it, so the test
        // builds the panel from it below.
        Intent panelIntent = Shadows.shadowOf(dialog).getNextStartedActivity();
        Intent bind = new Intent(main, DownloadManagerService.class);
        // Registers the binder of a real DownloadManagerService so that the panel's bindService
        // reaches it.
        Shadows.shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, DownloadManagerService.class),
                Robolectric.buildService(DownloadManagerService.class, bind).create().get().onBind(bind));
        NewDownloadPanel panel = Robolectric.buildActivity(NewDownloadPanel.class, panelIntent).setup().get();
        // The panel closes on its own once the download ends.
        BookServiceRule.await(panel::isFinishing);
        assertEquals(100, panel.progressBar.getProgress());
        // buildFilePath derives the path from the name and type set on the download.
        assertTrue(new File(DownloadData.buildFilePath("dictionary.apk", 5)).isFile());
    }

    @Test
    public void withoutItsDownloadTheDialogSaysSo() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        // The intent carries no download data.
        DownloadDialogActivity dialog = Robolectric.buildActivity(DownloadDialogActivity.class,
                new Intent(main, DownloadDialogActivity.class)).setup().get();
        String error = main.getString(R.string.browser_novel_info_error);
        assertEquals(error, ((TextView) dialog.findViewById(R.id.newdownload_dialog_info)).getText().toString());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // After the same delay that enabled the button in the first test, the button here is still
        // off.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.leftButton.isEnabled());
    }
}
