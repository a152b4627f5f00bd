/*
 * Base for the login form fragments: subclasses supply the layout and their own fields, and this
 * class holds the shared image-code box, the login button and the request flow. On attach it asks
 * the server whether an image code is needed, then shows the box with a fresh image or hides it;
 * each failed login asks again. submitSmsLogin and submitPasswordLogin check the input, show a
 * waiting dialog and send through AccountApi with one shared callback. On success that callback
 * saves the session on a worker thread, then notifies the parent LoginFragment and the host
 * activity on the UI thread. The login mode is read from LoginFragment.currentMode.
 */
package com.baidu.shucheng.ui.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.DrawableUtil;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

public abstract class BaseFragmentLogin extends Fragment implements View.OnClickListener{

    /**
     * Cached host activity; see getSafeActivity.
     */
    private FragmentActivity activity;
    private Button loginButton;
    private EditText verifyCodeEdit;
    private TextView loginWayView;
    private ImageView verifyCodeImage;
    private View verifyCodeContainer;
    /**
     * Set through setRequestQueue and used for the image-code query and both login requests.
     */
    protected DataPullover requestQueue;
    /**
     * Loader for the image code; refreshVerifyCodeImage creates one on the main looper on first
     * use if none was set.
     */
    protected ImageLoader loginRequestQueue;

    protected abstract int getLayoutId();
    protected abstract void initLoginViews(View view);
    protected abstract void switchLoginWay();
    protected abstract void initAdditionalViews(View view);
    protected abstract void login();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shared views are found first, so the subclass hooks that follow can rely on them.
        initCommonViews(view);
        initAdditionalViews(view);
        initLoginViews(view);
    }

    private void initCommonViews(View view){
        verifyCodeImage = view.findViewById(R.id.change_verify_code);
        loginWayView = view.findViewById(R.id.tv_change_login_way);
        verifyCodeContainer = view.findViewById(R.id.verify_code_container);
        verifyCodeEdit = view.findViewById(R.id.verify_code);
        loginButton = view.findViewById(R.id.login);

        verifyCodeImage.setOnClickListener(this);
        loginWayView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One shared check covers all three buttons: clicks go on only when
        // UrlUtil.isFastClick(1000) returns true.
        if(!UrlUtil.isFastClick(1000)) return;
        switch (v.getId()){
            case R.id.tv_change_login_way:   // 切换登录方式
                switchLoginWay();
                break;
            case R.id.change_verify_code: // 更换验证码
                if(isNetworkReady()) {
                    refreshVerifyCodeImage();
                }
                break;
            case R.id.login: // 登录
                login();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before any view exists and uses whatever requestQueue has been set so far; the box
        // is shown or hidden only when the reply arrives.
        queryVerifyCodeState();
    }

    public void setRequestQueue(DataPullover requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void setLoginRequestQueue(ImageLoader loginRequestQueue) {
        this.loginRequestQueue = loginRequestQueue;
    }

    protected void updateLoginButton(String mode) {
        // Takes the first fragment in this manager to be the LoginFragment, which is told the new
        // mode before the label changes. Only "register" gets the register-and-login label.
        LoginFragment fragment = (LoginFragment)getFragmentManager().getFragments().get(0);
        fragment.switchLoginMode(mode);
        if (mode.equals("register")) {
            loginButton.setText(getResources().getText(R.string.regist_and_login));
        }else{
            loginButton.setText(getResources().getText(R.string.login));
        }
    }

    /**
     * Clicking the clear view empties and refocuses the field; the watcher shows the clear view
     * only while the field has text.
     */
    protected void bindClearButton(final EditText editText, final View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(null);
                editText.requestFocus();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = s != null && s.length() > 0;
                view.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    protected boolean isNetworkReady() {
        // A missing or finishing activity returns false without a toast; only a network failure is
        // reported to the user.
        boolean isActivityGone = isActivityGone();
        if(isActivityGone){
            return false;
        }else{
            if(!NetworkUtil.isNetworkAvailable()){
                ToastUtil.show(R.string.common_message_netConnectFail);
                return false;
            }else{
                return true;
            }
        }
    }

    protected boolean checkPassword(String password){
        if(TextUtils.isEmpty(password)){
            ToastUtil.show(R.string.password_is_null);
            return false;
        }
        // Length must be 6 to 20 inclusive, so for example 5 or 21 characters fail with the same
        // toast.
        if(password.length() < 6 || password.length() > 20){
            ToastUtil.show(R.string.password_too_short);
            return false;
        }
        return true;
    }

    protected boolean checkAccount(String account){
        if(TextUtils.isEmpty(account)){
            ToastUtil.show(R.string.account_is_null);
            return false;
        }
        return true;
    }

    protected boolean checkLoginVerifyCode(String code){
        // The image code is required only while its box is visible, which queryVerifyCodeState
        // decides.
        if(verifyCodeContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(code)){
            ToastUtil.show(R.string.verify_code_is_null);
            return false;
        }
        return true;
    }

    private boolean checkSmsCode(String code){
        if(TextUtils.isEmpty(code)){
            ToastUtil.show(R.string.sms_verify_code_is_null);
            return false;
        }
        return true;
    }

    protected boolean checkPhone(String phoneNumber){
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtil.show(R.string.phone_is_null);
            return false;
        }
        // Same rule as the bind screen: any 11-character text passes.
        if (phoneNumber.length() != 11) {
            ToastUtil.show(R.string.phone_incorrect);
            return false;
        }
        return true;
    }

    private boolean isActivityGone(){
        // Counts as gone when no activity was ever cached or the cached one is finishing.
        return getSafeActivity() == null || getSafeActivity().isFinishing();
    }

    public FragmentActivity getSafeActivity() {
        // The first non-null getActivity() is kept, so calls after detach still return that
        // activity rather than null.
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    public final void runOnActivity(Runnable runnable) {
        // Does nothing if no activity was ever obtained.
        if (getSafeActivity() != null) {
            getSafeActivity().runOnUiThread(runnable);
        }
    }

    protected void queryVerifyCodeState(){
        AccountApi.requestVerifyCodeState(getLoginType(), requestQueue, new ActionCallback<LoginResponse>() {
            @Override
            public void onPulled(int command, LoginResponse result, DataPullover.ResponseInfo responseInfo) {
                // A null reply is treated as -1, which matches neither case and leaves the box as
                // it is.
                int resultCode = -1;
                if (result != null) {
                    resultCode = result.getResultCode();
                }
                // 0 shows the box and loads a new image, 10000 hides it, and any other code
                // changes nothing.
                if (resultCode == 0) { // 需要显示验证码
                    showVerifyCode();
                    refreshVerifyCodeImage();
                } else if(resultCode == 10000) {
                    hideVerifyCode();
                }
            }

            @Override
            public void onError(int requestType, int errorCode, DataPullover.ResponseInfo responseInfo) {
                // Errors are only logged; the box keeps its current state.
                Logger.logError(errorCode);
            }
        });
    }

    /** After an SMS code was sent: the image code is asked for again and its box hidden. */
    protected void notifyCodeSent() {
        queryVerifyCodeState();
        hideVerifyCode();
    }

    private void refreshVerifyCodeImage(){
        // The URL depends on the login type, so a change of mode fetches a different image.
        String url = LoginUrlBuilder.buildVerifyCodeUrl(getLoginType());
        if (loginRequestQueue == null) {
            loginRequestQueue = new ImageLoader(Looper.getMainLooper());
        }
        // drop the cached image so a fresh code is fetched
        loginRequestQueue.removeCache(null, url);
        // Null or empty drawables are skipped, leaving the old image, and a null image view is
        // left untouched.
        loginRequestQueue.loadImage(-1,
                null, url, 0, 0, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int requestType, Drawable drawable, String url) {
                        if (drawable != null && !DrawableUtil.isEmpty(drawable)) {
                            // 刷新验证码图片
                            if(verifyCodeImage != null){
                                verifyCodeImage.setImageDrawable(drawable);
                            }
                        }
                    }
                });
    }

    /**
     * Checks run in this order: network, SMS code, phone, image code. Short-circuiting means only
     * the first failing check shows a toast, and nothing is sent.
     */
    protected void submitSmsLogin(String phoneNum, String smsCode) {
        if(!isNetworkReady()){
            return;
        }
        String verifyCode = verifyCodeEdit.getText().toString();
        // 检查短信验证码、手机号、输入的图片验证码
        if(!(checkSmsCode(smsCode) && checkPhone(phoneNum) && checkLoginVerifyCode(verifyCode))){
            return;
        }
        UrlUtil.hideKeyboard(getActivity());
        // The waiting dialog opens with canCancel false; loginCallback hides it when the reply or
        // error comes back.
        showLoading(false, 0);
        AccountApi.loginBySms(phoneNum, smsCode, verifyCode, requestQueue, loginCallback);
    }

    // 用户名密码登录
    protected void submitPasswordLogin(String userName, String userPass) {
        if(!isNetworkReady()){
            return;
        }
        String verifyCode = verifyCodeEdit.getText().toString();
        if(!(checkAccount(userName) && checkPassword(userPass) && checkLoginVerifyCode(verifyCode))){
            return;
        }
        UrlUtil.hideKeyboard(getActivity());
        // If sending throws, the dialog is hidden, the image-code state is queried again and a
        // generic failure toast is shown, the same cleanup as a failed reply.
        try {
            showLoading(false, 0);
            AccountApi.loginByPassword(userName, userPass, verifyCode, requestQueue, loginCallback);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            queryVerifyCodeState();
            ToastUtil.show(getString(R.string.login_fail, ""));
        }
    }

    private ActionCallback<LoginResponse> loginCallback = new ActionCallback<LoginResponse>() {
        @Override
        public void onPulled(int requestType, final LoginResponse response,
                             DataPullover.ResponseInfo responseInfo) {
            // Responses arriving after the fragment is detached are dropped after hiding loading.
            if (isAdded()) {
                String message = "";
                // A null response stays at -1 and takes the generic failure path.
                int result = -1;

                if (response != null) {
                    result = response.getResultCode();
                }
                if (result == 0) { // 登陆成功
                    // The session is saved on a TaskExecutor thread and the UI steps are posted
                    // back with runOnActivity. Those steps read strings from the application
                    // context because the fragment may have been detached by then.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 处理用户登录数据
                            UserSession.saveLogin(UserLoginBean.getIns(response.getData()));

                            runOnActivity(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    /* 完成
                                     * ========================================================================= */
                                    ToastUtil.show(ApplicationInit.appContext.getString(R.string.login_success, ""));
                                    notifyLoginFragment();
                                    // The host activity is told only when it implements
                                    // LoginFragment.LoginCallback.
                                    if(getActivity() instanceof LoginFragment.LoginCallback){
                                        ((LoginFragment.LoginCallback)getActivity()).onLoginSuccess();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // 11002 maps to verify_code_error and 11003 to sms_verify_code_incorrect.
                    // 11004 maps to account_or_password_incorrect only when the login type is
                    // "login", and to the generic failure text otherwise.
                    if(result == 11002){
                        message = getString(R.string.verify_code_error);
                    }else if(result == 11003){
                        message = ApplicationInit.appContext.getString(R.string.sms_verify_code_incorrect);
                    }else if(result == 11004){
                        if("login".equals(getLoginType())){
                            message = getString(R.string.account_or_password_incorrect);
                        } else {
                            message = getString(R.string.login_fail, "");
                        }
                    } else {
                        // Other codes use the server's message, or the generic text when that
                        // message is empty.
                        if (response != null) { // 未知错误
                            message = response.getMessage();
                        }
                        if (TextUtils.isEmpty(message)){
                            message = getString(R.string.login_fail, "");
                        }
                    }
                    /* 登录失败
                     * ========================================================================= */
                    queryVerifyCodeState();
                    // Every failure code ends here: the image-code state has just been queried
                    // again for the next attempt, then the dialog closes and the chosen message is
                    // shown.
                    hideLoading();
                    ToastUtil.show(message);
                }
            } else {
                hideLoading();
            }
        }

        @Override
        public void onError(int errorType, int command,
                            DataPullover.ResponseInfo responseInfo) {
            // Transport errors get the same cleanup as a failed reply but always the generic
            // message. It is read from the application context because isAdded is not checked
            // here.
            queryVerifyCodeState();
            hideLoading();
            /* 错误
             * ========================================================================= */
            ToastUtil.show(ApplicationInit.appContext.getString(R.string.login_fail, ""));
        }
    };

    private void hideVerifyCode() {
        verifyCodeContainer.setVisibility(View.GONE);
    }

    private void showVerifyCode() {
        verifyCodeContainer.setVisibility(View.VISIBLE);
    }

    protected String getLoginType(){
        // "register" maps to "smslogin"; any other mode, such as "login", passes through
        // unchanged.
        return "register".equals(LoginFragment.currentMode) ?
                "smslogin" : LoginFragment.currentMode;
    }

    public void notifyLoginFragment(){
        FragmentManager manager = getFragmentManager();
        // A detached fragment has no manager, so nothing is notified; otherwise the first fragment
        // is taken to be the LoginFragment.
        if(manager != null){
            ((LoginFragment)manager.getFragments().get(0)).setLoginResultOk();
        }
    }

    public void showLoading(boolean canCancel, int time) {
        FragmentActivity activity = getSafeActivity();
        // Hosts that are not a BaseActivity get no waiting dialog, and hideLoading follows the
        // same rule.
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).showWaiting(canCancel, time);
        }
    }

    public void hideLoading() {
        FragmentActivity activity = getSafeActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).hideWaiting();
        }
    }
}
