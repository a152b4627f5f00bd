package com.nd.android.pandareader.zone.sessionmanage;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.account.AccountManager;

/**
 * The signed-in session, read from AccountManager's saved login. A login saved through saveLogin
 * also leaves its session id here for one pickup (getSessionId, then clear).
 */
public class UserSession {

    private static String cachedSessionId;
    private static final java.util.Set<String> downloading = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    public static boolean isLoggedIn() {
        return AccountManager.isLoggedIn();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /** The signed-in user's id, or null. */
    public static String getUserId() {
        UserLoginBean bean = AccountManager.getLoginInfo();
        return bean != null ? bean.getUserId() : null;
    }

    public static String getUid() {
        return getUserId();
    }

    /** The signed-in user's account (its id), or null. */
    public String getAccount() {
        return getUserId();
    }

    public static void saveLogin(UserLoginBean bean) {
        if (bean == null) {
            return;
        }
        AccountManager.saveLoginInfo(bean);
        cachedSessionId = bean.getSessionId();
    }

    /** The session id left by the last saveLogin, until clear. */
    public static String getSessionId() {
        return cachedSessionId;
    }

    public static void clear() {
        cachedSessionId = null;
    }

    /** Marks whether a download of the user's is running. */
    public static void setDownloading(String userId, boolean running) {
        if (running) {
            downloading.add(String.valueOf(userId));
        } else {
            downloading.remove(String.valueOf(userId));
        }
    }
}
