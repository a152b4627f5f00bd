/*
 * Checks the consent dialog shown when the main screen starts. Agreeing stores status 1 and starts
 * the SDKs, cancelling stores 2 and leaves them off so the next start asks again, and a status of
 * 1 stored beforehand skips the dialog. Each test starts the screen through start(), which keeps
 * the controller so close() can destroy every started screen. Before a second start, a test waits
 * for the gift step and resets ShadowDialog, so the latest dialog can only come from that second
 * start.
 */
package com.baidu.shucheng.ui.bookshelf.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng.util.ReadStateStore;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogHelperTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Holds one controller per start in the current test, in start order; a test may start the
     * screen twice.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** The start screens are closed again (their shelf keeps a shared handler while it lives). */
    @After
    public void close() {
        for (ActivityController<MainActivity> controller : started) {
            // Runs the lifecycle back down after setup() brought it up to resumed.
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        // setup() creates, starts and resumes the screen, so any consent dialog is already showing
        // when this returns.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** The consent step is done either way: the new-user gifts' step follows it (it ends with their window). */
    private static void awaitGiftStep() {
        // Polls until the gift state leaves 0, its value before that step has run.
        BookServiceRule.await(() -> GiftStateStore.getState() != 0);
    }

    @Test
    public void startAsksForConsentOnceAgreed() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Nothing is stored yet, so the latest dialog is the consent one.
        assertTrue(dialog.isShowing());
        // no SDK starts before consent
        assertFalse(ApplicationInit.isSdkInitialized());

        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        // Runs the work the click posted to the main looper, so the dismissal, SDK start and
        // stored status are in place before the asserts.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(ApplicationInit.isSdkInitialized());
        // Read with a default of 0, so a missing key fails this check.
        assertEquals(1, ReadStateStore.getInt("KEY_AGREE_PRIVACY_STATUS", 0));
        awaitGiftStep();
        // Forgets the first start's dialogs so getLatestDialog reports only what the second start
        // shows, or null.
        ShadowDialog.reset();
        start();
        // no consent dialog (the new-user gifts that follow consent may show theirs)
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next == null || next.findViewById(R.id.btn_privacy_agree) == null);
    }

    @Test
    public void cancelledConsentIsAskedAgain() {
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_cancel).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, ReadStateStore.getInt("KEY_AGREE_PRIVACY_STATUS", 0));
        awaitGiftStep();
        ShadowDialog.reset();
        start();
        // Status 2 does not count as consent, so the second start shows the dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // declined: no SDK was started
        assertFalse(ApplicationInit.isSdkInitialized());
    }

    @Test
    public void consentStoredOnAnEarlierStartStartsTheSdksWithoutAsking() {
        // Stored before start() so the screen finds it when it is created.
        ReadStateStore.putInt("KEY_AGREE_PRIVACY_STATUS", 1);
        assertFalse(ApplicationInit.isSdkInitialized());
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog or when the dialog has no agree button.
        assertTrue(dialog == null || dialog.findViewById(R.id.btn_privacy_agree) == null);
        assertTrue(ApplicationInit.isSdkInitialized());
        awaitGiftStep();
    }
}
