/*
 * Checks the book download dialog. Its confirm button sends a signed-out reader to the login
 * screen, and a signed-in reader to a web page for downloading the book. Pressing back runs the
 * caller's callback exactly once. The tap helper builds a fresh activity each time, clears earlier
 * dialogs so the latest one is this dialog, and returns the activity the click started.
 */
package com.baidu.shucheng91.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadDialogTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private Intent tapDownload() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the shadow's dialog list makes getLatestDialog return the dialog shown next.
        ShadowDialog.reset();
        new BookDownloadDialog().show(reader, "1001", "The Lantern Road");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The throttle is cleared so the second tap in the first test is handled as well.
        ClickThrottle.reset();
        ((AlertDialogBuilder) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Shadows.shadowOf(reader).getNextStartedActivity();
    }

    @Test
    public void downloadPageOpensForASignedInReaderOnly() {
        AccountManager.setLoggedIn(false);
        Intent page = tapDownload();
        assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());

        // Signs in by SMS code against the test service, so the second tap sees a logged-in
        // account.
        SignIn.bySmsCode(service, "13800000001");
        page = tapDownload();

        assertEquals(CommWebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is checked: the URL must start with the service's download path for book
        // 1001.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(service.url("/web/bookdownload?bookid=1001")));
    }

    @Test
    public void backKeyTellsTheCallerOnce() {
        ActivityController<Activity> reader = Robolectric.buildActivity(Activity.class).setup();
        ShadowDialog.reset();
        // A one-element array lets the lambda count its calls.
        final int[] calls = {0};
        new BookDownloadDialog().show(reader.get(), "1001", "The Lantern Road", dialog -> calls[0]++);
        ShadowDialog.getLatestDialog().onBackPressed();
        // Runs queued main-thread work so a callback posted on dismiss has already run before the
        // count is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
        reader.pause().stop().destroy();
    }
}
