package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.BindPhoneActivity;

import java.lang.ref.WeakReference;

/**
 * The login check of a bind-mobile link: a signed-in user goes on to bind a phone number
 * (BindPhoneActivity.route, new binding); without one the login screen opens over the link's
 * screen.
 */
class BindMobileCallback extends AccountManager.LoginCallback {

    private final WeakReference<ActionType> reference;

    BindMobileCallback(ActionType action) {
        this.reference = new WeakReference<ActionType>(action);
    }

    @Override
    public void onLoginSuccess() {
        Activity activity = reference.get() == null ? null : reference.get().getContext();
        if (activity != null) {
            BindPhoneActivity.route(activity, null, null, false, 0);
        }
    }

    @Override
    public void onNeedLogin(boolean cancel) {
        Activity activity = reference.get() == null ? null : reference.get().getContext();
        if (!cancel && activity != null) {
            AccountManager.startLogin(activity);
        }
    }
}
