package com.baidu.shucheng91.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WaitTest {

    private Wait start(int interval) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wait.class)
                .putExtra("isOneTime", true).putExtra("param_interval", interval);
        return Robolectric.buildActivity(Wait.class, intent).setup().get();
    }

    @Test
    public void splashClosesItselfAfterTheInterval() throws Exception {
        Wait wait = start(1000);
        assertFalse(wait.isFinishing());

        // the splash thread sleeps the interval, then hands the close to the main looper; a
        // loaded machine wakes it late, so the test waits for the close itself
        bookservice.BookServiceRule.await(wait::isFinishing);
        assertTrue(wait.isFinishing());
    }

    @Test
    public void skippedSplashClosesAtOnceAndOnlyOnce() {
        Wait.skipNextSplash();

        assertTrue(start(20).isFinishing());
        // A long interval keeps the second splash up while it is checked, however slow the machine.
        assertFalse(start(60000).isFinishing());
    }

    @Test
    public void backOnTheSplashSkipsTheNextOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wait.class).putExtra("param_interval", 60000);
        ActivityController<Wait> splash = Robolectric.buildActivity(Wait.class, intent).setup();
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        splash.get().finish();
        splash.pause().stop().destroy();

        assertTrue(start(60000).isFinishing());
    }
}
