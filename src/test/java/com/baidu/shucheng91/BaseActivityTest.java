/*
 * Checks BaseActivity's waiting dialog against its lifecycle. A resumed screen shows the dialog
 * and reports itself disabled until hideWaiting. A paused screen ignores showWaiting unless
 * setMustShowWaiting(true) has been called first.
 */
package com.baidu.shucheng91;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void waitingDialogShowsWhileResumedAndAfterActivityResultOnlyWhenForced() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();

        // While the waiting dialog is up, isEnable is false.
        activity.showWaiting(false, 0);
        assertTrue(activity.isWaiting());
        assertFalse(activity.isEnable());
        activity.hideWaiting();
        assertFalse(activity.isWaiting());

        // Paused (another screen on top): a plain showWaiting is dropped ...
        controller.pause();
        activity.showWaiting(false, 0);
        assertFalse(activity.isWaiting());
        // ... unless the screen asks for it, as it does in onActivityResult.
        activity.setMustShowWaiting(true);
        activity.showWaiting(false, 0);
        assertTrue(activity.isWaiting());
    }
}
