/*
 * Runs one-tap phone-number login through the verification SDK. It configures the auth page,
 * starts loginAuth, and exchanges a returned token with the server in loginWithToken. Success is
 * announced with a local "JIGUANG_LOGIN_SUCCESS" broadcast; a bind response opens
 * SwitchAccountActivity, and other failures call LoginCallback.onFailure. The static authPageShown
 * flag is written by the page-event listener and read by the custom switch view's click handler.
 * SDK results are acted on only when the context is a BaseActivity, which also owns the waiting
 * dialog.
 */
package com.baidu.shucheng.ui.account;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.ByteEncoder;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;
import lib.core.base.net.url.UrlConfig;

import org.json.JSONObject;

public class OneKeyLoginHelper {
    /** 授权页是否拉取成功 */
    private static boolean authPageShown = false;

    /**
     * @param callback 登录失败时的回调
     */
    public static void startOneKeyLogin(final Context context, final LoginCallback callback) {
        if (context instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) context;
            if (!activity.isFinishing()) {
                activity.showWaiting(0);
            }
        }

        // Reset before each launch so a value left by an earlier auth page cannot enable the
        // switch view.
        authPageShown = false;
        // The custom UI is installed before loginAuth so the page opened by this call uses it.
        JVerificationInterface.setCustomUIWithConfig(buildLoginUiConfig(context, callback));
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);
        settings.setTimeout(5000);
        settings.setAuthPageEventListener(createPageListener());
        JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
            @Override
            public void onResult(final int code, final String token, String operator) {
                Log.e("------", "onResult: code=" + code + ",operator=" + operator);
                // When the context is not a BaseActivity, the result is ignored entirely: no
                // dialog is hidden and no callback fires.
                if (context instanceof BaseActivity) {
                    final BaseActivity activity = (BaseActivity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!((BaseActivity) context).isFinishing()) {
                                activity.hideWaiting();
                            }
                            //登陆成功
                            if (code == 6000) {
                                Log.e("------", "onResult: loginSuccess");
                                // A success code with an empty token counts as failure. Otherwise
                                // the token's bytes are encoded with ByteEncoder before being sent
                                // to the server.
                                if (TextUtils.isEmpty(token)) {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                } else {
                                    loginWithToken(context, ByteEncoder.encode(token.getBytes()), callback);
                                }
                            } else if (code != 6002) {
                                Log.e("------", "onResult: loginError");
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }

                        }
                    });
                }

            }
        });
    }

    private static AuthPageEventListener createPageListener() {

        return new AuthPageEventListener() {

            @Override
            public void onEvent(int code, String message) {

                // Event 6 sets the flag and event 7 clears it; all other events leave it
                // unchanged.
                if (code == 6) {
                    authPageShown = true;
                } else if (code == 7) {
                    authPageShown = false;
                }

            }
        };
    }

    /**
     * Shows its own waiting dialog and uses a new NetRequest for each call. The request is sent
     * with id 7001 to the one-key login URL built from the encoded token.
     */
    private static void loginWithToken(final Context context, String encodedToken, LoginCallback callback) {
        final BaseActivity currentActivity = (context instanceof BaseActivity &&
                !((BaseActivity) context).isFinishing() ? ((BaseActivity) context) : null);
        if (currentActivity != null) {
            currentActivity.showWaiting(0);
        }
        NetRequest netRequest = new NetRequest();
        netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getOneKeyLoginUrl(encodedToken),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int protocol, ApiResponse data, NetRequest.ResponseInfo responseInfo) {

                        // The dialog is hidden first, whatever the outcome.
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            currentActivity.hideWaiting();
                        }

                        Log.i("-------onPulled", String.valueOf(data));
                        try {
                            // A null response throws here, and the catch block below turns it into
                            // the failure toast and callback.
                            if (data.getCode() == 0) {//登陆成功
                                ToastUtil.show(R.string.one_key_login_success);
                                AccountManager.getInstance().setLoggedIn(true);
                                Intent intent = new Intent("JIGUANG_LOGIN_SUCCESS");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            } else if (data.getCode() == 30007) {//去绑定
                                // A missing "Bind_Phone" key or malformed JSON also lands in the
                                // catch block. An empty phone number fails, and a present one
                                // opens SwitchAccountActivity with the raw response data.
                                String phoneNo = new JSONObject(data.getData()).getString("Bind_Phone");
                                if (!TextUtils.isEmpty(phoneNo)) {
                                    SwitchAccountActivity.start(context, phoneNo, data.getData());
                                } else {
                                    ToastUtil.show(R.string.one_key_login_failed);
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            } else {
                                ToastUtil.show(R.string.one_key_login_failed);
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(R.string.one_key_login_failed);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                    }

                    @Override
                    public void onError(int protocol, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            currentActivity.hideWaiting();
                        }
                        // Transport errors end the same way as a rejected response: a failure
                        // toast and onFailure.
                        ToastUtil.show(R.string.one_key_login_failed);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }, true);
    }


    /**
     * Builds the auth page look: hidden slogan and logo, fixed offsets and sizes for the number
     * and login button, the privacy line with the two agreement links, and a custom "switch" text
     * view.
     */
    private static JVerifyUIConfig buildLoginUiConfig(final Context context, final LoginCallback callback) {
        JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();

        uiConfigBuilder.setSloganHidden(true);
        uiConfigBuilder.setLogoHidden(true);
        uiConfigBuilder.setNumFieldOffsetY(159);
        uiConfigBuilder.setStatusBarColorWithNav(true);
        uiConfigBuilder.setStatusBarDarkMode(true);
        uiConfigBuilder.setNavTransparent(true);
        uiConfigBuilder.setNavReturnImgPath("common_back");
        uiConfigBuilder.setCheckedImgPath(null);
        uiConfigBuilder.setNumberColor(context.getResources().getColor(R.color.one_key_number));
        uiConfigBuilder.setNumberSize(28);
        uiConfigBuilder.setNumberTextBold(true);
        uiConfigBuilder.setLogBtnImgPath("btn_confirm_selector");
        uiConfigBuilder.setLogBtnTextColor(0xffffffff);
        uiConfigBuilder.setLogBtnTextSize(16);
        uiConfigBuilder.setLogBtnTextBold(true);
        uiConfigBuilder.setLogBtnText(context.getString(R.string.one_key_login));
        uiConfigBuilder.setLogBtnOffsetY(255);
        uiConfigBuilder.setLogBtnWidth(300);
        uiConfigBuilder.setLogBtnHeight(44);

        uiConfigBuilder.setAppPrivacyColor(0xFF9A9AA7, 0xFF8998FF);
        uiConfigBuilder.setPrivacyOffsetY(20);
        uiConfigBuilder.setPrivacyText(context.getString(R.string.one_key_privacy_prefix), "》和熊猫看书", "、", "");
        uiConfigBuilder.setAppPrivacyOne("《用户协议》", UrlConfig.getUserAgreementUrl())
                .setAppPrivacyTwo("《隐私政策》", UrlConfig.getPrivacyPolicyUrl());
        uiConfigBuilder.setPrivacyTextCenterGravity(true);
        uiConfigBuilder.setPrivacyTextSize(13);
        uiConfigBuilder.setCheckedImgPath("charge_pay_way_checked");
        uiConfigBuilder.setUncheckedImgPath("charge_pay_way_normal");
        uiConfigBuilder.setPrivacyCheckboxSize(15);
        // The SDK is given a prebuilt toast carrying the one_key_agree_terms text.
        uiConfigBuilder.enableHintToast(true, Toast.makeText(context,
                context.getString(R.string.one_key_agree_terms), Toast.LENGTH_SHORT));

        // The switch view sits 323dp from the top and is centered horizontally; -1 is
        // RelativeLayout.TRUE for both rules.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Utils.dipToPx(323.0F), 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        TextView switchView = new TextView(context);
        switchView.setText(context.getString(R.string.one_key_switch));
        switchView.setTextSize(16);
        switchView.setTextColor(context.getResources().getColor(R.color.one_key_switch_text));
        switchView.setLayoutParams(lp);

        uiConfigBuilder.addCustomView(switchView, false, new JVerifyUIClickCallback() {

            @Override
            public void onClicked(Context context, View view) {
                // Before the page-shown event arrives, a tap only shows a toast. After it, the
                // caller gets onFailure, and then the auth page is dismissed.
                if (!authPageShown) {
                    Toast.makeText(context, R.string.one_key_agree_terms, Toast.LENGTH_SHORT).show();
                } else {

                    if (callback != null) {
                        callback.onFailure();
                    }
                    JVerificationInterface.dismissLoginAuthActivity();
                }
            }
        });
        // Both the opening and closing page animations are turned off.
        uiConfigBuilder.setNeedCloseAnim(false);
        uiConfigBuilder.setNeedStartAnim(false);

        return uiConfigBuilder.build();
    }

    /**
     * Has only a failure hook; success is announced through the local broadcast rather than
     * through this callback.
     */
    public interface LoginCallback{
        void onFailure();
    }

}
