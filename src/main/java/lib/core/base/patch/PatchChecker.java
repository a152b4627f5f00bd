package lib.core.base.patch;

import android.app.Activity;

import com.baidu.shucheng.ui.account.AccountManager;

/** Whether the "me" page shows its panel that invites a guest to sign in. */
public class PatchChecker {

    /** While nobody is signed in. */
    public static boolean shouldShow(Activity activity) {
        return !AccountManager.isLoggedIn();
    }
}
