package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.netprotocol.CommonResponse;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.UrlBuilder;
import com.google.gson.Gson;

import lib.core.base.net.api.ApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in account: the saved login (user id and session), the user's profile as last read
 * from the server, and the listeners told when it changes.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_LOGIN = "login_info";
    private static final String KEY_USER_INFO = "user_info";

    private static AccountManager instance;
    private static UserLoginBean loginBean;
    private static boolean loginLoaded;
    private static boolean loggedIn;

    private final List<AccountDataChangeListener> listeners = new CopyOnWriteArrayList<>();
    private UserInfoBean userInfo;
    private boolean userInfoLoaded;
    private boolean needRefresh;
    private boolean refreshing;
    private boolean loginChecked;
    private boolean teenageModeChanged;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized void loadLogin() {
        if (!loginLoaded) {
            loginLoaded = true;
            loginBean = UserLoginBean.getIns(prefs().getString(KEY_LOGIN, null));
            loggedIn = loginBean != null && !TextUtils.isEmpty(loginBean.getSessionId());
        }
    }

    /** The saved login, or null when nobody is signed in. */
    public static UserLoginBean getLoginInfo() {
        loadLogin();
        return loginBean;
    }

    public static UserLoginBean getLoginBean() {
        return getLoginInfo();
    }

    public static boolean isLoggedIn() {
        loadLogin();
        return loggedIn;
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isLoggedIn(Context context) {
        return isLoggedIn();
    }

    /** Opens the login screen. */
    public static void startLogin(Context context) {
        Intent intent = new Intent().setClassName(context, "com.baidu.shucheng.ui.account.LoginActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Marks the saved login as signed in or out; signing out drops it and the profile. */
    public static void setLoggedIn(boolean value) {
        loadLogin();
        if (value) {
            loggedIn = loginBean != null && !TextUtils.isEmpty(loginBean.getSessionId());
            return;
        }
        synchronized (AccountManager.class) {
            loggedIn = false;
            loginBean = null;
            prefs().edit().remove(KEY_LOGIN).remove(KEY_USER_INFO).apply();
        }
        getInstance().setUserInfo(null);
    }

    /**
     * Saves a successful login. The profile of an earlier user is dropped; it is read again from
     * the server unless the bean says not to refresh it.
     */
    public static void saveLoginInfo(UserLoginBean bean) {
        if (bean == null) {
            return;
        }
        synchronized (AccountManager.class) {
            loginLoaded = true;
            loginBean = bean;
            loggedIn = !TextUtils.isEmpty(bean.getSessionId());
            prefs().edit().putString(KEY_LOGIN, new Gson().toJson(bean)).remove(KEY_USER_INFO).apply();
        }
        AccountManager manager = getInstance();
        manager.userInfo = null;
        manager.userInfoLoaded = true;
        if (bean.isRefreshUserInfo()) {
            manager.requestUserInfo(true);
        } else {
            manager.notifyUserInfoChanged();
        }
    }

    public static void saveUser(UserLoginBean bean) {
        saveLoginInfo(bean);
    }

    /** The user's profile as last read, or null. */
    public synchronized UserInfoBean getUserInfo() {
        if (!userInfoLoaded) {
            userInfoLoaded = true;
            if (isLoggedIn()) {
                try {
                    userInfo = new Gson().fromJson(prefs().getString(KEY_USER_INFO, null), UserInfoBean.class);
                } catch (RuntimeException e) {
                    userInfo = null;
                }
            }
        }
        return userInfo;
    }

    /** Hands the profile to the listener, reading it from the server first when none is held. */
    public void getUserInfo(final AccountDataChangeListener listener) {
        UserInfoBean info = getUserInfo();
        if (info != null || !isLoggedIn()) {
            listener.onUserInfoChange(info);
            return;
        }
        addListener(new AccountDataChangeListener() {
            @Override
            public void onUserInfoChange(UserInfoBean userInfo) {
                removeListener(this);
                listener.onUserInfoChange(userInfo);
            }
        });
        requestUserInfo(true);
    }

    public UserInfoBean getCurrentUser() {
        return getUserInfo();
    }

    public UserInfoBean getSignInfo() {
        return getUserInfo();
    }

    public UserInfoBean getAccountInfo() {
        return getUserInfo();
    }

    /** The signed-in user's id, or null. */
    public String getAccount() {
        UserLoginBean bean = getLoginInfo();
        return bean != null ? bean.getUserId() : null;
    }

    private synchronized void setUserInfo(UserInfoBean info) {
        userInfo = info;
        userInfoLoaded = true;
        saveUserInfo();
        notifyUserInfoChanged();
    }

    /** Keeps the profile held now, e.g. after a caller changed the balance in it. */
    public synchronized void saveUserInfo() {
        SharedPreferences.Editor editor = prefs().edit();
        if (userInfo == null || !isLoggedIn()) {
            editor.remove(KEY_USER_INFO);
        } else {
            editor.putString(KEY_USER_INFO, new Gson().toJson(userInfo));
        }
        editor.apply();
    }

    /** Saves the profile held now and tells the listeners. */
    public void updateUserInfo() {
        saveUserInfo();
        notifyUserInfoChanged();
    }

    public void notifyUserInfoChanged() {
        UserInfoBean info = getUserInfo();
        for (AccountDataChangeListener listener : listeners) {
            listener.onUserInfoChange(info);
        }
    }

    public void addListener(AccountDataChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addUserInfoListener(AccountDataChangeListener listener) {
        addListener(listener);
    }

    public void removeListener(AccountDataChangeListener listener) {
        listeners.remove(listener);
    }

    public void removeUserInfoListener(AccountDataChangeListener listener) {
        removeListener(listener);
    }

    /**
     * Reads the profile from the server when forced, when none is held or when a change was
     * flagged; otherwise the listeners get the held one. Listeners hear of a fetched profile on
     * the fetching thread.
     */
    public void requestUserInfo(boolean force) {
        requestUserInfo(force, true);
    }

    public void requestUserInfo(boolean force, final boolean notify) {
        if (!isLoggedIn()) {
            setUserInfo(null);
            return;
        }
        if (!force && !needRefresh && !teenageModeChanged && getUserInfo() != null) {
            if (notify) {
                notifyUserInfoChanged();
            }
            return;
        }
        needRefresh = false;
        teenageModeChanged = false;
        refreshing = true;
        final UserLoginBean requestLogin = getLoginInfo();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                CommonResponse<UserInfoBean> response = ApiClient.request(UrlBuilder.getUserInfoUrl(), UserInfoBean.class);
                refreshing = false;
                if (requestLogin != getLoginInfo()) {
                    return;
                }
                if (response != null && response.getCode() == 0 && response.getResult() != null) {
                    setUserInfo(response.getResult());
                } else if (notify) {
                    notifyUserInfoChanged();
                }
            }
        });
    }

    public void refresh(boolean force) {
        requestUserInfo(force);
    }

    public void refreshUserInfo(boolean force) {
        requestUserInfo(force);
    }

    public void refreshMemberState(boolean force) {
        requestUserInfo(force);
    }

    /** Flags the profile as out of date, e.g. after a payment; the next request reads it again. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoginChecked() {
        return loginChecked;
    }

    public void setLoginChecked(boolean loginChecked) {
        this.loginChecked = loginChecked;
    }

    /** Flags that the teenage mode changed on the server; the next request reads the profile. */
    public void setTeenageModeChanged(boolean changed) {
        this.teenageModeChanged = changed;
    }

    /** After a sign-in the profile (sign-in state and count) is read again. */
    public void setSigned(boolean signed) {
        if (signed) {
            requestUserInfo(true);
        }
    }

    /** The daily check-in is to be asked: a signed-in user whose profile has no check-in today. */
    public boolean isSignInForced() {
        UserInfoBean info = isLoggedIn() ? getUserInfo() : null;
        return info != null && !info.isSignIn();
    }

    /** Nobody is signed in: the app runs as a visitor. */
    public boolean isVisitor() {
        return !isLoggedIn();
    }

    /** A signed-in user with neither a phone nor a third-party account bound. */
    public boolean needsBinding() {
        UserInfoBean info = getUserInfo();
        return isLoggedIn() && info != null && !info.hasThird_status()
                && TextUtils.isEmpty(info.getUserPhone());
    }

    /**
     * Tells the callback whether someone is signed in; the caller decides what a missing login
     * leads to (mostly the login screen).
     */
    public void checkLogin(Context context, LoginCallback callback) {
        if (callback == null) {
            return;
        }
        if (isLoggedIn()) {
            callback.logined();
        } else {
            callback.loginFail(false);
        }
    }

    public void check(Context context, LoginCallback callback) {
        checkLogin(context, callback);
    }

    public void login(Context context, LoginCallback callback) {
        checkLogin(context, callback);
    }

    public void requireLogin(Context context, LoginCallback callback) {
        checkLogin(context, callback);
    }

    /** Runs the task when someone is signed in; otherwise opens the login screen. */
    public void requireLogin(Context context, Runnable task) {
        if (isLoggedIn()) {
            task.run();
        } else {
            openLoginScreen(context);
        }
    }

    /** Opens the login screen when asked to, from the application context. */
    public void startLogin(boolean show) {
        if (show) {
            openLoginScreen(ApplicationInit.baseContext);
        }
    }

    /**
     * The login screen is named rather than referenced, so that this class does not pull the
     * login screens into every caller's build.
     */
    private static void openLoginScreen(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.baidu.shucheng.ui.account.LoginActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Answer of a login check. Callers override the names they use; each success name and each
     * failure name hands on to the next synonym, so whichever one a caller overrides is reached.
     * The flag of a failure says whether the user cancelled a login.
     */
    public abstract static class LoginCallback {

        public void logined() {
            onLoggedIn();
        }

        public void onLoggedIn() {
            onSuccess();
        }

        public void onSuccess() {
            onLoginSuccess();
        }

        public void onLoginSuccess() {
        }

        public void loginFail(boolean cancel) {
            onNotLoggedIn(cancel);
        }

        public void onNotLoggedIn(boolean cancel) {
            onFailure(cancel);
        }

        public void onFailure(boolean cancel) {
            onLoginFailed(cancel);
        }

        public void onLoginFailed(boolean cancel) {
            onLoginRequired(cancel);
        }

        public void onLoginRequired(boolean cancel) {
            onNeedLogin(cancel);
        }

        public void onNeedLogin(boolean cancel) {
        }
    }
}
