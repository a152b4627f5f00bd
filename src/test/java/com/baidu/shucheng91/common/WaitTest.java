package com.baidu.shucheng91.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WaitTest {

    private Wait start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wait.class)
                .putExtra("isOneTime", true).putExtra("param_interval", 20);
        return Robolectric.buildActivity(Wait.class, intent).setup().get();
    }

    @Test
    public void splashClosesItselfAfterTheInterval() throws Exception {
        Wait wait = start();
        assertFalse(wait.isFinishing());

        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertTrue(wait.isFinishing());
    }

    @Test
    public void skippedSplashClosesAtOnceAndOnlyOnce() {
        Wait.skipNextSplash();

        assertTrue(start().isFinishing());
        assertFalse(start().isFinishing());
    }
}
