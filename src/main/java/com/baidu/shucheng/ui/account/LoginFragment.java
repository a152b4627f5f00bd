/*
 * Hosts the account login screen: it swaps two form fragments into a container and starts
 * third-party sign-in for three platforms, then turns their results into a server login. Sign-in
 * helpers report back through a local broadcast that loginReceiver picks up; handleLoginResult
 * reads the platform and status from it, stores credentials on a LoginPlatform constant and calls
 * loginWithPlatform. That request saves the login on a background thread, then returns to the UI
 * thread to toast, set RESULT_OK and notify a LoginCallback host. isBinding comes from the
 * arguments and makes every message swap the login word for the bind word.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.login.PhoneLoginHelper;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.share.qq.ShareAuthHelper;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.url.UrlConfig;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareaderlib.util.Logger;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so the last mode chosen is shared by every instance of this fragment.
     * switchLoginMode compares the requested mode against it to decide whether to replace the
     * form.
     */
    public static String currentMode;
    /**
     * Set in registerLoginReceiver and used by onDestroy to unregister. It stays null if the view
     * was never created, and then nothing was registered.
     */
    private FragmentActivity activity;
    private View rootView;
    protected View backButton;
    private TextView titleView;
    public ImageLoader imageLoader;
    public NetRequest requestSender;
    /**
     * True when the arguments carry key_binding. Then every toast replaces the login word with the
     * bind word.
     */
    private boolean isBinding = false;
    private ShareAuthHelper authHelper;
    private FragmentManager fragmentManager;
    private SmsLoginFragment passwordLoginFragment;
    private PhoneLoginFragment smsLoginFragment;
    /**
     * Maps 1, 2 and 3 to the weixin, qq and weibo names, the same numbers that handleLoginResult
     * and loginWithPlatform use. Any other value, such as the -1 default for a missing extra,
     * yields an empty name. It uses the application context, so it does not need the fragment to
     * be attached.
     */
    private String getPlatformName(int platform) {
        String platformName;
        switch (platform) {
            case 1:
                platformName = ApplicationInit.baseContext.getString(R.string.login_platform_weixin);
                break;
            case 2:
                platformName = ApplicationInit.baseContext.getString(R.string.login_platform_qq);
                break;
            case 3:
                platformName = ApplicationInit.baseContext.getString(R.string.login_platform_weibo);
                break;
            default:
                platformName = "";
        }
        return platformName;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * The children copy requestSender and imageLoader as they are at this moment. Setting them
     * on this fragment later does not reach the children, so set them before the view is created.
     */
    private void initFragments() {
        // This is getFragmentManager, not the child manager, so the forms go into the activity's
        // manager under login_form_container.
        fragmentManager = getFragmentManager();
        smsLoginFragment = new PhoneLoginFragment();
        smsLoginFragment.setNetRequest(requestSender);
        smsLoginFragment.setImageCache(imageLoader);
        passwordLoginFragment = new SmsLoginFragment();
        passwordLoginFragment.setNetRequest(requestSender);
        passwordLoginFragment.setImageCache(imageLoader);
        // The first form shown is smsLoginFragment, so the mode starts as smslogin. A later
        // switchLoginMode("smslogin") then changes nothing.
        currentMode = "smslogin";
        fragmentManager.beginTransaction().replace(R.id.login_form_container, smsLoginFragment, null).commit();
    }

    /**
     * Both this fragment and LoginWebFragment call it on the host activity after a successful
     * login, but only when the host implements it.
     */
    public interface LoginCallback {
        void onLoginSuccess();
    }

    /**
     * Handles any status other than 1 from a sign-in broadcast: 2 means failed, 3 cancelled and 4
     * refused, each with the platform name. Any other status leaves the message empty.
     */
    private void showAuthResult(int platform, int status) {
        hideWaiting();
        // Fragment.getString throws IllegalStateException on a detached fragment, so the toast is
        // dropped once the fragment is gone. The waiting state is still hidden first.
        if (!isAdded()) {
            return;
        }
        String platformName = getPlatformName(platform);
        String message = "";
        switch (status) {
            case 2:
                message = getString(R.string.login_failed_on, platformName);
                break;
            case 3:
                message = getString(R.string.login_cancelled_on, platformName);
                break;
            case 4:
                message = getString(R.string.login_refused_on, platformName);
        }

        // String.replace only changes the message when the formatted text actually contains the
        // login word.
        if (isBinding) {
            message = message.replace(ApplicationInit.baseContext.getString(R.string.login_word), ApplicationInit.baseContext.getString(R.string.bind_word));
        }

        ToastUtil.show(message);
    }

    public void finishActivity() {

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void handleLoginResult(Intent data) {
        if (data != null) {
            // A missing extra reads as -1. For example, a broadcast without extra_status goes to
            // showAuthResult with status -1 and gets an empty message.
            int platform = data.getIntExtra("extra_platform", -1);
            int status = data.getIntExtra("extra_status", -1);
            // Any status other than 1 means the third-party authorization did not succeed
            if (status != 1) {
                showAuthResult(platform, status);
            } else {
                // Each platform carries different credentials: weibo a token and uid, weixin a
                // code, qq a token and open id. They are stored on the enum constant, and that
                // constant is then passed to loginWithPlatform to build the request URL.
                switch (platform) {
                    case 3:
                        String weiboToken = data.getStringExtra("extra_token");
                        String weiboUid = data.getStringExtra("extra_uid");
                        LoginPlatform weibo = LoginPlatform.weibo;
                        weibo.setTokenAndUid(weiboToken, weiboUid);
                        loginWithPlatform(weibo, 3, ApplicationInit.baseContext.getString(R.string.login_platform_weibo));
                        break;
                    case 1:
                        String weixinCode = data.getStringExtra("extra_code");
                        LoginPlatform weixin = LoginPlatform.weixin;
                        weixin.setCode(weixinCode);
                        loginWithPlatform(weixin, 1, ApplicationInit.baseContext.getString(R.string.login_platform_weixin));
                        break;
                    case 2:
                        String QqToken = data.getStringExtra("extra_token");
                        String qqOpenId = data.getStringExtra("extra_open_id");
                        LoginPlatform qq = LoginPlatform.qq;
                        qq.setTokenAndOpenId(QqToken, qqOpenId);
                        loginWithPlatform(qq, 2, ApplicationInit.baseContext.getString(R.string.login_platform_qq));
                        break;
                }
            }
        }
    }

    /**
     * Reads isBinding before registering, so the flag is set before any broadcast can arrive.
     * Registration goes through LocalBroadcastManager, so only in-process local broadcasts with
     * this action reach loginReceiver.
     */
    protected void registerLoginReceiver() {
        Bundle args = getArguments();
        if (args != null) {
            isBinding = args.getBoolean("key_binding");
        }
        IntentFilter intentFilter = new IntentFilter("com.nd.android.pandareader.login");
        activity = getActivity();
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Finishes the host activity and returns false.
     */
    protected boolean handleBackPressed() {
        finishActivity();
        return false;
    }

    /**
     * Shows the waiting state before handling the result. Every later path that ends in a toast
     * hides it again.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginFragment.this.showWaiting(false, 0);
            handleLoginResult(intent);
        }
    };


    /**
     * Maps server result codes to messages. 10002 gives the session-lost text without a platform,
     * 11001 to 11003 give platform-specific texts, and anything else gives the generic failure. A
     * null response arrives here as -1, so it gets the generic failure text.
     */
    private void showLoginError(int platform, int code) {

        hideWaiting();

        String message;

        String platformName = getPlatformName(platform);

        switch (code) {

            case 10002:
                message = ApplicationInit.baseContext.getString(R.string.login_session_lost);
                break;

            case 11001:
                message = ApplicationInit.baseContext.getString(R.string.login_error_account, platformName);
                break;

            case 11002:
                message = ApplicationInit.baseContext.getString(R.string.login_error_authorization, platformName);
                break;

            case 11003:
                message = ApplicationInit.baseContext.getString(R.string.login_error_linked, platformName);
                break;

            default:
                message = ApplicationInit.baseContext.getString(R.string.login_failed_on, platformName);
                break;
        }

        if (isBinding) {
            message = message.replace(ApplicationInit.baseContext.getString(R.string.login_word), ApplicationInit.baseContext.getString(R.string.bind_word));
        }

        ToastUtil.show(message);
    }

    /**
     * Sends the login or bind request that UrlBuilder builds from isBinding and the platform
     * credentials. A response with code 0 is success. Any other code, or a null response, goes to
     * showLoginError, and a transport error shows the generic failure message.
     */
    private void loginWithPlatform(final LoginPlatform platform, final int snsPlatform, final String platformName) {

        String url = UrlBuilder.buildLoginUrl(isBinding, platform);
        requestSender.pull(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {

            @Override
            public void onPulled(int code, final ApiResponse response, NetRequest.ResponseInfo info) {

                int status = -1;

                if (response != null) {

                    status = response.getCode();

                    if (status == 0) {
                        // Parsing and saving the login run off the UI thread. The toast, result
                        // and callback are posted back with runOnUiThread after
                        // AccountManager.saveLoginInfo returns.
                        ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                UserLoginBean loginBean = UserLoginBean.getIns(response.getData());
                                try {
                                    // The host activity's update_user_info extra defaults to true.
                                    // If reading it throws, the error is logged and the bean keeps
                                    // the refresh flag it already had.
                                    boolean refreshUserInfo = LoginFragment.this.getHostActivity().getIntent().getBooleanExtra("update_user_info", true);
                                    loginBean.setRefreshUserInfo(refreshUserInfo);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }

                                AccountManager.saveLoginInfo(loginBean);

                                LoginFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideWaiting();
                                        String message = ApplicationInit.baseContext.getString(R.string.login_succeeded_on, platformName);
                                        if (isBinding) {
                                            message = message.replace(ApplicationInit.baseContext.getString(R.string.login_word),
                                                    ApplicationInit.baseContext.getString(R.string.bind_word));
                                        }
                                        ToastUtil.show(message);
                                        // RESULT_OK is set before the callback, so a host that
                                        // finishes inside onLoginSuccess still returns the OK
                                        // result.
                                        setResultOk();
                                        if (getActivity() instanceof LoginCallback) {
                                            ((LoginCallback) getActivity()).onLoginSuccess();
                                        }
                                    }
                                });
                            }
                        });
                        // Returning here stops the success path from falling through to
                        // showLoginError.
                        return;
                    }
                }
                showLoginError(snsPlatform, status);
            }

            @Override
            public void onError(int errorCode, int statusCode, NetRequest.ResponseInfo info) {

                hideWaiting();

                String message = ApplicationInit.baseContext.getString(R.string.login_failed_on, platformName);
                if (isBinding) {
                    message = message.replace(ApplicationInit.baseContext.getString(R.string.login_word), ApplicationInit.baseContext.getString(R.string.bind_word));
                }
                ToastUtil.show(message);
            }
        }, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when registerLoginReceiver ran, since that method is
        // the only place activity is set.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. bindViews sets titleView, which switchLoginMode needs.
        // registerLoginReceiver reads the arguments. initFragments copies requestSender and
        // imageLoader into the forms.
        bindViews(view);
        registerLoginReceiver();
        initFragments();
    }

    public void setResultOk() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks refused by Utils.checkClickInterval(1000) are ignored entirely, back button
        // included.
        if (!Utils.checkClickInterval(1000)) {
            return;
        }
        // Each button id maps to one start method: login_weibo to startShareLogin, login_weixin to
        // startPhoneLogin and login_qq to startAuthLogin.
        switch (view.getId()) {
            case R.id.login_back:
                handleBackPressed();
                break;
            case R.id.login_weibo:
                startShareLogin();
                break;
            case R.id.login_weixin:
                startPhoneLogin();
                break;
            case R.id.login_qq:
                startAuthLogin();
                break;
            case R.id.login_verify:
                Utils.hideSoftInput(getActivity());
                // Opens the verify page only when the host is a LoginActivity. Otherwise the click
                // only hides the keyboard.
                if (hostActivity instanceof LoginActivity)
                    ((LoginActivity) hostActivity).showVerifyFragment(UrlConfig.getVerifyUrl(), hostActivity.getString(R.string.login_verify_title));
                break;
        }
    }

    public void startShareLogin() {
        if (!canStartLogin()) {
            return;
        }
        Utils.hideSoftInput(getActivity());
        WeiboShareHelper.startLogin(getActivity());
    }

    /**
     * Hides the keyboard, then stops with the weixin_not_installed toast when ReaderSettings
     * reports that it is not enabled.
     */
    public void startPhoneLogin() {
        if (!canStartLogin()) {
            return;
        }
        Utils.hideSoftInput(getActivity());
        if (!ReaderSettings.getInstance().isEnabled()) {
            ToastUtil.showRes(R.string.weixin_not_installed);
            return;
        }
        PhoneLoginHelper.create(getActivity()).start();
    }

    /**
     * A shared gate for the three sign-in buttons. It refuses while a wait is shown, so a second
     * login cannot start before the first reports back. It also refuses, with a toast, when there
     * is no network.
     */
    protected boolean canStartLogin() {
        if (isWaiting()) {
            return false;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showRes(R.string.network_unavailable);
            return false;
        }
        return true;
    }

    public void startAuthLogin() {
        if (!canStartLogin()) {
            return;
        }
        Utils.hideSoftInput(getActivity());
        if (!ShareAuthHelper.isAvailable(getActivity())) {
            ToastUtil.showRes(R.string.qq_not_installed);
            return;
        }

        // Kept in a field so the helper object outlives this method.
        authHelper = ShareAuthHelper.create(getActivity());
        authHelper.authorize();
    }

    /**
     * From smslogin, mode login slides in passwordLoginFragment; from login, mode smslogin slides
     * smsLoginFragment back in. From register, mode smslogin changes neither the title nor the
     * form but still sets currentMode to smslogin. Mode register only changes the title and keeps
     * the current form. onViewCreated must have run first, because titleView and fragmentManager
     * are set there.
     */
    public void switchLoginMode(String mode) {
        if (mode.equals("smslogin") && !"smslogin".equals(currentMode) && !"register".equals(currentMode)){
            titleView.setText(R.string.title_sms_login);
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.right_in, R.anim.left_out)
                    .replace(R.id.login_form_container, smsLoginFragment, null).commit();
            Utils.hideSoftInput(getActivity());
        } else if(mode.equals("login") && !"login".equals(currentMode)){
            titleView.setText(R.string.title_password_login);
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_in, R.anim.right_out)
                    .replace(R.id.login_form_container, passwordLoginFragment, null).commit();
            Utils.hideSoftInput(getActivity());
        }else if(mode.equals("register")){
            titleView.setText(R.string.title_register);
        }
        currentMode = mode;
    }

    /**
     * Binds the back button and the four login buttons to onClick. The findViewById results are
     * not null-checked, so the layout must contain every one of these ids.
     */
    protected void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        backButton = view.findViewById(R.id.login_back);
        backButton.setOnClickListener(this);
        View mPhoneLogin = view.findViewById(R.id.login_weixin);
        View mAuthLogin = view.findViewById(R.id.login_qq);
        View mShareLogin = view.findViewById(R.id.login_weibo);
        View mRegister = view.findViewById(R.id.login_verify);
        mPhoneLogin.setOnClickListener(this);
        mAuthLogin.setOnClickListener(this);
        mShareLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        Utils.applyTouchEffect(mPhoneLogin);
        Utils.applyTouchEffect(mAuthLogin);
        Utils.applyTouchEffect(mShareLogin);
        Utils.applyTouchEffect(mRegister);
    }

    /**
     * Must be called before onViewCreated, because initFragments copies the value into the forms
     * at that point.
     */
    public void setRequestSender(NetRequest requestSender) {
        this.requestSender = requestSender;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** The older login forms' name for setResultOk. */
    public void setLoginResultOk() {
        setResultOk();
    }
}
