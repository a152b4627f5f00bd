/*
 * Shows a dialog built with AlertDialogBuilder.Builder and checks that tapping the positive button
 * calls its listener once with BUTTON_POSITIVE and then closes the dialog.
 */
package com.baidu.shucheng91.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogBuilderTest {

    @Test
    public void buttonRunsItsListenerThenClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<>();
        // The positive listener records the which value it receives, and the negative button is
        // given a null listener.
        AlertDialogBuilder dialog = new AlertDialogBuilder.Builder(activity)
                .setTitle("Delete")
                .setMessage("Delete this book?")
                .setPositiveButton("OK", (d, which) -> clicked.add(which))
                .setNegativeButton("Cancel", null)
                .show();
        assertTrue(dialog.isShowing());

        // performClick goes through the dialog's own button handling, so both the listener call
        // and the dismiss are exercised.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(1, clicked.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicked.get(0));
        // The listener never dismisses the dialog itself, so the closing comes from the button
        // handling.
        assertFalse(dialog.isShowing());
    }
}
