/*
 * SMS-code login and registration form. The phone number, prefilled from the intent's
 * "phone_number" extra when present, is sent through AccountApi.sendSmsCode. On success the number
 * is kept in sentPhoneNumber, the field is cleared, its hint shows the number in color, and a
 * 30-second countdown locks the send button. A 12000 reply stores a "join" value and offers a
 * dialog that switches to register mode and resends with that value. Because the field is cleared,
 * getPhoneNumber falls back to sentPhoneNumber, which submitLogin passes with the typed code to
 * submitSmsLogin.
 */
package com.baidu.shucheng.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.image.NetRequest.ResponseInfo;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 短信登录  注册等
 */
public class FragmentSmsLogin extends BaseFragmentLogin {

    private EditText phoneInput;

    private ImageView clearPhoneView;

    private EditText smsCodeInput;

    private TextView getSmsCodeView;

    /**
     * Holds the number last accepted by the server; it is null until the first successful send and
     * drives both the hint and getPhoneNumber's fallback.
     */
    private String sentPhoneNumber;
    /**
     * Holds the "join" value from a 12000 reply, appended after "&" when the code is resent in
     * register mode.
     */
    private String joinValue;

    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_login;
    }

    @Override
    public void initAdditionalViews(View rootView) {
        phoneInput = (EditText) rootView.findViewById(R.id.phone_number);
        // Runs before the other views are looked up, which is possible because it only touches
        // phoneInput.
        prefillPhoneNumber();
        smsCodeInput = (EditText) rootView.findViewById(R.id.sms_verify_code);
        getSmsCodeView = (TextView) rootView.findViewById(R.id.get_sms_verify_code);
        clearPhoneView = (ImageView) rootView.findViewById(R.id.clear_phone_number);
    }

    @Override
    public void initLoginViews(View rootView) {

        getSmsCodeView.setOnClickListener(this);
        bindClearButton(phoneInput, rootView.findViewById(R.id.clear_phone_number));

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hint handling applies only to an empty field: on focus the colored "sent to"
                // hint is cleared unless the hint is the plain login_or_register text, and on blur
                // updateHint restores it.
                if (TextUtils.isEmpty(getPhoneText())) {
                    if (hasFocus) {
                        if (!getResources().getText(R.string.login_or_register).equals(
                                phoneInput.getHint())) {
                            phoneInput.setHint(null);
                        }
                    } else {
                        updateHint();
                    }

                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; once a number has been sent, updateHint also clears the field's
        // text.
        updateHint();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick and onFinish from updating the send button after the views are
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Shared clicks are handled by the base class first; this class adds only the send-code
        // button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_sms_verify_code:
                onSendCodeClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void switchLoginWay() {
        updateLoginButton("login");
    }

    @Override
    protected void login() {
        submitLogin();
    }

    private void onSendCodeClick() {
        if (isRegisterMode()) {
            requestCodeWithJoin();
        } else {
            requestCode();
        }
    }

    private boolean isRegisterMode() {
        // True only when the phone field is empty and the == check on LoginFragment.currentMode
        // against "register" succeeds.
        return TextUtils.isEmpty(getPhoneText()) && LoginFragment.currentMode == "register";
    }

    private void resetSendButton() {
        // After a countdown ends or a send fails, the button reads "resend", is enabled again, and
        // the clear icon is shown.
        getSmsCodeView.setText(R.string.resend);
        getSmsCodeView.setEnabled(true);
        clearPhoneView.setVisibility(View.VISIBLE);
    }

    private void requestCodeWithJoin() {
        // A number N and join value J are sent as "N&J".
        sendCode(getPhoneNumber() + "&" + joinValue);
    }

    private void requestCode() {
        sendCode(getPhoneNumber());
    }

    private void sendCode(String phoneNumber) {

        // Validation checks the plain number, even when the argument carries the join suffix; the
        // button then stays disabled until an error, the countdown's end or the dialog's dismissal
        // re-enables it.
        if (checkPhone(getPhoneNumber())) {
            getSmsCodeView.setEnabled(false);
            AccountApi.sendSmsCode(phoneNumber,
                    requestQueue, new ActionCallback<LoginResponse>() {
                        @Override
                        public void onPulled(int type, LoginResponse data, ResponseInfo info) {
                            handleResponse(type, data, info);
                        }

                        public void handleResponse(int type, LoginResponse data, ResponseInfo info) {
                            if (data != null) {
                                int code = data.getCode();
                                // sentPhoneNumber must be set before onCodeSent, because
                                // updateHint reads it to build the hint.
                                if (code == 0) {
                                    smsCodeInput.requestFocus();
                                    sentPhoneNumber = getPhoneNumber();
                                    notifyCodeSent();
                                    onCodeSent();
                                    return;
                                } else if (code == 12000) {//用户未定义
                                    try {
                                        // The data is parsed as JSON; bad JSON or a missing "join"
                                        // key throws JSONException and shows the server message
                                        // instead.
                                        JSONObject json = new JSONObject(data.getData());
                                        joinValue = (String) json.get("join");
                                        Logger.d(joinValue);
                                        // The send button stays disabled while the dialog is open;
                                        // the dismiss listener re-enables it.
                                        showNotUserDialog();
                                        return;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showSendError(data.getMessage());
                                    }
                                } else {
                                    showSendError(data.getMessage());
                                }
                            } else {
                                // A null reply shows the default message.
                                showSendError(null);
                            }
                        }

                        @Override
                        public void onError(int type, int status, ResponseInfo info) {
                            showSendError(null);
                        }
                    });

        }
    }

    private void showSendError(String errmsg) {
        // An empty message falls back to request_sms_verify_code_fail, then the button is reset.
        ToastUtil.show(TextUtils.isEmpty(errmsg) ? ApplicationInit.context.getString(R.string.request_sms_verify_code_fail) : errmsg);
        resetSendButton();
    }

    private void showNotUserDialog() {
        // No dialog is shown without an activity or while it is finishing.
        if (getSafeActivity() == null || getSafeActivity().isFinishing()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getSafeActivity());
        builder.setTitle(R.string.login_mention)
                .setMessage(R.string.this_phone_is_no_user)
                .setPositiveButton(R.string.go_regist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switches the base class to register mode, then resends the code with the
                        // stored join value.
                        updateLoginButton("register");
                        requestCodeWithJoin();
                    }
                }).setNegativeButton(R.string.cancel, null).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getSmsCodeView.setEnabled(true);
            }
        });
    }

    private void onCodeSent() {
        // The hint is updated before the countdown starts.
        updateHint();
        startCountdown();
    }

    private void updateHint() {
        if (TextUtils.isEmpty(sentPhoneNumber)) {
            phoneInput.setHint(getResources().getText(R.string.login_or_register));
        } else {
            String hint = ApplicationInit.context.getString(R.string.already_send_to, sentPhoneNumber);
            SpannableString errorSpannable = new SpannableString(hint);
            ForegroundColorSpan errorForegroundColorSpan = new ForegroundColorSpan(
                    ApplicationInit.context.getResources().getColor(R.color.green1));
            // Colors indices 7 to 7 plus the number's length; an 11-digit number colors indices 7
            // through 17, since the end index 18 is exclusive.
            errorSpannable.setSpan(errorForegroundColorSpan, 7, 7 + ("" + sentPhoneNumber).length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The text is cleared so the hint shows; the number now lives only in sentPhoneNumber.
            phoneInput.setText(null);
            phoneInput.setHint(errorSpannable);
            clearPhoneView.setVisibility(View.VISIBLE);
        }
    }

    public void startCountdown() {
        getSmsCodeView.setEnabled(false);
        // Any earlier timer is cancelled so only one drives the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 30000 ms with 1000 ms ticks; integer division shows 29400 ms left as "29S".
        countDownTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getSmsCodeView.setText((millisUntilFinished / 1000) + "S");
                // Keeps the button disabled on each tick, even if another path, such as the
                // dialog's dismiss listener, enabled it in between.
                getSmsCodeView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                resetSendButton();
            }
        };
        countDownTimer.start();
    }

    private void submitLogin() {
        String verifyCode = smsCodeInput.getText().toString();
        // The phone comes from getPhoneNumber, so a cleared field still submits the number the
        // code was sent to.
        submitSmsLogin(getPhoneNumber(), verifyCode);
    }

    private String getPhoneText() {
        // Trimming means whitespace-only input counts as empty.
        return phoneInput.getText().toString().trim();
    }

    private String getPhoneNumber() {
        String phone = getPhoneText();
        // An empty field returns sentPhoneNumber, which may be null if no code has been sent yet.
        return TextUtils.isEmpty(phone) ? sentPhoneNumber : phone;
    }

    private void prefillPhoneNumber() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            String phoneNumber = intent.getStringExtra("phone_number");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneInput.setText(phoneNumber);
                phoneInput.setSelection(phoneNumber.length());

                // Uses the request queue's handler when the queue exists, otherwise a new Handler;
                // after 350 ms it focuses the field and shows the keyboard, logging any exception.
                Handler handler = loginRequestQueue != null ? loginRequestQueue.getHandler() : new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            phoneInput.requestFocus();
                            UrlUtil.showKeyboard(phoneInput);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }, 350);
            }
        }
    }

}
