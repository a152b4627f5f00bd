/*
 * Binds a phone number to the signed-in account in two server calls. requestSmsCode asks for a
 * code to be texted to the typed number, and submitBinding then sends the number and code
 * together. The input fields, netRequest, the addDevice flag and the waiting dialog come from
 * BindFragment, and newInstance stores the "url" and "add_device" arguments that are read back
 * later. On success the fragment either hands over to onSubmit when addDevice is set, or clears
 * the session, finishes the host, sends local refresh broadcasts and may open a gift dialog.
 * setupViews refills the phone number when shared preferences record a code sent within the last
 * 240 seconds.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.personal.GiftAssetsDialog;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import org.json.JSONObject;

public class BindPhoneFragment extends BindFragment implements View.OnClickListener {

    /**
     * Copies the "add_device" argument into the inherited addDevice field, which decides the
     * branch taken after a successful binding. With no arguments the field keeps its current
     * value. It runs from onViewCreated.
     */
    private void loadAddDeviceArg() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            addDevice = bundle.getBoolean("add_device");
        }
    }

    /**
     * Asks any listener for "action.baidu.wx.refresh.by.url" to reload the url given in the
     * arguments, with key_reload set to true. Nothing is sent when there are no arguments or the
     * url is null or empty. The broadcast goes through the application context, so it still works
     * after the host activity has been finished.
     */
    private void sendUrlRefreshBroadcast() {
        Bundle bundle = getArguments();
        if (bundle == null || TextUtils.isEmpty(bundle.getString("url"))) {
            return;
        }
        Intent intent = new Intent("action.baidu.wx.refresh.by.url");
        intent.putExtra("url", bundle.getString("url"));
        intent.putExtra("key_reload", true);
        LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
    }

    @Override
    protected void requestSmsCode() {
        // Sends the phone text exactly as typed, without trimming. This call does not show the
        // waiting dialog, so none of its outcomes has to hide it.
        netRequest.request(NetRequest.RequestType.ACT, 7001,
                UrlBuilder.sendBindCodeUrl(phoneInput.getText().toString()),
                ApiResponse.class,
                null,
                null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        // Code 0 means the code was sent and ends here. Code 30012 also wipes the
                        // stored session before the error toast below is shown.
                        if (apiResponse != null) {
                            int code = apiResponse.getCode();
                            if (code == 0) {
                                ToastUtil.showSuccess(R.string.sms_code_send_success);
                                return;
                            }
                            if (code == 30012) {
                                BindFragment.clearSession(ApplicationInit.baseContext);
                            }
                        }
                        // Uses the server's message when there is one, and falls back to
                        // upload_failture when the response is null or its message is empty.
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
    protected void submitBinding() {
        // The dialog is hidden on every outcome except the addDevice success branch, which leaves
        // it showing and hands control to onSubmit.
        showWaitingDialog(false, 0);
        netRequest.request(
                NetRequest.RequestType.ACT,
                7001,
                UrlBuilder.bindPhoneUrl(phoneInput.getText().toString(), codeInput.getText().toString()),
                ApiResponse.class,
                null,
                null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        // A null response is given code -1, so none of the specific code branches
                        // match and only the generic bind_failture toast appears.
                        int code;
                        if (apiResponse != null) {
                            code = apiResponse.getCode();
                            if (code == 0) {
                                Utils.hideSoftInput(getActivity());
                                // With addDevice set, binding is only one step, and the inherited
                                // onSubmit continues the flow. Nothing after this point runs in
                                // that case.
                                if (addDevice) {
                                    BindPhoneFragment.this.onSubmit();
                                    return;
                                } else {
                                    hideWaiting();
                                    // Clears the stored session, then shows the server message or
                                    // bind_success when the message is empty.
                                    BindFragment.clearSession(ApplicationInit.baseContext);
                                    String msg = apiResponse.getMessage();
                                    ToastUtil.showSuccess(TextUtils.isEmpty(msg) ? ApplicationInit.baseContext.getString(R.string.bind_success) : msg);
                                    // finish() does not destroy the activity at once, so
                                    // getActivity() below still returns it for the gift dialog. A
                                    // page left before the reply has none; the broadcasts still go.
                                    if (isAdded()) {
                                        requireHostActivity().finish();
                                    }

                                    // Both broadcasts go out whether or not the host was still
                                    // attached.
                                    sendUrlRefreshBroadcast();
                                    LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(new Intent("action_binded_phone"));
                                    try {
                                        // Any exception from parsing the data, including missing
                                        // data, is caught and only printed, so the binding still
                                        // counts as successful. A "metadata_toast" object, if
                                        // present, is passed on as its JSON text.
                                        JSONObject json = new JSONObject(apiResponse.getData());
                                        JSONObject metadata = json.optJSONObject("metadata_toast");
                                        if (metadata != null) {
                                            GiftAssetsDialog.start(getActivity(), metadata.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                        } else {
                            code = -1;
                        }
                        // From here on the binding failed. Code 30404 puts the user back in the
                        // code field with its text selected and the keyboard up, ready for a
                        // retyped code.
                        hideWaiting();
                        if (code == 30404) {
                            codeInput.selectAll();
                            codeInput.requestFocus();
                            Utils.showSoftInput(codeInput);
                        }
                        // The phone number already belongs to another account
                        if (code == 30007) {
                            // Hands the typed number and the server data to SwitchAccountActivity
                            // and closes this screen. No error toast is shown on this path.
                            SwitchAccountActivity.start(getContext(), phoneInput.getText().toString(), apiResponse.getData());
                            requireHostActivity().finish();
                            return;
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
                        // Transport failures always show bind_failture, whatever the error code.
                        hideWaiting();
                        ToastUtil.showError(R.string.bind_failture);
                    }
                },
                true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 100 with RESULT_OK is handled like a completed binding: the
        // url refresh broadcast, "action_binded_phone", and then the host is finished.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            sendUrlRefreshBroadcast();
            Activity activity = requireHostActivity();
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_binded_phone"));
            activity.finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is read after the base class has built the view, so it is set before the user
        // can submit.
        loadAddDeviceArg();
    }

    @Override
    protected String getBindType() {
        // Also selects the preference key for the last code-send time (KEY_TIME_PREFIX +
        // "binding") that setupViews reads.
        return "binding";
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        titleView.setText(R.string.bind_phone);
        submitButton.setText(R.string.register);
        // Reuse the last phone number if a code was sent for it within the last four minutes
        boolean autoFillPhone = true;
        long phoneSendTime = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_TIME_PREFIX + getBindType(), 0);
        // Example: a send time of 1,000,000 ms keeps autofill on until elapsedRealtime reaches
        // 1,240,000. When no time is stored, the default 0 keeps autofill on only during the first
        // 240 s after boot.
        if (phoneSendTime + 240000L - SystemClock.elapsedRealtime() <= 0) {
            autoFillPhone = false;
        }
        if (autoFillPhone) {
            // A saved number is placed with the cursor at its end, and focus jumps to the code
            // field. Otherwise the phone field gets focus.
            String phone = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PHONE, null);
            if (!TextUtils.isEmpty(phone)) {
                phoneInput.setText(phone);
                phoneInput.setSelection(phone.length());
                focusAndShowKeyboard(codeInput);
            } else {
                focusAndShowKeyboard(phoneInput);
            }
        } else {
            focusAndShowKeyboard(phoneInput);
        }
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.please_confirm_phone);
    }

    /**
     * Waits 200 ms on netRequest's handler before focusing and raising the keyboard. Any
     * exception, for example from a view that is no longer usable, is logged rather than thrown.
     */
    private void focusAndShowKeyboard(final EditText editText) {
        netRequest.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    editText.requestFocus();
                    Utils.showSoftInput(editText);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }, 200);
    }

    /**
     * The url may be null. sendUrlRefreshBroadcast then skips the refresh, while the
     * "action_binded_phone" broadcast is still sent.
     */
    public static BindPhoneFragment newInstance(String url, boolean addDevice) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("add_device", addDevice);
        BindPhoneFragment fragment = new BindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
