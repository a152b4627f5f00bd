/*
 * Launches the app as its launcher entry does, through Start's intent and launch, and checks the
 * state that start leaves behind. The application must be an ApplicationInit, and the screen a
 * MainActivity whose home_fragment slot holds a HomeFragment showing its added shelf. The activity
 * stack must hold that screen as its main activity, and ApplicationInit's state must read 1.
 */
package com.baidu.shucheng91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng.ui.main.HomeFragment;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.common.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityWithHomeFragment() throws Exception {
        // The only argument this test gives startIntent is null, and launch runs the intent it
        // returns to a live activity.
        Intent intent = Start.startIntent(null);
        Activity activity = Start.launch(intent);

        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationInit);
        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.home_fragment) instanceof HomeFragment);
        // The instanceof assertion above means this cast cannot throw.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        // the first tab is the shelf, and it is the one showing
        assertTrue(home.isShelfShowing());
        assertTrue(home.getShelfFragment().isAdded());
        assertEquals(main, ActivityStack.getInstance().getMainActivity());
        assertEquals(1, ApplicationInit.getState());
    }
}
