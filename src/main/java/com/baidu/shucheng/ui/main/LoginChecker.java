package com.baidu.shucheng.ui.main;

import android.app.Activity;
import android.content.Context;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;

/**
 * The "me" page's invitation to sign in: the service tells how many readers have an account, and a
 * guest is told so once per run of the app.
 */
public class LoginChecker {
    private static int total;
    private static boolean told;

    public static void updateTotal(int count) {
        total = count;
    }

    /** Whether a reader is signed in (the activity asks). */
    public static boolean isLoggedIn(Activity activity) {
        return AccountManager.isLoggedIn();
    }

    /** Opens the sign-in screen. */
    public static void login(Activity activity) {
        LoginActivity.start(activity);
    }

    public static void check(Context context) {
        if (context == null || told || total <= 0 || AccountManager.isLoggedIn()) {
            return;
        }
        told = true;
        ToastUtil.showText(context.getString(R.string.ucenter_login_invite, total));
    }
}
