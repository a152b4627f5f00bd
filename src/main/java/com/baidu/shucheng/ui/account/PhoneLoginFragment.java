/*
 * Runs phone-number login and registration by SMS code. The send button goes through loadCaptcha
 * to requestCodeForPhone or requestCodeForJoin, and both call isTextNotEmpty, which sends the code
 * request through AccountApi.sendSmsCode. On success the number is remembered in verifiedPhone and
 * shown as a highlighted hint after the field is cleared, and the send button counts down 30 s. A
 * reply of 12000 stores the server's join flag and offers either registration or phone binding in
 * a dialog. onSubmit passes the typed or remembered number and the code to submitRegister.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.nd.android.pandareaderlib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginFragment extends BaseAccountFragment {

    private EditText phoneInput;
    private ImageView clearIcon;
    private EditText codeInput;
    private TextView sendCodeButton;
    /**
     * Set only after a successful code send. getFinalPhone falls back to it once updatePhoneHint
     * has emptied the field.
     */
    private String verifiedPhone;
    /**
     * Holds the one countdown that is running. It is cancelled when it is replaced and when the
     * view is destroyed.
     */
    private CountDownTimer countDownTimer;

    /**
     * Runs after a successful send: it shows the remembered number as the hint, emptying the
     * field, and starts the 30 s countdown.
     */
    private void hideCaptcha() {
        updatePhoneHint();
        checkAgreementAndSubmit();
    }

    private String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    /**
     * The typed text wins whenever it is non-empty after trimming. An empty field yields
     * verifiedPhone, which may be null before any successful send.
     */
    private String getFinalPhone() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            phone = verifiedPhone;
        }
        return phone;
    }

    /**
     * Restores the send label and re-enables the button when the countdown ends or a send fails.
     */
    private void resetSendButton() {
        sendCodeButton.setText(R.string.send_sms_code);
        sendCodeButton.setEnabled(true);
        clearIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Fills in the "phone_number" extra of the host's intent, if present. After 350 ms it focuses
     * the field and shows the keyboard, using imageCache's handler or a new Handler when
     * imageCache is null.
     */
    private void prefillPhoneFromIntent() {
        Activity activity = getActivity();
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        String preFillphone = activity.getIntent().getStringExtra("phone_number");
        if (!TextUtils.isEmpty(preFillphone)) {
            phoneInput.setText(preFillphone);
            phoneInput.setSelection(preFillphone.length());
            (imageCache == null ? new Handler() : imageCache.getHandler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        phoneInput.requestFocus();
                        Utils.showSoftInput(phoneInput);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }, 350);
        }
    }

    /**
     * Taken from the "join" field of a 12000 reply and appended to the number by
     * requestCodeForJoin. It stays null until such a reply arrives.
     */
    private String joinFlag;
    /**
     * The send button stays disabled from the request until this dialog is dismissed, because the
     * 12000 path never calls resetSendButton. Choosing to bind finishes the host and opens
     * BindPhoneActivity.
     */
    private void showBindPhoneDialog() {
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getHostActivity());
        builder.setTitle(R.string.not_registry_account);
        builder.setMessage(R.string.unregister_and_bind_phone);
        builder.setPositiveButton(R.string.to_bind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getHostActivity().finish();
                BindPhoneActivity.launch(getContext(), null, null, 0);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendCodeButton.setEnabled(true);
            }
        });
    }

    /**
     * Confirming switches the screen to "register" and sends a new code request carrying the
     * stored join flag. Dismissing re-enables the send button.
     */
    private void showRegisterDialog() {
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getHostActivity());
        builder.setTitle(R.string.not_registry_account);
        builder.setMessage(R.string.is_register_account_now);
        builder.setPositiveButton(R.string.to_register_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchLoginType("register");
                requestCodeForJoin();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendCodeButton.setEnabled(true);
            }
        });
    }

    /**
     * With no verified number the plain input_phone_sms hint is used. Otherwise the formatted hint
     * is coloured from index 7 for the length of the number, and the field text is cleared.
     */
    private void updatePhoneHint() {
        if (TextUtils.isEmpty(verifiedPhone)) {
            phoneInput.setHint(getResources().getText(R.string.input_phone_sms));
            return;
        }
        // Show the phone number the code was sent to as a highlighted hint
        String origin = ApplicationInit.baseContext.getString(R.string.input_phone_tip, verifiedPhone);
        SpannableString spannableString = new SpannableString(origin);
        spannableString.setSpan(new ForegroundColorSpan(ApplicationInit.baseContext.getResources().getColor(R.color.c28)), 7, 7 + (verifiedPhone + "").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        phoneInput.setText(null);
        phoneInput.setHint(spannableString);
        clearIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Requests an SMS code; the argument is the phone number, optionally followed by "&" and the join flag.
     */
    private void isTextNotEmpty(final String flag) {
        // Validates getFinalPhone, not the flag string. An invalid number returns before the
        // button is disabled, so nothing changes on screen.
        if (!isValidPhone(getFinalPhone())) {
            return;
        }
        sendCodeButton.setEnabled(false);
        if (getHostActivity() instanceof BaseActivity && !getHostActivity().isFinishing()) {
            ((BaseActivity) getHostActivity()).showWaiting(0);
        }
        AccountApi.sendSmsCode(flag, netRequest, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                // The waiting indicator is hidden only when the host is a BaseActivity that is not
                // finishing, the same check that guarded showing it.
                if (getHostActivity() instanceof BaseActivity && !getHostActivity().isFinishing()) {
                    ((BaseActivity) getHostActivity()).hideWaiting();
                }
                if (apiResponse != null) {
                    int code = apiResponse.getCode();
                    if (code == 0) {
                        codeInput.requestFocus();
                        // The number is stored before hideCaptcha because updatePhoneHint reads it
                        // to build the hint.
                        verifiedPhone = getFinalPhone();
                        checkCaptchaStatus();
                        hideCaptcha();
                    } else if (code == 12000) {
                        // The phone number has no account yet
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.getData());
                            // A user who has a third-party status or a phone on record gets the
                            // register dialog. Anyone else, including when no user info is loaded,
                            // gets the bind dialog.
                            joinFlag = (String) jsonObject.get("join");
                            UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
                            if (userInfoBean != null && (userInfoBean.hasThird_status() || !TextUtils.isEmpty(userInfoBean.getUserPhone()))) {
                                showRegisterDialog();
                            } else {
                                showBindPhoneDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorToast(apiResponse.getMessage());
                        }
                    } else {
                        // Any other code shows the server message and re-enables the send button.
                        showErrorToast(apiResponse.getMessage());
                    }
                    return;
                }
                // A null response falls back to the generic send_error text.
                showErrorToast(null);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                if (getHostActivity() instanceof BaseActivity && !getHostActivity().isFinishing()) {
                    ((BaseActivity) getHostActivity()).hideWaiting();
                }
                showErrorToast(null);
            }
        });
    }

    private void showErrorToast(String toast) {
        // An empty or null message is replaced with send_error, and the send button is re-enabled
        // either way.
        ToastUtil.showSuccess(TextUtils.isEmpty(toast) ? ApplicationInit.baseContext.getString(R.string.send_error) : toast);
        resetSendButton();
    }

    // Disables the send button for 30 seconds and shows the remaining time on it
    public void checkAgreementAndSubmit() {
        // A previous timer is cancelled first, so only one countdown drives the button. Example:
        // with 12,400 ms left the label reads "12S".
        sendCodeButton.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onFinish() {
                resetSendButton();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 + "S");
                sendCodeButton.setEnabled(false);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks before the views they update go away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_phone_layout;
    }

    @Override
    protected void onSubmit() {
        submitCodeLogin();
    }

    private void submitCodeLogin() {
        String code = codeInput.getText().toString();
        // The code text is sent untrimmed, with the typed or remembered number.
        this.submitRegister(getFinalPhone(), code);
    }

    private boolean showCaptcha() {
        // True only when the field is empty and the mode is "register". Once a send has emptied
        // the field, a resend in register mode therefore carries the join flag.
        return TextUtils.isEmpty(getPhone()) && LoginFragment.currentMode == "register";
    }

    @Override
    protected void onHelpClicked() {
        switchLoginType("login");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the send button is handled here; every other click is left to the base class.
        if (id == R.id.tv_send_captcha) {
            loadCaptcha();
        }
    }

    private void loadCaptcha() {
        if (showCaptcha()) {
            requestCodeForJoin();
        } else {
            requestCodeForPhone();
        }
    }

    private void requestCodeForPhone() {
        isTextNotEmpty(getFinalPhone());
    }

    private void requestCodeForJoin() {
        isTextNotEmpty((getFinalPhone()) + "&" + joinFlag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the hint each time the fragment starts, which also empties the field when a
        // number is remembered.
        updatePhoneHint();
    }
    @Override
    public void initContentViews(View view) {
        sendCodeButton.setOnClickListener(this);
        bindClearButton(phoneInput, view.findViewById(R.id.clear_icon));
        // Does nothing while the field holds text. On focus a highlighted hint is removed but the
        // default hint stays; on losing focus the hint is rebuilt.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(getPhone())) {
                    return;
                }
                if (hasFocus) {
                    if (!getResources().getText(R.string.input_phone_sms).equals(phoneInput.getHint())) {
                        phoneInput.setHint(null);
                    }
                } else {
                    updatePhoneHint();
                }
            }
        });
    }

    @Override
    public void initExtraViews(View view) {
        // The intent's number is filled in as soon as the phone field is found, before the other
        // views are looked up.
        phoneInput = (EditText) view.findViewById(R.id.phone_input);
        prefillPhoneFromIntent();
        codeInput = (EditText) view.findViewById(R.id.code_input);
        sendCodeButton = (TextView) view.findViewById(R.id.tv_send_captcha);
        clearIcon = (ImageView) view.findViewById(R.id.clear_icon);
    }
}
