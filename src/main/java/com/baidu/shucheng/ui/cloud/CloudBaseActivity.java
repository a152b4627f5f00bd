/*
 * Base activity that owns one lazily created LoadingHelper shared by all waiting dialogs, and a
 * touchLocked flag. While touchLocked is set, key and touch dispatch report the event as handled
 * without passing it on. The flag is set only by the touch-lock overload of showWaiting and
 * cleared by hideWaiting, so those two calls must be paired.
 */
package com.baidu.shucheng.ui.cloud;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.util.LoadingHelper;

public class CloudBaseActivity extends SlidingBackActivity {
    protected boolean touchLocked = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuits: while locked, the event is never dispatched to any view.
        return this.touchLocked || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // An exception thrown during dispatch is printed, and the event is reported as
            // consumed instead of propagating.
            return (this.touchLocked || super.dispatchTouchEvent(ev));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    private LoadingHelper waitingHelper;

    @Override
    public LoadingHelper getWaiting() {
        if (this.waitingHelper == null) {
            // The helper is shared by every overload, so a cancelable or percent setting made by
            // one call persists into later calls that do not set it again.
            this.waitingHelper = new LoadingHelper(this).setCancelable(false);
        }
        return this.waitingHelper;
    }

    @Override
    public void showWaiting(int msgId) {
        if (!isWaiting()) {
            getWaiting().show(msgId);
        }
    }

    @Override
    public void showWaiting(Runnable cancelTask) {
        // Unlike the overloads that check isWaiting first, this one and showWaiting(int, boolean)
        // show even when a dialog is already up.
        getWaiting().showCancelable(cancelTask);
    }

    @Override
    public void showWaiting(boolean cancelable, int msgId) {
        if (!isWaiting()) {
            getWaiting().setCancelable(cancelable).show(msgId);
        }
    }

    @Override
    public void showWaiting(boolean cancelable, boolean showPercent, int msgId) {
        if (!isWaiting()) {
            getWaiting().setCancelable(cancelable).setShowPercent(showPercent).show(msgId);
        }
    }

    @Override
    public void showWaiting(boolean cancelable, int msgId, boolean touchLock) {
        this.touchLocked = touchLock;
        if (!isWaiting()) {
            getWaiting().setCancelable(cancelable).show(msgId);
        }
    }

    @Override
    public void showWaiting(int msgId, boolean cancelable) {
        getWaiting().setMessage(msgId).setCancelable(cancelable).show(0);
    }

    @Override
    public void hideWaiting() {
        if (isWaiting()) {
            getWaiting().dismiss();
        }
        // Reset unconditionally, so the touch lock is released even when no dialog was showing.
        this.touchLocked = false;
    }

    @Override
    public boolean isWaiting() {
        return getWaiting().isShowing();
    }

}
