/*
 * Finishes a panel switch: detaches the animated-away panel, pops the controller's back-key stack
 * and, when restore is set, calls onStateChange(false).
 */
package com.baidu.shucheng91.payment;

import android.view.View;

import com.baidu.shucheng91.util.Utils;

class ViewSwitchRunnable implements Runnable {
    final CheckBuyDialogController.SwitchAnimationCallback owner;

    ViewSwitchRunnable(CheckBuyDialogController.SwitchAnimationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        View dst = owner.target;
        Utils.removeFromParent(dst);
        this.owner.controller.keyListener.pop();
        if (this.owner.restore) {
            this.owner.controller.onStateChange(false);
        }
    }
}
