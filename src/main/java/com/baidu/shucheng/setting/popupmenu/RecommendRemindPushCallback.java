/*
 * Handles the notification request made while enabling reminders. onEnabled turns reminders on for
 * the owner's view and book, and onCancel unselects the view.
 */
package com.baidu.shucheng.setting.popupmenu;

import com.baidu.shucheng91.push.PushHelper;

class RecommendRemindPushCallback implements PushHelper.NotificationCallback {

    final RecommendRemindCallback owner;

    RecommendRemindPushCallback(RecommendRemindCallback owner){
        this.owner = owner;
    }

    @Override
    public void onEnabled(boolean isRemindEnabled, boolean isSuccess) {
        owner.menu.toggleUpdateRemind(owner.view, owner.menu.bookId, true);
    }

    @Override
    public void onCancel() {
        owner.view.setSelected(false);
    }
}
