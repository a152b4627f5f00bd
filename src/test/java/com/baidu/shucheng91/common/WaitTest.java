package com.baidu.shucheng91.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
