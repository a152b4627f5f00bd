/*
 * Lets the user edit their signature and save it to the server. onCreate builds the views and the
 * character counter, creates the request manager and handler, then fills the input from the
 * "signature" extra. Save puts the text into the update URL and sends it with a ResultCallback
 * around UpdateSignatureHandler. Success goes to onSaveSucceeded, which refreshes the account info
 * and closes the page. Failure only shows a toast and leaves the page open.
 */
package com.baidu.shucheng.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import java.lang.ref.WeakReference;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.net.model.ApiResponse;

/**
 * 个性签名修改界面
 */
public class UpdateSignatureActivity extends SlidingBackActivity implements View.OnClickListener {
    /**
     * Holds the activity weakly, so a reply that arrives after the page closes is dropped.
     */
    private UpdateSignatureHandler handler;

    /**
     * 签名输入框
     */
    private EditText signatureInput;
    /**
     * 签名字数
     */
    private TextView countView;
    /**
     * 签名长度提示
     */
    private TextView limitWarningView;
    private NetRequest requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_signature);

        // initView comes first so the TextWatcher is attached before the prefill, which makes the
        // counter update as soon as the text is set.
        initView();
        requestManager = new NetRequest();
        handler = new UpdateSignatureHandler(this);

        applyInitialSignature();
        updateTopViewForFixedHeight(findViewById(R.id.signature_top_bar));
    }

    /**
     * 打开修改签名页面
     *
     * @param activity  上下文
     * @param signature 签名
     */
    public static void launch(Activity activity, String signature) {
        Intent intent = new Intent(activity, UpdateSignatureActivity.class);
        intent.putExtra("signature", signature);
        activity.startActivity(intent);
    }

    private void applyInitialSignature() {
        String initialSignature = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when no signature was passed, and TextUtils.isEmpty
            // covers that case.
            initialSignature = intent.getStringExtra("signature");
        }

        if (!TextUtils.isEmpty(initialSignature)) {
            signatureInput.setText(initialSignature);
            // Puts the cursor after the last character so typing appends to the old signature.
            signatureInput.setSelection(signatureInput.getText().length());
        }
    }

    /**
     * 请求修改签名
     *
     * @param url         url 地址
     * @param successCode 响应成功 code
     * @param failCode    响应失败 code
     */
    private void requestSave(String url, int successCode, int failCode) {
        requestManager.request(NetRequest.RequestType.ACT, 7001,
                url, ApiResponse.class, null, null,
                new ResultCallback(handler, successCode, failCode), true);
    }

    /**
     * 处理保存成功
     */
    private void onSaveSucceeded() {
        ToastUtil.showToast(R.string.signature_saved);
        // Asks AccountManager to refresh the user info, so screens that read it get the new
        // signature.
        AccountManager.getInstance().refreshUserInfo(true);
        finish();
    }

    private void initView() {
        findViewById(R.id.web_back).setOnClickListener(this);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(R.string.signature_title);

        signatureInput = findViewById(R.id.signature_input);
        countView = findViewById(R.id.signature_count);
        limitWarningView = findViewById(R.id.signature_limit_warning);

        findViewById(R.id.signature_save).setOnClickListener(this);
        signatureInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is the current length over 20; for example, 7 characters shows
                // "7/20".
                countView.setText(s.length() + "/20");
                // The warning shows only at exactly 20 characters. INVISIBLE keeps its space, so
                // the layout does not shift as it toggles.
                if (s.length() == 20) {
                    limitWarningView.setVisibility(View.VISIBLE);
                } else {
                    limitWarningView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(200)) {
            return;
        }
        switch (v.getId()) {
            case R.id.signature_save:
                String content = signatureInput.getText().toString();
                // Without a network nothing is sent and the typed text stays in the input.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast(R.string.network_unavailable);
                    return;
                }
                // UpdateSignatureHandler routes 19321 to onSaveSucceeded and 19322 to the failure
                // toast.
                requestSave(UrlBuilder.getUpdateSignatureUrl(content), 19321, 19322);
                break;
            case R.id.web_back:
                finish();
                break;
            default:
        }
    }

    static class UpdateSignatureHandler extends Handler {
        private WeakReference<UpdateSignatureActivity> activityRef;

        UpdateSignatureHandler(UpdateSignatureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateSignatureActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 19321:
                    activity.onSaveSucceeded();
                    break;
                case 19322:
                    // Failure only shows a toast, and the input stays filled so the user can save
                    // again.
                    ToastUtil.showToast(R.string.signature_save_failed);
                    break;
                default:
                    break;
            }
        }
    }
}
