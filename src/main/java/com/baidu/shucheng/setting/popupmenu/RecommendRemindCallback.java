/*
 * Finishes the update-remind toggle once AccountManager reports the login state. When the user is
 * logged in, it logs an analytics event and applies the view's new selection through
 * ViewerMenuMain.toggleUpdateRemind. When turning reminders on without PushHelper's remind
 * permission, it first requests notification permission.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.View;

import cn.computron.stat.Analytics;

import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.util.NotificationHelper;
import com.baidu.shucheng91.push.PushHelper;
import com.baidu.shucheng.ui.account.AccountManager;

class RecommendRemindCallback extends AccountManager.LoginCallback {

    final ViewerMenuMain menu;
    final View view;

    RecommendRemindCallback(ViewerMenuMain menu, View view){
        this.menu = menu;
        this.view = view;
    }

    @Override
    public void onLoggedIn() {
        Analytics.onEvent(menu.activity, "reader_end_recommend_update_remind");
        if (view.isSelected()) {
            if (PushHelper.hasRemindPermission()) {
                menu.toggleUpdateRemind(view, menu.bookId, true);
            } else {
                NotificationHelper.requestNotification(menu.activity, new RecommendRemindPushCallback(this));
            }
        } else {
            menu.toggleUpdateRemind(view, menu.bookId, false);
        }
    }

    @Override
    public void onLoginRequired(boolean isTokenExpired) {
        // onMenuClick flipped the selection before the login check. Flipping it back undoes that,
        // because no change has been applied.
        view.setSelected(!view.isSelected());
        LoginActivity.start(menu.activity);
    }
}
