/*
 * Replaces the account's bound phone in two steps. The current number, from the arguments, is
 * shown in a disabled field, the code request carries no number, and the submit sends only the
 * code. When the server accepts the code and returns non-empty data, the flow goes on to onSubmit
 * when addDevice is set, or otherwise opens BindPhoneActivity with the stored url so a new number
 * can be bound. The screen also offers copying a contact string to the clipboard and calling a
 * support number after confirmation.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

public class RebindPhoneFragment extends BindFragment implements View.OnClickListener {

    @Override
    protected String getBindType() {
        // Also selects the send-time preference key used by the shared bind screen.
        return "rebind";
    }

    @Override
    protected String getPhoneNumber() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getString("key_phone_number");
        } else {
            return super.getPhoneNumber();
        }
    }

    @Override
    protected void requestSmsCode() {
        // Unlike the first-time binding, this request sends no number, and code 30012 gets no
        // special handling.
        netRequest.request(NetRequest.RequestType.ACT, 7001,
                UrlBuilder.sendRebindCodeUrl(),
                ApiResponse.class,
                null,
                null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        if (apiResponse != null && apiResponse.getCode() == 0) {
                            ToastUtil.showSuccess(R.string.sms_code_send_success);
                            return;
                        }
                        ToastUtil.showError(
                                apiResponse != null ?
                                        TextUtils.isEmpty(apiResponse.getMessage()) ?
                                                ApplicationInit.baseContext.getString(R.string.upload_failture) :
                                                apiResponse.getMessage() :
                                        ApplicationInit.baseContext.getString(R.string.upload_failture));
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        ToastUtil.showError(R.string.upload_failture);
                    }
                },
                true);
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);

        // Shows the contact-copy and call rows and locks the phone field, so only the number
        // passed in is used.
        View qqView = view.findViewById(R.id.qq_copy_layout);
        qqView.setVisibility(View.VISIBLE);
        qqView.setOnClickListener(this);

        phoneInput.setEnabled(false);

        tipView.setVisibility(View.VISIBLE);
        View callView = view.findViewById(R.id.rebinding_call_layout);
        callView.setVisibility(View.VISIBLE);
        callView.setOnClickListener(this);
    }

    @Override
    protected void submitBinding() {
        showWaitingDialog(false, 0);
        netRequest.request(NetRequest.RequestType.ACT, 7001,
                UrlBuilder.rebindPhoneUrl(codeInput.getText().toString()),
                ApiResponse.class,
                null,
                null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        int code;
                        if (apiResponse != null) {
                            code = apiResponse.getCode();
                            // Success also needs non-empty data. Code 0 with empty data falls
                            // through to the failure toast.
                            if (code == 0 && !TextUtils.isEmpty(apiResponse.getData())) {
                                // Once detached or removed there is no activity to hide the
                                // keyboard on or to finish, so the reply is dropped.
                                if (isAdded()) {
                                    Activity activity = getActivity();
                                    Utils.hideSoftInput(activity);
                                    if (addDevice) {
                                        RebindPhoneFragment.this.onSubmit();
                                        return;
                                    } else {
                                        hideWaiting();
                                        // Passes the url argument on to the next screen, then
                                        // finishes this host and calls finishBinding with the same
                                        // activity.
                                        BindPhoneActivity.launch(activity, null, getArguments() == null ? null : getArguments().getString("url"), 0);
                                        activity.finish();
                                        BindFragment.finishBinding(activity);
                                    }
                                }
                                return;
                            }
                        } else {
                            // Gives a null response a code that no branch below matches.
                            code = -1;
                        }
                        hideWaiting();
                        // A reply of 30404 reselects the code field for retyping.
                        if (code == 30404) {
                            codeInput.selectAll();
                            codeInput.requestFocus();
                            Utils.showSoftInput(codeInput);
                        }
                        String msg = apiResponse != null ? apiResponse.getMessage() : null;
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showError(msg);
                        } else {
                            ToastUtil.showError(R.string.bind_failture);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        hideWaiting();
                        // Transport failures always show bind_failture.
                        ToastUtil.showError(R.string.bind_failture);
                    }
                },
                true);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.qq_copy_layout) {
            try {
                // Uses the inherited activity field for the clipboard service. Any exception is
                // logged and no toast is shown.
                ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (manager != null) {
                    ClipData data = ClipData.newPlainText("contact_qq", "100000001");
                    manager.setPrimaryClip(data);
                    ToastUtil.showSuccess(R.string.copy_qq_success);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else if (id == R.id.rebinding_call_layout) {
            // Ignore repeated taps within 500 ms
            if (Utils.checkClickInterval(v.getId(), 500)) {
                // The keyboard is hidden before the confirmation dialog opens.
                Utils.hideSoftInput(getActivity());
                showCallDialog();
            }
        } else {
            super.onClick(v);
        }
    }

    private void showCallDialog() {
        // The same resource string is used both as the dialog message and as the number that is
        // dialled.
        final String phone = getActivity().getResources().getString(R.string.call_phone);
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getActivity());
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.call_phone);
        builder.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    // ACTION_CALL needs the CALL_PHONE permission. A missing permission or a
                    // missing dialer is caught and shows no_phone_support.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Throwable th) {
                    Logger.logError(th);
                    ToastUtil.showSuccess(R.string.no_phone_support);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has built the views that fillPhoneFromArgs writes to.
        fillPhoneFromArgs();
    }
    /**
     * Sets the title and addDevice, and shows the argument number formatted for display, while
     * getPhoneNumber keeps returning the raw argument.
     */
    private void fillPhoneFromArgs() {
        titleView.setText(R.string.change_bind);
        Bundle bundle = getArguments();
        if (bundle != null) {
            addDevice = bundle.getBoolean("add_device");
            String phone = bundle.getString("key_phone_number");
            if (!TextUtils.isEmpty(phone)) {
                phoneInput.setText(Utils.formatPhoneNumber(phone));
            }
        }
    }

    /**
     * All three values are read back from the arguments: the phone for display and getPhoneNumber,
     * the url for BindPhoneActivity, and add_device for the branch taken after success.
     */
    public static RebindPhoneFragment newInstance(String phone, String url, boolean addDevice) {
        Bundle args = new Bundle();
        args.putString("key_phone_number", phone);
        args.putString("url", url);
        args.putBoolean("add_device", addDevice);
        RebindPhoneFragment fragment = new RebindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
