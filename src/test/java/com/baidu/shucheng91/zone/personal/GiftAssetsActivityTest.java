/*
 * Builds the intent with start from a JSON string whose text values are form-encoded, plus signs
 * for spaces, then builds the screen from that intent and checks the dialog it shows.
 */
package com.baidu.shucheng91.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ClickThrottle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older received-gifts screen: the gifts handed to start() in a dialog; its bottom link opens and closes it. */
@RunWith(RobolectricTestRunner.class)
public class GiftAssetsActivityTest {

    /**
     * Stays null if the test fails before building the screen, which is why closeScreen checks it.
     */
    private ActivityController<GiftAssetsActivity> controller;

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theGiftsShowAndTheBottomLinkOpensItsPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Each plus sign in a JSON value shows as a space, e.g. "Your+gifts" becomes "Your gifts";
        // both items have an empty btn_url.
        GiftAssetsActivity.start(caller, "{\"title\":\"Your+gifts\",\"bottom\":{\"text\":\"See+all\",\"url\":\"/web/gifts\"},"
                + "\"items\":[{\"window_type\":\"BOOK\",\"title\":\"A+book\",\"desc\":\"Free\",\"btn_url\":\"\"},"
                + "{\"window_type\":\"COUPON\",\"title\":\"A+coupon\",\"desc\":\"5+coins\",\"btn_url\":\"\"}]}");
        // start only starts an intent from the caller; the screen itself is built from that
        // intent.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(GiftAssetsActivity.class, intent).setup();
        GiftAssetsActivity screen = controller.get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your gifts", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ListView list = dialog.findViewById(R.id.assets_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second item, the coupon; getView builds it here with no recycled view.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.name_tv);
        assertEquals("A coupon", row.getText().toString());

        ClickThrottle.reset();
        TextView bottom = dialog.findViewById(R.id.buttom_tv);
        assertEquals("See all", bottom.getText().toString());
        bottom.performClick();
        // The url is checked by suffix only; the same tap must also finish the screen.
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").endsWith("/web/gifts"));
        assertTrue(screen.isFinishing());
    }
}
