/*
 * Runs one step of a teenage-mode password flow, chosen by the page type and step passed in
 * arguments: setting a password, verifying it to leave teenage mode, or resetting it. Each step
 * takes a 4-digit entry from PasswordView. It either hands the entry to the host's
 * OnPasswordActionListener, which builds the next step and passes the earlier entry back through
 * newInstance, or it calls the server on a background executor and handles the reply on the main
 * thread. The waiting UI is shown before each server call and hidden in its reply callback. After
 * a successful close, the push settings are read from the server and written back, and
 * ReaderSettings changes only if that write succeeds.
 */
package com.baidu.shucheng.ui.teenagemode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netprotocol.CommonResponse;
import com.baidu.netprotocol.SettingPushNotifyBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.api.ApiClient;
import com.baidu.shucheng.net.model.ApiResponse;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.baidu.shucheng.ui.frame.BaseFragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TeenagePasswordFragment extends BaseFragment {
    /**
     * Bundle keys read back by readArguments; a key that was never put reads as 0, or as null for
     * the password.
     */
    public static final String ARG_PAGE_TYPE = "page_type";
    public static final String ARG_PAGE_STEP = "page_step";
    public static final String ARG_PASSWORD = "password";

    /**
     * Holds only int constants, which are compared directly with the pageType field.
     */
    public @interface PageType {
        int PAGE_TYPE_PASSWORD_SETTING = 1;
        int PAGE_TYPE_PASSWORD_EXIT_VERIFY = 2;
        int PAGE_TYPE_PASSWORD_RESET = 3;
    }

    private int pageType;  // 1：设置密码，2 验证密码, 3 重置密码
    private int pageStep;  // 1:输入旧密码，2:输入新密码，3:重新确认新密码
    /**
     * Compared with the current entry on confirm steps; if no password was passed it stays null,
     * and a confirm then never matches.
     */
    private String password;  // 之前输入的密码

    private TextView titleView;
    private TextView hintView;
    private PasswordView passwordView;
    private Button confirmButton;
    private View extraView;

    /**
     * Shared by both push-setting requests, the read and the write.
     */
    private NetRequest requestManager = new NetRequest();

    /**
     * Set in onAttach only when the host implements the interface; every use checks it for null,
     * so steps that only notify the host do nothing without it.
     */
    private OnPasswordActionListener listener;

    public interface OnPasswordActionListener {
        /**
         * Receives the entry to carry into the next step; after a successful old-password check in
         * verifyPassword it receives an empty string instead.
         */
        void onPasswordVerified(String password);

        void onPasswordChanged();

        void onClose();
    }

    public TeenagePasswordFragment() {
    }

    /**
     * The arguments are read only in onViewCreated, so the fields keep their defaults until the
     * view exists.
     */
    public static TeenagePasswordFragment newInstance(@PageType int pageType, int pageStep, String password) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_TYPE, pageType);
        args.putInt(ARG_PAGE_STEP, pageStep);
        args.putString(ARG_PASSWORD, password);
        TeenagePasswordFragment fragment = new TeenagePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getPageType() {
        return pageType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPasswordActionListener) {
            listener = (OnPasswordActionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teenager_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be read before initViews, because refreshViews inside it picks every
        // text from pageType and pageStep.
        readArguments();
        initViews(view);
        focusPasswordInput();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            pageType = args.getInt(ARG_PAGE_TYPE);
            pageStep = args.getInt(ARG_PAGE_STEP);
            password = args.getString(ARG_PASSWORD);
        }
    }

    // 延迟获取焦点并弹出键盘
    private void focusPasswordInput() {
        Utils.getMainHandler().postDelayed(() -> {
            passwordView.requestFocus();
            Utils.showSoftInput(passwordView);
        }, 350L);
    }

    private void initViews(View view) {
        // Header
        titleView = view.findViewById(R.id.tv_title);
        hintView = view.findViewById(R.id.tv_hint);

        // Password Input
        passwordView = view.findViewById(R.id.password_view);
        passwordView.setMargin(Utils.dipToPx(12.0F));
        passwordView.setPasswordBg(ApplicationInit.baseContext.getResources().getDrawable(R.drawable.password_bg));
        extraView = view.findViewById(R.id.extra_layout);

        // Confirm Button
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(v -> {
            // Clicks arriving within 1000 of the last allowed one are ignored; after the length
            // check, every branch below sees exactly 4 characters.
            if (!Utils.isClickAllowed(1000)) {
                return;
            }
            if (!isPasswordLengthValid()) {
                return;
            }

            // Example: at setting step 1, "1234" goes to the host, which is expected to open step
            // 2 with "1234" as password; step 2 then requires "1234" again before submitting it to
            // the server.
            if (pageType == PageType.PAGE_TYPE_PASSWORD_SETTING) { // 设置密码
                if (pageStep == 1) { // 输入密码
                    if (listener != null) {
                        String oldPassword = passwordView.getText().toString();
                        listener.onPasswordVerified(oldPassword);
                    }
                } else { // 确认密码
                    if (!checkPasswordsMatch()) return;
                    submitPassword(false);
                    Utils.hideSoftInput(passwordView);
                }
            } else if (pageType == PageType.PAGE_TYPE_PASSWORD_EXIT_VERIFY) { // 关闭青少年模式
                // This page type also sets a password when teenage mode is off, so the server call
                // depends on the current mode and not on the page type alone.
                if (TeenageModeManager.getInstance().isTeenageModeOpen()) { // 密码退出
                    closeTeenageMode();
                } else { // 青少年模式未开启，设置密码
                    submitPassword(false);
                }
                Utils.hideSoftInput(passwordView);
            } else if (pageType == PageType.PAGE_TYPE_PASSWORD_RESET) { // 重置密码
                if (pageStep == 1) { // 输入旧密码
                    // Reset step 1 checks the old password on the server, and the host hears about
                    // it only on success.
                    verifyPassword();
                } else if (pageStep == 2) { // 输入新密码
                    if (listener != null) {
                        String oldPassword = passwordView.getText().toString();
                        listener.onPasswordVerified(oldPassword);
                    }
                } else { // 重新确认新密码
                    if (!checkPasswordsMatch()) return;
                    submitPassword(true);
                }
            }
        });

        // Cancel Button
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // Cancel only hides the keyboard; leaving the page goes through the close button and
            // the listener.
            Utils.hideSoftInput(passwordView); // 关闭键盘
        });


        // Close Button
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        // Setup views
        refreshViews();
    }

    /**
     * Step values not handled here, such as a setting step 3, leave the texts from the layout
     * unchanged; for reset, any step other than 1 or 2 gets the confirm texts.
     */
    private void refreshViews() {
        if (pageType == PageType.PAGE_TYPE_PASSWORD_SETTING) {
            if (pageStep == 1) {
                titleView.setText(R.string.titlebar_set_password);
                hintView.setText(R.string.hint_input_old_password);
                confirmButton.setText(R.string.button_next);
                extraView.setVisibility(View.GONE);
            } else if (pageStep == 2) {
                titleView.setText(R.string.title_set_password);
                hintView.setText(R.string.hint_input_new_password);
                confirmButton.setText(R.string.complete);
                extraView.setVisibility(View.GONE);
            }
        } else if (pageType == PageType.PAGE_TYPE_PASSWORD_EXIT_VERIFY) {
            // 青少年模式退出前密码校验
            titleView.setText(R.string.teenager_password_verify);
            // Shows the account UID in place of a hint resource; the extra layout is visible only
            // on this page type.
            hintView.setText("账号UID：" + UserSession.getUid());
            confirmButton.setText(R.string.complete);
            extraView.setVisibility(View.VISIBLE);
        } else if (pageType == PageType.PAGE_TYPE_PASSWORD_RESET) {
            // 修改密码
            if (pageStep == 1) {
                titleView.setText(R.string.reset_password);
                hintView.setText(R.string.hint_verify_old_password);
                confirmButton.setText(R.string.complete);
                extraView.setVisibility(View.GONE);
            } else if (pageStep == 2) {
                titleView.setText(R.string.reset_password);
                hintView.setText(R.string.hint_reset_new_password);
                confirmButton.setText(R.string.button_next);
                extraView.setVisibility(View.GONE);
            } else {
                titleView.setText(R.string.title_set_password);
                hintView.setText(R.string.hint_confirm_new_password);
                confirmButton.setText(R.string.button_next);
                extraView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the length is checked, and it must be exactly 4; the content is not inspected here.
     */
    private boolean isPasswordLengthValid() {
        String inputPassword = passwordView.getText().toString();
        if (inputPassword.length() != 4) {
            ToastUtil.showToast("请输入4位密码");
            return false;
        }
        return true;
    }

    // 旧密码校验
    private void verifyPassword() {
        showWaiting(false, 0);
        String url = UrlBuilder.getVerifyPasswordUrl(passwordView.getText().toString());
        Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(final SingleEmitter<CommonResponse> emitter) throws Exception {
                // A null reply is replaced with a new CommonResponse, so the Single always emits a
                // value and the callback runs.
                CommonResponse responseBean = ApiClient.request(url, (Class) null);
                if (responseBean != null) {
                    emitter.onSuccess(responseBean);
                } else {
                    emitter.onSuccess(new CommonResponse());
                }
            }
        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse>() {
            @Override
            public void accept(CommonResponse responseBean) throws Exception {
                hideWaiting();
                if (responseBean != null) {
                    int code = responseBean.getCode();
                    String msg = responseBean.getMsg();
                    // Code 0 means the old password was accepted; any other code shows the server
                    // message, or a fixed text when the message is empty.
                    if (code == 0) {
                        if (listener != null) {
                            listener.onPasswordVerified(""); // 输入新密码
                        }
                        return;
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(msg) ? "请输入正确密码" : msg);
                } else {
                    ToastUtil.showToast("请输入正确密码");
                }
            }
        });
    }

    // 关闭青少年模式
    private void closeTeenageMode() {
        showWaiting(false, 0);
        String url = UrlBuilder.getCloseTeenageModeUrl(passwordView.getText().toString());
        Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(final SingleEmitter<CommonResponse> emitter) throws Exception {
                CommonResponse responseBean = ApiClient.request(url, (Class) null);
                if (responseBean != null) {
                    emitter.onSuccess(responseBean);
                } else {
                    // A null reply becomes code 10000, which is nonzero and so leads to the
                    // failure toast.
                    CommonResponse commonResponse = new CommonResponse();
                    commonResponse.setCode(10000);
                    emitter.onSuccess(commonResponse);
                }
            }
        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse>() {
            @Override
            public void accept(CommonResponse responseBean) throws Exception {
                // The reply arrives later; once the fragment has no host activity, all UI work,
                // including hiding the waiting UI, is skipped.
                if (getHostActivity() == null) {
                    return;
                }
                hideWaiting();
                if (responseBean != null) {
                    int code = responseBean.getCode();
                    String msg = responseBean.getMsg();
                    if (code == 0) {
                        AccountManager.getInstance().setTeenageModeChanged(true);
                        if (!TeenageModeHelper.isCoolingDown()) {
                            TeenageModeHelper.skipNext();
                        }
                        // 观察青少年模式状态变化
                        TeenageModeManager.getInstance().checkTeenageModeStatusChange(false);

                        // 应用服务器推送设置并处理结果
                        applyPushSettingsFromServer();
                        getHostActivity().finish();
                        ToastUtil.showToast(msg);
                        return;
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(msg) ? "关闭青少年模式失败" : msg);
                } else {
                    ToastUtil.showToast("关闭青少年模式失败");
                }
            }
        });
    }

    private void submitPassword(boolean reset) {
        showWaiting(false, 0);
        // The reset flag picks the URL variant and also picks which success and failure handling
        // runs below.
        String url = UrlBuilder.getSetPasswordUrl(passwordView.getText().toString(), reset);
        Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(final SingleEmitter<CommonResponse> emitter) throws Exception {
                CommonResponse response = ApiClient.request(url, (Class) null);
                if (response != null) {
                    emitter.onSuccess(response);
                } else {
                    CommonResponse commonResponse = new CommonResponse();
                    commonResponse.setCode(10000);
                    emitter.onSuccess(commonResponse);
                }
            }
        }).subscribeOn(Schedulers.from(ThreadUtils.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonResponse>() {
            @Override
            public void accept(CommonResponse responseBean) throws Exception {
                if (getHostActivity() == null) {
                    return;
                }
                hideWaiting();
                if (responseBean != null) {
                    int code = responseBean.getCode();
                    String msg = responseBean.getMsg();
                    if (code == 0) {
                        if (!reset) {
                            // 密码设置成功，进入青少年首页
                            AccountManager.getInstance().setTeenageModeChanged(true);
                            // 观察青少年模式状态变化
                            TeenageModeManager.getInstance().checkTeenageModeStatusChange(true);
                            Intent intent = new Intent(getHostActivity(), MainActivity.class);
                            // CLEAR_TOP brings an existing MainActivity to the front and removes
                            // the activities above it; the host is then finished.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getHostActivity().finish();
                            ToastUtil.showToast(msg);
                        } else {
                            // 修改密码
                            if (listener != null) {
                                listener.onPasswordChanged();
                            }
                            ToastUtil.showToast("密码修改成功");
                        }
                        return;
                    }
                    // On a failed reset the server message is ignored and a fixed text is shown;
                    // on a failed set the server message is used when it is not empty.
                    msg = reset ? "密码修改失败"
                            : TextUtils.isEmpty(msg) ? "设置密码失败" : msg;
                    ToastUtil.showToast(msg);
                } else {
                    String msg = reset ? "密码修改失败" : "设置密码失败";
                    ToastUtil.showToast(msg);
                }
            }
        });
    }

    private boolean checkPasswordsMatch() {
        String inputPassword = passwordView.getText().toString();
        // TextUtils.equals treats two nulls as equal, but a null stored password never equals a
        // 4-character entry.
        if (!TextUtils.equals(password, inputPassword)) {
            ToastUtil.showToast("请输入相同密码");
            return false;
        }
        return true;
    }

    // 初始获取服务器设置
    public void applyPushSettingsFromServer() {
        String url = UrlBuilder.getPushSettingUrl();
        // An empty URL skips the whole push sync, so nothing is written back.
        if (!TextUtils.isEmpty(url)) {
            requestManager.request(NetRequest.RequestType.ACT, 7001, url,
                    ApiResponse.class, null, null,
                    new PullCallback<ApiResponse>() {
                        @Override
                        public void onPulled(int requestCode, ApiResponse data, NetRequest.ResponseInfo info) {
                            // A nonzero code applies nothing; code 0 with empty data, or any
                            // network error, writes a default bean back instead of the server's
                            // values.
                            if (data.getCode() == 0) {
                                String list = data.getData();
                                if (!TextUtils.isEmpty(list)) {
                                    SettingPushNotifyBean pushNotifyBean = SettingPushNotifyBean.getIns(list);
                                    applyPushSettings(pushNotifyBean);
                                } else {
                                    applyPushSettings(new SettingPushNotifyBean());
                                }
                            }
                        }

                        @Override
                        public void onError(int requestCode, int errorCode, NetRequest.ResponseInfo info) {
                            applyPushSettings(new SettingPushNotifyBean());
                        }
                    }, true);
        }
    }

    public void applyPushSettings(SettingPushNotifyBean pushNotifyBean) {
        // Each flag becomes 1 or 0 for the URL; for example, book update on and the rest off gives
        // 1, 0, 0, 0.
        int bookUpdate = pushNotifyBean.getBook_update() ? 1 : 0;
        int notDisturb = pushNotifyBean.getNot_disturb() ? 1 : 0;
        int welfare = pushNotifyBean.getWelfare() ? 1 : 0;
        int activity = pushNotifyBean.getActivity() ? 1 : 0;

        String request = UrlBuilder
                .getUpdatePushSettingUrl(bookUpdate, notDisturb, welfare, activity);
        if (TextUtils.isEmpty(request)) {
            return;
        }

        requestManager.request(NetRequest.RequestType.ACT, 7001, request, ApiResponse.class,
                null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int requestCode, ApiResponse data, NetRequest.ResponseInfo info) {
                        // Local settings change only after the server accepts the update; on error
                        // they are left as they were.
                        if (data.getCode() != 0) {
                            return;
                        }
                        ReaderSettings.setPushNotifyOpen(bookUpdate == 1);
                        ReaderSettings.setNoNotDisturbOpen(notDisturb == 1);
                        ReaderSettings.setWelfareNotifyOpen(welfare == 1);
                        ReaderSettings.setActivitiesNotifyOpen(activity == 1);
                    }

                    @Override
                    public void onError(int requestCode, int errorCode, NetRequest.ResponseInfo info) {
                    }
                }, true);
    }
}
