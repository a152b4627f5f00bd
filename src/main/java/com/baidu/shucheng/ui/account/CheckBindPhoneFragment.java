/*
 * Shows the phone number already bound to the account in a read-only field and lets the user
 * confirm ownership with an SMS code before rebinding. newInstance stores the number and an
 * optional url as arguments. onViewCreated copies the number into the disabled field.
 * requestVerifyCode and submitBinding override base-class hooks; each sends a request through
 * requestHelper and reports the outcome with toasts. A successful check opens BindPhoneActivity
 * with the stored url and finishes the current activity, and a service-phone entry opens a dialog
 * that dials the support number.
 */
package com.baidu.shucheng.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover.ActionType;
import com.baidu.shucheng91.common.image.NetRequest.ResponseInfo;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * 类描述:查询绑定页面
 * 
 * @see BaseBindFragment
 */
public class CheckBindPhoneFragment extends BaseBindFragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class runs first; showBoundPhoneNumber then writes into titleView and
        // phoneEdit, which are base-class fields.
        super.onViewCreated(view, savedInstanceState);
        showBoundPhoneNumber();
    }
    
    /**
     * 初始化view
     * @param rootView 视图根布局
     */
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // The field only displays the bound number, so the user cannot edit it on this screen.
        phoneEdit.setEnabled(false);
        contactUsView.setVisibility(View.VISIBLE);
        // This screen shows the service telephone entry and sends its clicks to this fragment's
        // onClick.
        View serviceTelephoneView = rootView.findViewById(R.id.serivce_telephone_number);
        serviceTelephoneView.setVisibility(View.VISIBLE);
        serviceTelephoneView.setOnClickListener(this);
    }
    
    /**
     * 显示绑定的手机号码
     */
    private void showBoundPhoneNumber() {
        titleView.setText(R.string.already_binded_phone_number);
        Bundle args = getArguments();
        // With no arguments or an empty number, the field keeps its initial content and only the
        // title changes.
        if (args != null) {
            // The key matches the one written by newInstance.
            String phoneNumber = args.getString("key_phone_number");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneEdit.setText(phoneNumber);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.serivce_telephone_number:
            // The call path runs only when UrlUtil.isFastClick returns true for this view id with
            // a 500 ms window; the keyboard is hidden before the dialog opens.
            if (UrlUtil.isFastClick(id, 500)) {
                UrlUtil.hideKeyboard(getActivity());
                callServiceTelephone();
            }
            break;
        default:
            // Every other id goes to the base class's click handling.
            super.onClick(v);
            break;
        }
    }
    
    @Override
    protected String getBindType() {
        // This string identifies the flow as a rebind rather than a first binding.
        return "rebind";
    }
    
    @Override
    protected void requestVerifyCode() {
        String url = LoginUrlBuilder.getRebindCodeUrl();
        // Uses the same action type and 7001 value as submitBinding, parses the reply into
        // LoginResponse, and shows no waiting indicator.
        requestHelper.request(ActionType.ACT, 7001, url, LoginResponse.class, null,
                null, new ActionCallback<LoginResponse>() {
                    @Override
                    public void onPulled(int type, LoginResponse data, ResponseInfo info) {
                        handleResponse(type, data, info);
                    }
                    
                    public void handleResponse(int type, LoginResponse data, ResponseInfo info) {
                        // Only code 0 counts as success; a null reply or any other code falls
                        // through to the error toast.
                        if (data != null) {
                            int code = data.getCode();
                            if (code == 0) {
                                ToastUtil.show(R.string.verify_code_sended);
                                return;
                            }
                        }
                        // The server's message is preferred; a null reply or an empty message
                        // falls back to get_verify_code_failed.
                        String errMsg = data != null ? data.getMessage() : null;
                        ToastUtil.showError(TextUtils.isEmpty(errMsg) ? ApplicationInit.context
                                .getString(R.string.get_verify_code_failed) : errMsg);
                        
                    }
                    
                    @Override
                    public void onError(int type, int status, ResponseInfo info) {
                        // A transport failure always shows the fixed message, whatever the status.
                        ToastUtil.showError(R.string.get_verify_code_failed);
                    }
                }, true);
    }
    
    @Override
    protected void submitBinding() {
        // The indicator shown here is dismissed by hideHostWaiting in both the reply path and
        // onError.
        showWaitingIndicator(false, 0);
        // The code the user typed is placed into the verification url.
        String url = LoginUrlBuilder.getVerifyCodeUrl(verifyCodeEdit.getText().toString());
        requestHelper.request(ActionType.ACT, 7001, url, LoginResponse.class, null,
                null, new ActionCallback<LoginResponse>() {
                    @Override
                    public void onPulled(int type, LoginResponse data, ResponseInfo info) {
                        handleResponse(type, data, info);
                    }
                    
                    public void handleResponse(int type, LoginResponse data, ResponseInfo info) {
                        hideHostWaiting();
                        // A null reply becomes -1, which matches neither branch below, so the user
                        // sees the generic verify_failed toast.
                        int code = data != null ? data.getCode() : -1;
                        // Success requires code 0 and a non-empty data payload; code 0 with empty
                        // data is handled as a failure.
                        if ((data != null) && (code == 0) && !TextUtils.isEmpty(data.getData())) {
                            // When the host is invalid, navigation is skipped, but the method
                            // still returns without an error toast.
                            if (!isHostInvalid()) {
                                FragmentActivity activity = getActivity();
                                UrlUtil.hideKeyboard(activity);
                                // Forwards the "url" argument from newInstance, or null if there
                                // are no arguments; the same activity reference is then finished
                                // and passed to saveBindCheckTime.
                                BindPhoneActivity.start(activity, null, getArguments() == null ? null : getArguments().getString("url"),0);
                                activity.finish();
                                saveBindCheckTime(activity);
                            }
                            return;
                        } else if (code == 30404) {
                            verifyCodeEdit.selectAll();
                            verifyCodeEdit.requestFocus();
                            UrlUtil.showKeyboard(verifyCodeEdit);
                        }
                        String errMsg = data != null ? data.getMessage() : null;
                        // A server message goes through ToastUtil.show; otherwise verify_failed
                        // goes through showError.
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtil.show(errMsg);
                        } else {
                            ToastUtil.showError(R.string.verify_failed);
                        }
                        
                    }
                    
                    @Override
                    public void onError(int type, int status, ResponseInfo info) {
                        hideHostWaiting();
                        ToastUtil.showError(R.string.verify_failed);
                    }
                }, true);
    }

    private void callServiceTelephone() {
        // The same string resource is used as the dialog message and as the number dialled.
        final String telephone = getActivity().getResources().getString(R.string.service_telephone_number);
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getActivity());
        builder.setTitle(R.string.is_call_telephone).setMessage(R.string.service_telephone_number);
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any throwable from starting the ACTION_CALL intent, such as a SecurityException
                // without call permission, is logged and reported with call_failed.
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone));
                    startActivity(intent);
                } catch (Throwable e) {
                    Logger.e(e);
                    ToastUtil.show(R.string.call_failed);
                }
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Both values are stored even when null; showBoundPhoneNumber and submitBinding read them back
     * by these keys.
     */
    public static CheckBindPhoneFragment newInstance(String phoneNumber, String url) {
        Bundle args = new Bundle();
        args.putString("key_phone_number", phoneNumber);
        args.putString("url", url);


        CheckBindPhoneFragment resultView = new CheckBindPhoneFragment();
        resultView.setArguments(args);
        return resultView;
    }
}
