package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;

import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng.ui.account.AccountManager;

/**
 * The login check of a readuserdo action that needs a signed-in user: signed in, the action runs;
 * a guest gets the login screen.
 */
class AccountCheckCallback extends AccountManager.LoginCallback {

    private final ReaduserdoNdAction type;
    private final Activity activity;
    private final NdAction action;
    private final NdDataConst.FrameUserDoType userDoType;
    private final NdActionHandler handler;

    AccountCheckCallback(ReaduserdoNdAction type, Activity activity, NdAction action,
                         NdDataConst.FrameUserDoType userDoType, NdActionHandler handler) {
        this.type = type;
        this.activity = activity;
        this.action = action;
        this.userDoType = userDoType;
        this.handler = handler;
    }

    @Override
    public void onLoginSuccess() {
        type.executeUserDo(activity, action, userDoType, handler);
    }

    @Override
    public void onNeedLogin(boolean cancel) {
        if (!cancel && activity != null) {
            AccountManager.startLogin(activity);
        }
    }
}
