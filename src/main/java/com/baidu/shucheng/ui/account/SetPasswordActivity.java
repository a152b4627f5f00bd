/*
 * Lets the user set a first password or change an existing one. The reset extra from start decides
 * whether the old-password section is shown and required. submit trims and validates the fields,
 * then changePassword sends them through UrlBuilder.buildUpdateUserInfoUrl. On success it
 * refreshes AccountManager and closes the screen. A text watcher on each field toggles that
 * field's clear button, and onClick handles the clear buttons, submit and back.
 */
package com.baidu.shucheng.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

public class SetPasswordActivity extends SlidingBackActivity implements View.OnClickListener {

    private ImageView clearOldButton;
    private LinearLayout oldPasswordLayout;
    private TextView hintText;

    private ImageView clearNewButton;
    private ImageView clearConfirmButton;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;

    /**
     * Read from the reset extra in initView; true shows the old-password section and makes it
     * required.
     */
    private boolean isReset = false;
    /**
     * Created in onCreate after initView; used only once submit passes validation.
     */
    private NetRequest requestManager;

    /**
     * Fields are trimmed first, so " abc123 " counts as six characters. In reset mode an empty old
     * password stops here; otherwise the old password stays empty. New and confirm must each have
     * at least 6 characters and must match: "abc12" fails on length, and "abc123" with "abc124"
     * fails on mismatch.
     */
    private void submit() {
        String oldPassword = "";
        if (isReset) {
            oldPassword = oldPasswordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(oldPassword)) {
                ToastUtil.show("旧密码输入不能为空");
                return;
            }
        }
        String password = newPasswordEdit.getText().toString().trim();
        String confirm = confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)
                || password.length() < 6 || confirm.length() < 6) {
            ToastUtil.show("请输入至少6位字符");
        } else if (!TextUtils.equals(password, confirm)) {
            ToastUtil.show("输入密码请保持一致");
        } else {
            // Sent with an empty auth code and "-1" as the second argument, with the old and new
            // passwords as the last two.
            changePassword("", "-1", oldPassword, password);
        }
    }

    private void initView() {
        // Read before the views are wired so that the old-password section and the hint match the
        // mode.
        isReset = getIntent().getBooleanExtra("reset", false);

        View backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        backLayout.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.title_set_password);

        oldPasswordLayout = (LinearLayout) findViewById(R.id.old_password_layout);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edittext);
        hintText = (TextView) findViewById(R.id.hint_text);
        newPasswordEdit = (EditText) findViewById(R.id.password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edittext);
        clearOldButton = (ImageView) findViewById(R.id.button_clear_old_password);
        clearNewButton = (ImageView) findViewById(R.id.button_clear_password);
        clearConfirmButton = (ImageView) findViewById(R.id.button_clear_confirm_password);
        submitButton = (Button) findViewById(R.id.agree_button);

        clearOldButton.setOnClickListener(this);
        clearNewButton.setOnClickListener(this);
        clearConfirmButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each watcher shows its clear button while the field has text and hides it when the field
        // is empty. Clearing through onClick calls setText(""), which fires the watcher and hides
        // the button again.
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    clearOldButton.setVisibility(View.VISIBLE);
                } else {
                    clearOldButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    clearNewButton.setVisibility(View.VISIBLE);
                } else {
                    clearNewButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    clearConfirmButton.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (isReset) {
            oldPasswordLayout.setVisibility(View.VISIBLE);
            hintText.setText(getText(R.string.hint_reset_password));
        } else {
            oldPasswordLayout.setVisibility(View.GONE);
            hintText.setText(getText(R.string.hint_set_password));
        }
    }

    @Override
    protected void hideInputMethodOnResume() {
    }

    @Override
    public void onClick(View v) {
        // Throttles taps with a 1000 interval, so one burst of taps cannot submit twice.
        if (!Utils.checkClickInterval(1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.agree_button:
                submit();
                break;
            case R.id.button_clear_confirm_password:
                if (confirmPasswordEdit != null) {
                    confirmPasswordEdit.setText("");
                }
                break;
            case R.id.button_clear_old_password:
                if (oldPasswordEdit != null) {
                    oldPasswordEdit.setText("");
                }
                break;
            case R.id.button_clear_password:
                if (newPasswordEdit != null) {
                    newPasswordEdit.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password_activity);
        initView();
        requestManager = new NetRequest();
        updateTopViewForFixedHeight(findViewById(R.id.root_view));
    }

    /**
     * MyInfoActivity passes the user's setpwd flag here, so the old password is required when one
     * is already set.
     */
    public static void start(Context activity, boolean isReset) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("reset", isReset);
        activity.startActivity(intent);
    }

    /**
     * Shows the wait indicator until a callback hides it. On code 0 it toasts the server message,
     * calls refresh(true) and closes the screen. A non-zero code toasts the server message and
     * keeps the form open. A null response only hides the indicator, and a transport error shows a
     * fixed failure text.
     */
    private void changePassword(String authCode, String gender, String oldPassword, String newPassword) {
        showWaiting(false, 0);
        String url = UrlBuilder.buildUpdateUserInfoUrl(authCode, gender, oldPassword, newPassword);
        requestManager.send(url, ApiResponse.class, new PullCallback<ApiResponse>() {

                    @Override
                    public void onPulled(int reqType, ApiResponse data, NetRequest.ResponseInfo
                            responseInfo) {
                        hideWaiting();
                        if (data != null && data.getCode() == 0) {
                            ToastUtil.show(data.getMessage());
                            AccountManager.getInstance().refresh(true);
                            SetPasswordActivity.this.finish();
                        } else if (data != null) {
                            ToastUtil.show(data.getMessage());
                        }
                    }

                    @Override
                    public void onError(int requestType, int errCode, NetRequest.ResponseInfo
                            responseInfo) {
                        hideWaiting();
                        ToastUtil.show("密码修改失败");
                    }
                });
    }
}
