package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng.ui.account.AccountManager;

import java.lang.ref.WeakReference;

/**
 * The login check of a login or read-task link: without a signed-in user the login screen opens
 * over the link's screen; a signed-in user needs nothing more.
 */
class LoginCallback extends AccountManager.LoginCallback {

    private final WeakReference<ActionType> reference;

    LoginCallback(ActionType action) {
        this.reference = new WeakReference<ActionType>(action);
    }

    @Override
    public void onNeedLogin(boolean cancel) {
        ActionType action = reference.get();
        if (!cancel && action != null && action.getContext() != null) {
            AccountManager.startLogin(action.getContext());
        }
    }
}
