package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng.ui.account.AccountManager;

/**
 * The login check of a share link: signed in, the share asks for the position; a guest gets the
 * login screen.
 */
class AccountCallback extends AccountManager.LoginCallback {

    private final ShareNdAction type;
    private final NdAction action;

    AccountCallback(ShareNdAction type, NdAction action) {
        this.type = type;
        this.action = action;
    }

    @Override
    public void onLoginSuccess() {
        type.requestLocation(action);
    }

    @Override
    public void onNeedLogin(boolean cancel) {
        if (!cancel && type.getActivity() != null) {
            AccountManager.startLogin(type.getActivity());
        }
    }
}
