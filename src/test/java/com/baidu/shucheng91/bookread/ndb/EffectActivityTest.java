/*
 * Checks the page-effect chooser. Picking the fourth list row stores effect code 3 in the magazine
 * preferences, returns result code 1 and closes the chooser.
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.data.MagazinePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {
    private ActivityController<EffectActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void choosingAPageEffectKeepsItForTheMagazineReader() {
        controller = Robolectric.buildActivity(EffectActivity.class).setup();
        EffectActivity chooser = controller.get();
        ListView list = (ListView) Shadows.shadowOf(chooser).getContentView();
        // Row 3 must hold the shuffle label, so the click below picks that effect.
        assertEquals(chooser.getString(R.string.ndb_effect_shuffle), list.getAdapter().getItem(3));

        // Position 3 and row id 3, the same number the preferences must then hold.
        list.performItemClick(list, 3, 3);
        assertEquals(3, new MagazinePreferences(chooser).getEffectType());
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1).
        assertEquals(1, Shadows.shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }
}
