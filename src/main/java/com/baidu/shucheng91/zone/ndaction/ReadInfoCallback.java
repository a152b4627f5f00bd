package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng.ui.account.AccountManager;

import java.lang.ref.WeakReference;

/**
 * The login check of a cmreadinfo link: a signed-in user's account information is read again
 * from the book service; a guest gets the login screen.
 */
class ReadInfoCallback extends AccountManager.LoginCallback {

    private final WeakReference<ActionType> reference;

    ReadInfoCallback(ActionType action) {
        this.reference = new WeakReference<ActionType>(action);
    }

    @Override
    public void onLoginSuccess() {
        AccountManager.getInstance().refreshUserInfo(true);
    }

    @Override
    public void onNeedLogin(boolean cancel) {
        ActionType action = reference.get();
        if (!cancel && action != null && action.getContext() != null) {
            AccountManager.startLogin(action.getContext());
        }
    }
}
