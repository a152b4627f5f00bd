/*
 * Opens the add-bookmark dialog with a default summary, edits the summary and confirms, then opens
 * a second copy and cancels it. Confirming returns result code 1101 with the summary in the result
 * intent, its line break turned into a space; cancelling returns 1684.
 */
package com.baidu.shucheng91.favorite;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.shucheng91.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookMarkAddDiaActivityTest {

    @Test
    public void summaryComesBackOnOneLineWithResult1101AndCancelGives1684() {
        // defaultSummary fills the summary field when the dialog opens.
        Intent intent = new Intent().putExtra("defaultSummary", "The lantern was heavier");
        ActivityController<BookMarkAddDiaActivity> controller =
                Robolectric.buildActivity(BookMarkAddDiaActivity.class, intent).setup();
        BookMarkAddDiaActivity dialog = controller.get();
        EditText summary = dialog.findViewById(R.id.bookmark_add_dialog_summary);
        assertEquals("The lantern was heavier", summary.getText().toString());
        // A two-line text shows how line breaks are treated: "Ada lifts it\nwith both hands" comes
        // back as one line joined by a space.
        summary.setText("Ada lifts it\nwith both hands");
        ((Button) dialog.findViewById(R.id.bookmark_add_dialog_ok)).performClick();
        assertEquals(1101, Shadows.shadowOf(dialog).getResultCode());
        assertEquals("Ada lifts it with both hands", Shadows.shadowOf(dialog).getResultIntent().getStringExtra("summary"));

        // A fresh activity is used for cancel because the first one has already set its result.
        BookMarkAddDiaActivity other = Robolectric.buildActivity(BookMarkAddDiaActivity.class, intent).setup().get();
        ((Button) other.findViewById(R.id.bookmark_add_dialog_cancel)).performClick();
        assertEquals(1684, Shadows.shadowOf(other).getResultCode());
    }
}
