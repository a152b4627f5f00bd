/*
 * Drives MessageDialog's static pending-message fields, hasShareMessage and shareMessage, through
 * showPendingDialog over a running BaseActivity. A shown message clears the flag. A second message
 * that arrives while the dialog is open waits until the dialog is dismissed and the next call.
 * After dismissal, with nothing left pending, both fields are cleared. With no text, the default
 * string is shown, and with nothing pending no dialog opens.
 */
package com.baidu.shucheng91.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void aPendingShareMessageIsShownOnceOverTheTopScreen() {
        // A running BaseActivity gives the dialog a screen to appear over.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MessageDialog.hasShareMessage = true;
        MessageDialog.shareMessage = "You got 5 coins";

        MessageDialog.showPendingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        assertEquals("You got 5 coins", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Showing the message consumes the pending flag.
        assertFalse(MessageDialog.hasShareMessage);

        // Another message while the dialog is open is not shown over it.
        MessageDialog.hasShareMessage = true;
        MessageDialog.shareMessage = "You got 3 more coins";
        MessageDialog.showPendingDialog();
        // The same dialog is still the latest, so no second dialog was opened.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        dialog.findViewById(R.id.message_dialog_confirm).performClick();
        // Runs the posted dismiss work so the dialog's slot is freed.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Closing it keeps the message that came meanwhile; the next call shows it.
        MessageDialog.showPendingDialog();
        Dialog next = ShadowDialog.getLatestDialog();
        // A new dialog instance carries the message that arrived while the first one was open.
        assertTrue(next != dialog && next.isShowing());
        assertEquals("You got 3 more coins", ((TextView) next.findViewById(R.id.message)).getText().toString());
        next.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(MessageDialog.hasShareMessage);
        // With nothing pending after the dismissal, both the flag and the text are cleared.
        assertNull(MessageDialog.shareMessage);
        activity.finish();
    }

    @Test
    public void withoutAMessageTextTheDefaultTextIsShown() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MessageDialog.hasShareMessage = true;
        // A null text selects the default resource string.
        MessageDialog.shareMessage = null;

        MessageDialog.showPendingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_message_default),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();

        // Without a pending message nothing opens.
        MessageDialog.showPendingDialog();
        // The latest dialog is still the dismissed one, so nothing new was shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
