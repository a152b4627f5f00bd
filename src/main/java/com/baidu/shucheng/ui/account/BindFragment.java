package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;

/**
 * The common part of the phone binding screens: the phone and SMS code fields, the send-code
 * button with its 60-second countdown, and the submit button. Subclasses send the code and submit
 * the binding.
 */
public abstract class BindFragment extends BaseFragment implements View.OnClickListener {

    public static final String PREFS_NAME = "bind_phone_pref";
    /** Followed by the bind type: the elapsedRealtime when that screen last sent a code. */
    public static final String KEY_TIME_PREFIX = "send_verify_code_time_";
    /** The phone number the last binding code went to. */
    public static final String KEY_PHONE = "last_phone_number";
    private static final String KEY_ADDED_DEVICE = "added_device";
    private static final long COUNTDOWN = 60000;

    protected final NetRequest netRequest = new NetRequest();
    protected FragmentActivity activity;
    /** Binding as one step of adding this device: a bound phone ends in onSubmit. */
    protected boolean addDevice;

    protected TextView titleView;
    protected EditText phoneInput;
    protected EditText codeInput;
    protected TextView sendCodeView;
    protected Button submitButton;
    protected TextView tipView;
    private CountDownTimer countDownTimer;

    protected abstract void requestSmsCode();

    protected abstract void submitBinding();

    /** "binding" or "rebind": keys the code-send time of each screen. */
    protected abstract String getBindType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        setupViews(view);
    }

    protected void setupViews(View view) {
        titleView = view.findViewById(R.id.bind_title);
        phoneInput = view.findViewById(R.id.bind_phone_number);
        codeInput = view.findViewById(R.id.bind_sms_code);
        sendCodeView = view.findViewById(R.id.bind_send_code);
        submitButton = view.findViewById(R.id.bind_submit);
        tipView = view.findViewById(R.id.bind_tip);
        view.findViewById(R.id.bind_back).setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // A countdown still running from an earlier visit goes on.
        long left = COUNTDOWN - (SystemClock.elapsedRealtime() - prefs(activity).getLong(KEY_TIME_PREFIX + getBindType(), -COUNTDOWN));
        if (left > 0 && left <= COUNTDOWN) {
            startCountdown(left);
        }
    }

    /** The number the code goes to: what the phone field holds. */
    protected String getPhoneNumber() {
        return phoneInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_back) {
            requireHostActivity().finish();
        } else if (id == R.id.bind_send_code) {
            String phone = getPhoneNumber();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(R.string.phone_is_null);
                return;
            }
            if (phone.length() != 11) {
                ToastUtil.show(R.string.bind_phone_incorrect);
                return;
            }
            SharedPreferences.Editor editor = prefs(activity).edit()
                    .putLong(KEY_TIME_PREFIX + getBindType(), SystemClock.elapsedRealtime());
            if ("binding".equals(getBindType())) {
                editor.putString(KEY_PHONE, phone);
            }
            editor.apply();
            requestSmsCode();
            startCountdown(COUNTDOWN);
        } else if (id == R.id.bind_submit) {
            if (TextUtils.isEmpty(codeInput.getText().toString())) {
                ToastUtil.show(R.string.sms_verify_code_cant_be_null);
                return;
            }
            submitBinding();
        }
    }

    private void startCountdown(long millis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        sendCodeView.setEnabled(false);
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText("(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText(R.string.get_again);
            }
        };
        countDownTimer.start();
    }

    protected void showWaitingDialog(boolean cancelable, int msgId) {
        showWaiting(cancelable, msgId);
    }

    protected FragmentActivity requireHostActivity() {
        FragmentActivity host = getActivity();
        if (host == null) {
            throw new IllegalStateException("the bind screen is not attached");
        }
        return host;
    }

    /**
     * Ends the add-device flow once the phone is bound: the device counts as added and the host
     * closes with RESULT_OK.
     */
    protected void onSubmit() {
        hideWaiting();
        prefs(activity).edit().putBoolean(KEY_ADDED_DEVICE, true).apply();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Forgets the codes sent (their times and the phone number). */
    public static void clearSession(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().remove(KEY_PHONE);
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_TIME_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** Whether this device was added through the add-device flow. */
    public static boolean hasAddedDevice(Context context) {
        return prefs(context).getBoolean(KEY_ADDED_DEVICE, false);
    }

    /** Ends a rebinding step: its codes are forgotten. */
    public static void finishBinding(Activity activity) {
        clearSession(activity);
    }
}
