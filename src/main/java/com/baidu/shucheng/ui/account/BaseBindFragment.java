/*
 * Base screen for phone-binding flows: it inflates a shared layout, wires the phone, SMS code and
 * confirm controls, and leaves the code request, submission and bind type to subclasses. Pressing
 * get-code checks network and phone, records a 60-second deadline in SharedPreferences keyed by
 * bind type, asks the subclass to send the code and locks the button behind a countdown. Reopening
 * the screen resumes any countdown still running. Deadlines are measured with
 * SystemClock.elapsedRealtime, so they survive leaving the screen but not a reboot. Static helpers
 * keep a separate five-minute per-user deadline that marks a pending bind check.
 */
package com.baidu.shucheng.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng.ui.view.textview.BoldTextView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

/**
 * 手机号绑定相关界面的基类
 */
public abstract class BaseBindFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Created in onCreate, before any view exists, for subclasses to send their requests through.
     */
    protected DataPullover requestHelper;

    // TextView
    protected BoldTextView titleView;
    protected TextView contactUsView;
    protected TextView getCodeView;

    // EditText
    protected EditText phoneEdit;
    protected EditText verifyCodeEdit;

    // 清空手机号
    private View clearPhoneView;

    // 返回
    protected ImageView backButton;
    protected FrameLayout backButtonContainer;

    // Button
    protected Button sureButton;

    // CountDownTimer
    protected CountDownTimer countDownTimer;

    // SharedPreferences
    public static String BIND_PREFS_NAME = "bind_phone_pref";
    /**
     * Suffixed with getBindType(), so each bind type has its own countdown deadline.
     */
    public static String VERIFY_CODE_TIME_PREFIX = "send_verify_code_time_";
    /**
     * Suffixed with the current user id, so each account has its own bind-check deadline.
     */
    public static String LAST_CHECKED_PHONE_PREFIX = "last_time_checked_binded_phone_";
    /**
     * Not suffixed: saveSendTime writes it only for the "binding" type, and one value is shared by
     * all users.
     */
    public static String LAST_PHONE_KEY = "last_phone_number";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestHelper = new DataPullover();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Must run after inflation. The countdown is restored before the confirm button is looked up;
     * this works because the countdown only touches getCodeView, which is already set.
     */
    protected void initViews(View view){
        // 返回通用按钮
        this.backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        // 返回按钮容器
        this.backButtonContainer = view.findViewById(R.id.back_button_container);
        // 标题初始化
        this.titleView = view.findViewById(R.id.bind_title);
        // 手机号
        this.phoneEdit = view.findViewById(R.id.phone_number);
        phoneEdit.addTextChangedListener(phoneWatcher);
        // 清空手机号
        this.clearPhoneView = view.findViewById(R.id.clear_phone_number);
        clearPhoneView.setOnClickListener(this);
        // 验证码
        this.verifyCodeEdit = view.findViewById(R.id.verify_code);
        verifyCodeEdit.addTextChangedListener(codeWatcher);
        // 获取验证码
        this.getCodeView = view.findViewById(R.id.get_verify_code);
        getCodeView.setOnClickListener(this);
        // 恢复获取验证码倒计时
        restoreCountdown();
        // Button
        this.sureButton = view.findViewById(R.id.sure_button);
        sureButton.setOnClickListener(this);
        // 联系客服
        this.contactUsView = view.findViewById(R.id.contact_us);
    }

    private void restoreCountdown(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(BIND_PREFS_NAME, Context.MODE_PRIVATE);
        // Remaining time is the stored deadline minus now, and a missing key reads as 0, which
        // gives a negative value. Example: a deadline of 1,060,000 ms read at 1,045,000 ms leaves
        // 15,000, so a 15 s countdown restarts.
        long timeout = sharedPreferences.getLong(VERIFY_CODE_TIME_PREFIX+getBindType(), 0)
                - SystemClock.elapsedRealtime();
        // Only 0 < remaining < 60000 is resumed. Anything else is ignored, such as a deadline
        // saved before a reboot, which now lies far ahead because elapsedRealtime counts from
        // boot.
        if(timeout < 60000 && timeout > 0){
            startCountdown((int)timeout);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks go on only when UrlUtil.isFastClick(id, 500) returns true.
        if(!UrlUtil.isFastClick(id, 500)){
            return;
        }
        switch (id){
            case R.id.sure_button: // 提交
                // && short-circuits, so at most one error toast is shown and the code is checked
                // only when the network is up.
                if(checkNetwork() && checkVerifyCode()){
                    submitBinding();
                }
                break;
            case R.id.get_verify_code: // 获取验证码
                if(checkNetwork() && checkPhone(phoneEdit.getText().toString())){
                    // The deadline is saved before the request, so a screen reopened mid-countdown
                    // resumes it even if the request fails.
                    saveSendTime();
                    requestVerifyCode();
                    // Starts a full 60 s countdown that matches the deadline just stored.
                    startCountdown(60000);
                }
                break;
            case R.id.back_button:
                getActivity().finish();
                break;
            case R.id.clear_phone_number:
                phoneEdit.setText("");
                break;
        }
    }

    private boolean checkVerifyCode(){
        boolean isEmptyCode = TextUtils.isEmpty(verifyCodeEdit.getText().toString());
        if(isEmptyCode){
            ToastUtil.show(R.string.sms_verify_code_cant_be_null);
        }
        return !isEmptyCode;
    }

    private boolean checkPhone(String phoneNumber){
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtil.show(R.string.phone_is_null);
            return false;
        }
        // Only the length is checked, so any 11-character text passes.
        if (phoneNumber.length() != 11) {
            ToastUtil.show(R.string.bind_phone_incorrect);
            return false;
        }
        return true;
    }

    private boolean checkNetwork(){
        boolean isAvailable = NetworkUtil.isNetworkAvailable();
        if (!isAvailable) {
            ToastUtil.show(R.string.net_process);
        }
        return isAvailable;
    }

    // 保存倒计时结束时间
    private void saveSendTime(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(BIND_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Deadline = now + 60000. For the "binding" type the typed phone is also kept under
        // LAST_PHONE_KEY. apply() writes to disk asynchronously.
        editor.putLong(VERIFY_CODE_TIME_PREFIX+getBindType(), SystemClock.elapsedRealtime()+60000);
        if("binding".equals(getBindType())){
            editor.putString(LAST_PHONE_KEY, phoneEdit.getText().toString());
        }
        editor.apply();
    }

    public static void saveBindCheckTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIND_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Sets the deadline 300000 ms ahead; isBindCheckPending reports true until it passes.
        editor.putLong(LAST_CHECKED_PHONE_PREFIX + getCurrentUserId(), SystemClock.elapsedRealtime() + 300000);
        editor.apply();
    }

    public static void clearBindCheckTime(Context context){
        context.getSharedPreferences(BIND_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(LAST_CHECKED_PHONE_PREFIX + getCurrentUserId()).apply();
    }

    public static boolean isBindCheckPending(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIND_PREFS_NAME, Context.MODE_PRIVATE);
        long timeout = sharedPreferences.getLong(LAST_CHECKED_PHONE_PREFIX + getCurrentUserId(), 0)
                - SystemClock.elapsedRealtime();
        // Same window test as restoreCountdown. A missing key gives a negative value and false,
        // and a value beyond the window, as after a reboot, also gives false.
        return timeout < 300000 && timeout > 0;
    }

    private static String getCurrentUserId(){
        UserInfoBean userInfoBean = AccountManager.getInstance().getCurrentUser();
        // With no signed-in user the fallback id is used, so all signed-out calls share one key.
        return userInfoBean != null ? userInfoBean.getUserID() : "";
    }

    private void startCountdown(int timeout){
        // Durations of 1000 ms or less start nothing and leave the button as it is.
        if (timeout > 1000) { // 倒计时时长放大0.2%
            // The compound assignment casts back to int: 60000 becomes 60120, and 60120 / 1000
            // gives the integer 60 shown in the first label.
            timeout *= 1.002f;
            countDownTimer = new CountDownTimer(timeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeView.setText("(" + millisUntilFinished / 1000 + "s)");
                }

                @Override
                public void onFinish() {
                    getCodeView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.green13));
                    getCodeView.setText(R.string.get_again);
                    // Restores clicking, which was removed when the countdown started.
                    getCodeView.setOnClickListener(BaseBindFragment.this);
                }
            };
            countDownTimer.start();
            getCodeView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.black60));
            getCodeView.setText("(" + timeout / 1000 + "s)");
            // With the listener removed, no new code can be requested until onFinish sets it
            // again.
            getCodeView.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null){
            // Stops ticks from updating getCodeView after the fragment is gone.
            countDownTimer.cancel();
        }
    }

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear control shows only for an enabled, non-empty phone field, so a disabled
            // field keeps it hidden.
            boolean hasText = phoneEdit.isEnabled() && s != null && !TextUtils.isEmpty(s.toString());
            clearPhoneView.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
        }
    };

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean hasText = s != null && s.length() > 0;
            // Confirm is enabled exactly when some code has been typed.
            sureButton.setEnabled(hasText);
        }
    };

    /**
     * Called after the deadline is saved and before the countdown starts.
     */
    protected abstract void requestVerifyCode();
    protected abstract void submitBinding();
    /**
     * Used as the preference-key suffix; the value "binding" also makes saveSendTime remember the
     * phone.
     */
    protected abstract String getBindType();

}
