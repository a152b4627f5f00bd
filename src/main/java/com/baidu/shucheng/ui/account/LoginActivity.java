/*
 * Hosts the login screen and handles what follows a login. onCreate puts a LoginFragment in the
 * container, or keeps the restored one, and hands it a NetRequest and an ImageLoader.
 * showVerifyFragment swaps in a LoginWebFragment, and showLoginFragment or closeWebLogin swaps
 * back. When the fragment reports success, onLoginSuccess broadcasts an optional refresh URL, may
 * open a goto URL, finishes, and marks the account logged in. The static start methods differ only
 * in the intent extras they set, and those extras decide which of these steps run.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.bookshelf.gift.GiftDialogManager;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import lib.core.base.net.url.UrlConfig;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginFragment.LoginCallback {

    private LoginFragment loginFragment;

    private NetRequest netRequest;
    private ImageLoader imageLoader;

    /**
     * Runs from onDestroy whether or not login succeeded. Only startFromNewUser sets the extra,
     * and nothing happens when no GiftDialogManager is attached.
     */
    private void handleNewUserExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("is_from_new_user_activity", false)) {
                final GiftDialogManager manager = GiftDialogManager.getInstanceIfAttached();
                if (manager != null) {
                    manager.fetchDialogGifts();
                }
            }
        }
    }

    /**
     * Created once and cached, so showLoginFragment reuses the same instance after a
     * LoginWebFragment has replaced it.
     */
    private LoginFragment getLoginFragment() {
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
        }
        return loginFragment;
    }

    /**
     * Opens the goto URL only when it is non-empty and the login's bound phone is non-empty and
     * equal to the phone_number extra; both extras come from startFromNewUser. Example: with extra
     * "A", a bound phone "A" opens the URL, while "B" or an empty value does not.
     */
    private void openGotoUrl() {
        Intent intent = getIntent();
        UserLoginBean loginBean = AccountManager.getLoginInfo();
        if (intent == null || loginBean == null) {
            return;
        }
        String gotoUrl = intent.getStringExtra("goto_url");
        String phone = intent.getStringExtra("phone_number");
        if (!TextUtils.isEmpty(gotoUrl) && !TextUtils.isEmpty(loginBean.getBind_Phone())) {
            if (TextUtils.equals(phone, loginBean.getBind_Phone())) {
                CommWebViewActivity.open((Context) this, UrlConfig.buildUrl(gotoUrl));
            }
        }
    }

    private static void notifyHomeRefresh() {
        final GiftDialogManager manager = GiftDialogManager.getInstanceIfAttached();
        if (manager != null) {
            manager.retryIfShowing();
        }
    }

    /**
     * Static, so it needs no instance. It first lets an attached GiftDialogManager retry, then
     * resets HomeConfig, and only then sets the logged-in flag.
     */
    public static void finishLogin() {
        notifyHomeRefresh();
        HomeConfig.reset();
        AccountManager.setLoggedIn(true);
    }

    public static void startUpdatingUserInfo(Context context, boolean updateUserInfo) {
        startRefreshing(context, null, false, updateUserInfo);
    }

    public static void start(Context context) {
        startWithRefresh(context, null, false);
    }

    /**
     * Puts the cached LoginFragment back in the container and hands it the same NetRequest and
     * ImageLoader again.
     */
    public void showLoginFragment() {
        LoginFragment fragment = getLoginFragment();
        fragment.setImageLoader(imageLoader);
        fragment.setRequestSender(netRequest);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment, null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onLoginSuccess() {
        Intent intent = getIntent();
        if (intent != null) {
            // refresh_url holds the gotoUrl given to startRefreshing. When it is set, it goes out
            // as a local broadcast together with clear_history, so a receiver of that action can
            // reload it.
            String refreshUrl = intent.getStringExtra("refresh_url");
            final boolean clearHistory = intent.getBooleanExtra("clear_history", false);
            if (!TextUtils.isEmpty(refreshUrl)) {
                Intent data = new Intent("action.baidu.wx.refresh.by.url");
                data.putExtra("url", refreshUrl);
                data.putExtra("clear_history", clearHistory);
                LocalBroadcastManager.getInstance(this).sendBroadcast(data);
            }
        }
        // openGotoUrl reads the intent before finish. finishLogin runs after finish, so the
        // logged-in flag is set once the screen has started closing.
        openGotoUrl();
        finish();
        finishLogin();
    }

    public void showVerifyFragment(String token, String venderId) {
        LoginWebFragment fragment = LoginWebFragment.newInstance(token, venderId);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment, null)
                .commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the slide-in set at the top of onCreate, so the screen leaves toward the
        // bottom it came from.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11101 goes to the Tencent SDK. Every result also reaches the Weibo SSO handler
        // while that static field is set.
        if (requestCode == 11101) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
        SsoHandler ssoHandler = WeiboShareHelper.ssoHandler;
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Tapping the container background hides the soft keyboard; other ids do nothing.
            case R.id.login_container:
                Utils.hideSoftInput(this);
                return;
            default:
                return;
        }
    }

    /**
     * Left empty, like exitAnimation; the transitions come from onCreate and finish instead.
     */
    @Override
    protected void enterAnimation() {
    }

    @Override
    protected void exitAnimation() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the slide-in applies to this launch.
        overridePendingTransition(R.anim.slide_in_bottom, 0);
        super.onCreate(savedInstanceState);
        StatHelper.recordPage(ApplicationInit.baseContext, "loginRegister", null);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_container).setOnClickListener(this);
        // New instances are made on each creation, so the restored or new fragment is given them
        // below.
        netRequest = new NetRequest();
        imageLoader = new ImageLoader();

        FragmentManager manager = getSupportFragmentManager();
        Fragment loginFragment = manager.findFragmentById(R.id.login_container);
        if (loginFragment == null) {
            loginFragment = getLoginFragment();
            manager.beginTransaction()
                    .add(R.id.login_container, loginFragment, null)
                    .commitAllowingStateLoss();
        }
        // The container can hold a restored LoginWebFragment, which gets neither dependency.
        if (loginFragment instanceof LoginFragment) {
            LoginFragment fragment = (LoginFragment) loginFragment;
            fragment.setRequestSender(netRequest);
            fragment.setImageLoader(imageLoader);
        }
        updateTopView(findViewById(R.id.login_container));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handler that onActivityResult reads, then runs the new-user gift
        // fetch.
        WeiboShareHelper.ssoHandler = null;
        handleNewUserExtra();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On key down, back goes to the visible fragment first; the activity handles it only when
        // the fragment does not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_container);
                if (fragment instanceof LoginFragment) {
                    if (((LoginFragment) fragment).handleBackPressed()) {
                        return true;
                    }
                } else if (fragment instanceof LoginWebFragment) {
                    if (((LoginWebFragment)fragment).handleBack()) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * updateUserInfo is always true here, and start calls this with no URL and without clearing
     * history.
     */
    public static void startWithRefresh(Context context, String gotoUrl, boolean clearHistory) {
        startRefreshing(context, gotoUrl, clearHistory, true);
    }

    public static void startFromNewUser(Context context, String phone, String gotoUrl) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phone_number", phone);
        intent.putExtra("goto_url", gotoUrl);
        intent.putExtra("is_from_new_user_activity", true);
        context.startActivity(intent);
    }

    public static void startRefreshing(Context context, String gotoUrl, boolean clearHistory,
                                       boolean updateUserInfo) {
        Intent intent = new Intent(context, LoginActivity.class);
        // gotoUrl is stored as refresh_url, not goto_url, so onLoginSuccess broadcasts it instead
        // of opening it.
        intent.putExtra("refresh_url", gotoUrl);
        intent.putExtra("clear_history", clearHistory);
        intent.putExtra("update_user_info", updateUserInfo);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        // Sets no extras, so onLoginSuccess neither broadcasts nor opens a URL.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    /** The older web login's name for leaving the web page: back to the login form. */
    public void closeWebLogin() {
        showLoginFragment();
    }
}
