/*
 * Launches the main screen through Start, asks ShelfGuide to show the guide from the home
 * fragment, and checks that ShelfGuideActivity was started. The guide is then built from that same
 * intent, so it gets whatever extras the shelf put in. A back key press is consumed without
 * finishing it. Clicking the start view finishes it.
 */
package com.nd.android.pandareader.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.common.guide.ShelfGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShelfGuideActivityTest {

    @Test
    public void shelfOpensTheGuideAndStartClosesIt() throws Exception {
        MainActivity main = (MainActivity) Start.launch(Start.startIntent(null));
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.home_fragment);

        ShelfGuide.show(home);

        // getNextStartedActivity hands back the intent the shadow recorded; if show started
        // nothing it is null and the next line throws.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ShelfGuideActivity.class.getName(), next.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(ShelfGuideActivity.class, next).setup().get();
        // by default the guide keeps the back key
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.start).performClick();

        assertTrue(guide.isFinishing());
    }
}
