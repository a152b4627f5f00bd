package com.nd.android.pandareader.zone.sessionmanage;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;

/**
 * The signed-in user's session as the server requests carry it, read from AccountManager's
 * saved login.
 */
public class SessionManager {

    public static boolean isLoggedIn() {
        return AccountManager.isLoggedIn();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /** The current session, or null when nobody is signed in. */
    public static UserSession getCurrentSession() {
        return isLoggedIn() ? new UserSession() : null;
    }

    public static UserSession getSession() {
        return getCurrentSession();
    }

    /** The signed-in user's session id; empty when nobody is signed in. */
    public static String getSessionId() {
        UserLoginBean bean = isLoggedIn() ? AccountManager.getLoginInfo() : null;
        String id = bean != null ? bean.getSessionId() : null;
        return id != null ? id : "";
    }
}
