/*
 * Base fragment for the phone login screens, with a password path and an SMS-code path. It
 * inflates the subclass layout and binds the shared captcha, submit, mode-switch and agreement
 * views, then hands off to the subclass hooks. A submit first checks the agreement tick, then the
 * network, then the fields, then the captcha; it then shows the host's waiting dialog and sends
 * the request through AccountApi with loginResultListener. On success the user is parsed and saved
 * on a background thread, and the UI steps come back through postToUi. On failure a message is
 * chosen from the response code, and the captcha requirement is queried again. netRequest is read
 * by the captcha check that onAttach starts, so it is used as soon as the fragment attaches.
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
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;
import lib.core.base.net.url.UrlConfig;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;

public abstract class BaseAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Loader for captcha images. It can be injected with setImageCache; if it is still null,
     * loadCaptcha creates one on the main looper.
     */
    protected ImageLoader imageCache;
    /**
     * Passed to every AccountApi call made here; supplied from outside through setNetRequest.
     */
    protected NetRequest netRequest;

    private ImageView captchaImage;
    private ImageView agreeCheckBox;
    private TextView actionText;
    private Button submitButton;
    private View captchaLayout;
    private EditText inputEdit;
    /**
     * Holds the first non-null getActivity() result seen by getHostActivity. Callbacks that arrive
     * after detach still reach that activity even though getActivity() would then return null.
     */
    private FragmentActivity cachedActivity;
    /**
     * One listener is shared by both submitLogin and submitRegister, so success and error handling
     * are the same for both paths.
     */
    private PullCallback<ApiResponse> loginResultListener = new PullCallback<ApiResponse>() {
        @Override
        public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
            // Responses that arrive after the fragment is detached are dropped. The error branch
            // below calls getString, which needs an attached fragment.
            if (!isAdded()) {
                return;
            }
            // A null response leaves code at -1, which falls through to the generic failure
            // message.
            int code = -1;
            if (apiResponse != null) {
                code = apiResponse.getCode();
                if (code == 0) {
                    // Parsing and saving the user run off the main thread. Every view and toast
                    // step goes back to the UI thread through postToUi.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            UserLoginBean bean = UserLoginBean.getIns(apiResponse.getData());

                            try {
                                // The "update_user_info" intent extra defaults to true. Any
                                // exception, such as a null host activity, is only logged, and the
                                // bean's refresh flag is then not set here.
                                boolean refresh = getHostActivity().getIntent().getBooleanExtra("update_user_info", true);
                                bean.setRefreshUserInfo(refresh);
                            } catch (Exception e) {
                                Logger.error(e);
                            }

                            // The user is saved before the UI is told, so the host sees the stored
                            // account when it reacts.
                            AccountManager.saveUser(bean);
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaiting();
                                    ToastUtil.show(ApplicationInit.baseContext.getString(R.string.login_succeeded_on, ""));
                                    // This marks the first LoginFragment's result as OK. The host
                                    // activity is then notified only if it implements
                                    // LoginFragment.LoginCallback.
                                    refreshHostFragment();

                                    if (getActivity() instanceof LoginFragment.LoginCallback) {
                                        ((LoginFragment.LoginCallback) getActivity()).onLoginSuccess();
                                    }
                                }
                            });
                        }
                    });
                    return;
                }
            }
            // Code 11002 gives the wrong-code text and 11003 the no-account text. Code 11004 gives
            // the wrong-password text only when getLoginType() is "login"; in any other mode the
            // tip stays empty.
            String tip = "";
            if (code == 11002) {
                tip = getString(R.string.login_wrong_code);
            } else if (code == 11003) {
                tip = ApplicationInit.baseContext.getString(R.string.login_no_account);
            } else if (code == 11004) {
                if ("login".equals(getLoginType())) {
                    tip = getString(R.string.login_wrong_password);
                }
            } else {
                String errorMsg = "";
                if (apiResponse != null) {
                    errorMsg = apiResponse.getMessage();
                }
                // The server's message is used when present. Otherwise, including when the
                // response is null, the generic login_failed_on text is shown.
                tip = TextUtils.isEmpty(errorMsg) ? getString(R.string.login_failed_on, "") : errorMsg;
            }
            // The captcha requirement is queried again after every failed attempt, so the captcha
            // row can appear or disappear before the next try.
            checkCaptchaStatus();
            hideWaiting();
            ToastUtil.show(tip);

        }

        @Override
        public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
            // A transport error gets the same cleanup as a rejected login, with only the generic
            // failure text.
            checkCaptchaStatus();
            hideWaiting();
            ToastUtil.show(ApplicationInit.baseContext.getString(R.string.login_failed_on, ""));
        }
    };

    /**
     * Called last in onViewCreated, after the shared views, agreement views and initExtraViews are
     * set up.
     */
    protected abstract void initContentViews(View view);

    /**
     * Called before initContentViews, once bindViews and initAgreementViews have run.
     */
    protected abstract void initExtraViews(View view);

    /**
     * Reached only through checkAgreementAndSubmit, so it is called only when the agreement box is
     * selected.
     */
    protected abstract void onSubmit();

    /**
     * Handles clicks on the login_switch_mode view.
     */
    protected abstract void onHelpClicked();

    /**
     * The inflated layout must contain every id that bindViews and initAgreementViews look up.
     */
    protected abstract int getLayoutResId();


    /**
     * The agreement "checkbox" is an ImageView whose selected state is toggled by the agree_row
     * click listener.
     */
    private void checkAgreementAndSubmit() {
        if (agreeCheckBox.isSelected()) {
            onSubmit();
        } else {
            ToastUtil.show(R.string.agree_terms_first);
        }
    }

    private void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
    }

    /**
     * Applies only on long screens. The top margin is 10dp on small screens and 89dp otherwise,
     * converted to pixels. The cast requires actionText to sit in a LinearLayout.
     */
    private void adjustTopMargin() {
        if (Utils.isLongScreen()) {
            if (actionText != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionText.getLayoutParams();
                float margin = Utils.isSmallScreen(getHostActivity()) ? 10.0F : 89.0F;
                params.topMargin = Utils.dipToPx(margin);
                actionText.setLayoutParams(params);
            }
        }
    }

    /**
     * The host counts as unavailable when it is null or already finishing.
     */
    private boolean isActivityUnavailable() {
        return getHostActivity() == null || getHostActivity().isFinishing();
    }

    /**
     * The captcha URL follows getLoginType(), so register mode fetches the "smslogin" captcha.
     */
    private void loadCaptcha() {
        String url = UrlBuilder.getCaptchaUrl(getLoginType());
        if (imageCache == null) {
            imageCache = new ImageLoader(Looper.getMainLooper());
        }
        String bitmapKey = imageCache.getCacheKey(null, url);
        String filePath = imageCache.getCachePath(null, url);
        // drop the cached image so a fresh captcha is fetched
        imageCache.removeCache(filePath, bitmapKey);
        imageCache.loadImage(-1, null, url, 0, 0, new ImageLoader.ImageLoadCallback() {

            @Override
            public void onImageLoaded(int loader, Drawable drawable, String cacheKey) {
                // A null or invalid drawable is ignored, and the previous captcha image stays on
                // screen.
                if ((drawable != null) && !DrawableUtils.isInvalid(drawable)) {
                    if (captchaImage != null) {
                        captchaImage.setImageDrawable(drawable);
                    }
                }
            }
        });
    }

    private void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The fragment itself is the click listener for the captcha image, the mode switch and the
     * submit button; onClick dispatches on the view id.
     */
    private void bindViews(View view) {
        captchaImage = (ImageView) view.findViewById(R.id.captcha_image);
        actionText = (TextView) view.findViewById(R.id.login_switch_mode);
        captchaLayout = view.findViewById(R.id.captcha_layout);
        inputEdit = (EditText) view.findViewById(R.id.captcha_input);
        submitButton = (Button) view.findViewById(R.id.login_submit);

        captchaImage.setOnClickListener(this);
        actionText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Used for the SMS auth code; an empty value shows sms_code_empty.
     */
    private boolean isTextNotEmpty(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.sms_code_empty);
            return false;
        }
        return true;
    }

    /**
     * A response code of 0 shows the captcha row and loads a new image, and 10000 hides the row.
     * Any other code, including -1 for a null response, leaves the row as it is. Transport errors
     * are only logged.
     */
    protected void checkCaptchaStatus() {
        AccountApi.checkCaptchaRequired(getLoginType(), netRequest, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int proto, ApiResponse data, NetRequest.ResponseInfo responseInfo) {
                int code = -1;
                if (data != null) {
                    code = data.getCode();
                }
                if (code == 0) {
                    showCaptcha();
                    loadCaptcha();
                } else if (code == 10000) {
                    hideCaptcha();
                }
            }

            @Override
            public void onError(int proto, int errorCode, NetRequest.ResponseInfo responseInfo) {
                Logger.error(Integer.valueOf(errorCode));
            }
        });
    }

    /**
     * Returns false silently when the host is gone, and shows a toast when there is no connection.
     */
    protected boolean isNetworkReady() {
        if (isActivityUnavailable()) {
            return false;
        } else if (!NetworkUtils.isConnected()) {
            ToastUtil.show(R.string.network_unavailable);
            return false;
        }
        return true;
    }

    public FragmentActivity getHostActivity() {
        if (cachedActivity == null) {
            cachedActivity = getActivity();
        }
        return cachedActivity;
    }

    /**
     * Reads the static LoginFragment.currentMode at call time. "register" maps to "smslogin", and
     * any other mode, for example "login", passes through unchanged.
     */
    protected String getLoginType() {

        if ("register".equals(LoginFragment.currentMode)) {
            return "smslogin";
        }
        return LoginFragment.currentMode;
    }

    public void hideWaiting() {
        FragmentActivity context = getHostActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideWaiting();
        }
    }

    /**
     * Only emptiness and an exact length of 11 characters are checked. A 10-character entry fails
     * with phone_wrong_length, and non-digit characters are not rejected here.
     */
    protected boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.phone_empty);
            return false;
        }
        if (phone.length() != 11) {
            ToastUtil.show(R.string.phone_wrong_length);
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The captcha requirement is queried on attach, before onCreateView, so the answer can set
        // the captcha row's visibility on the first show.
        checkCaptchaStatus();
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by Utils.canClick(1000) are dropped before any dispatch.
        if (!Utils.canClick(1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.login_switch_mode:
                onHelpClicked();
                break;

            case R.id.captcha_image:
                if (!isNetworkReady()) {
                    return;
                }
                // Tapping the captcha image always fetches a new one, because loadCaptcha clears
                // the cached copy first.
                loadCaptcha();
                break;

            case R.id.login_submit:
                checkAgreementAndSubmit();
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because the hooks and adjustTopMargin rely on the bound fields
        // such as actionText and captchaLayout.
        bindViews(view);
        initAgreementViews(view);
        initExtraViews(view);
        initContentViews(view);
        adjustTopMargin();
    }

    /**
     * An empty captcha is an error only while the captcha row is visible; when the row is hidden,
     * any value passes.
     */
    protected boolean checkCaptchaInput(String captcha) {
        if ((captchaLayout.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(captcha)) {
            ToastUtil.show(R.string.captcha_empty);
            return false;
        }
        return true;
    }


    /**
     * Assumes the first fragment in the manager is the LoginFragment, and casts it. The submit
     * label becomes register_word for "register" and login_word for every other type.
     */
    protected void switchLoginType(String type) {
        FragmentManager fm = getFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            LoginFragment fragment = (LoginFragment) fragments.get(0);
            fragment.switchLoginMode(type);

            if (type.equals("register")) {
                submitButton.setText(getResources().getText(R.string.register_word));
            } else {
                submitButton.setText(getResources().getText(R.string.login_word));
            }
        }
    }

    /**
     * Returns early when the fragment has no manager. Otherwise it assumes the first managed
     * fragment is the LoginFragment.
     */
    public void refreshHostFragment() {

        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        LoginFragment fragment = (LoginFragment) fm.getFragments().get(0);
        fragment.setResultOk();
    }

    public void setNetRequest(NetRequest netRequest) {
        this.netRequest = netRequest;
    }

    /**
     * Tapping agree_row flips the selected state. The two links open the user agreement and
     * privacy policy URLs in CommWebViewActivity.
     */
    protected void initAgreementViews(View fragmentRootView) {
        agreeCheckBox = (ImageView) fragmentRootView.findViewById(R.id.agree_check);
        fragmentRootView.findViewById(R.id.agree_row).setOnClickListener(v ->
                agreeCheckBox.setSelected(!agreeCheckBox.isSelected()));

        TextView action = (TextView) fragmentRootView.findViewById(R.id.agreement_link);
        action.setText(Html.fromHtml(getString(R.string.agreement_link_text)));
        action.setOnClickListener(v -> CommWebViewActivity.open(getContext(), UrlConfig.getUserAgreementUrl()));
        action = (TextView) fragmentRootView.findViewById(R.id.privacy_link);
        action.setText(Html.fromHtml(getString(R.string.privacy_link_text)));
        action.setOnClickListener(v -> CommWebViewActivity.open(getContext(), UrlConfig.getPrivacyPolicyUrl()));
    }

    /**
     * Checks run in order: network, non-empty account, password length, then captcha. The first
     * failure shows its toast and stops the rest. The waiting dialog is not cancelable and is
     * given a timeout of 0.
     */
    protected void submitLogin(String phone, String password) {
        if (!isNetworkReady()) {
            return;
        }
        String captcha = inputEdit.getText().toString();

        if (isAccountNotEmpty(phone)
                && isPasswordValid(password)
                && checkCaptchaInput(captcha)) {

            FragmentActivity activity = getActivity();
            Utils.hideSoftInput(activity);
            // An exception thrown while starting the request gets the same cleanup as a failed
            // response: hide the dialog, re-query the captcha and show the failure toast.
            try {
                showHostWaiting(false, 0);
                AccountApi.loginByPassword(phone, password, captcha, netRequest, loginResultListener);
            } catch (Exception e) {
                e.printStackTrace();
                hideWaiting();

                checkCaptchaStatus();

                ToastUtil.show(getString(R.string.login_failed_on, ""));
            }
        }
    }

    /**
     * The password must be 6 to 20 characters inclusive. For example, 5 characters fail, 20 pass
     * and 21 fail.
     */
    protected boolean isPasswordValid(String pwd) {

        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(R.string.password_empty);
            return false;
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            ToastUtil.show(R.string.password_wrong_length);
            return false;
        }
        return true;
    }

    public void setImageCache(ImageLoader cache) {
        this.imageCache = cache;
    }

    /**
     * SMS path: checks network, then auth code, then phone, then captcha, and reports through the
     * same loginResultListener as the password path.
     */
    protected void submitRegister(String phone, String authCode) {
        if (!isNetworkReady()) {
            return;
        }
        String captcha = inputEdit.getText().toString();
        if (isTextNotEmpty(authCode)
                && isValidPhone(phone)
                && checkCaptchaInput(captcha)) {

            FragmentActivity activity = getActivity();
            Utils.hideSoftInput(activity);
            showHostWaiting(false, 0);
            AccountApi.loginBySmsCode(phone, authCode, captcha, netRequest, loginResultListener);
        }
    }

    /**
     * The clear button's visibility changes only after the first text edit. It is INVISIBLE rather
     * than GONE when the text is empty, so the layout keeps its space. Tapping it empties the
     * field and returns focus to it.
     */
    protected void bindClearButton(final EditText mEditText, final View zhanghao_del) {
        zhanghao_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText(null);
                mEditText.requestFocus();
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                zhanghao_del.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    protected boolean isAccountNotEmpty(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(R.string.account_empty);
            return false;
        }
        return true;
    }


    /**
     * The runnable is dropped when there is no host activity, so queued UI steps never run in that
     * case.
     */
    public final void postToUi(Runnable runnable) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(runnable);
        }
    }

    /**
     * 显示等待框
     */
    public void showHostWaiting(boolean cancelable, int timeout) {
        // Only BaseActivity hosts show a dialog; any other host makes this a no-op, matching
        // hideWaiting.
        FragmentActivity context = getHostActivity();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showWaiting(cancelable, timeout);
        }
    }
}
