/*
 * Logs in with a phone number and an SMS code typed by the user. onSubmit passes both texts to the
 * inherited submitLogin, and each field gets a clear button.
 */
package com.baidu.shucheng.ui.account;

import android.view.View;
import android.widget.EditText;
import com.baidu.shucheng91.R;

public class SmsLoginFragment extends BaseAccountFragment {
    
    private EditText phoneInput;
    private EditText codeInput;

    private void checkAgreementAndSubmit() {
        // Both values are sent untrimmed and unchecked; any validation is left to submitLogin.
        submitLogin(phoneInput.getText().toString(), codeInput.getText().toString());
    }

    @Override
    public void initContentViews(View view) {
        bindClearButton(phoneInput, view.findViewById(R.id.clear_account_icon));
        bindClearButton(codeInput, view.findViewById(R.id.clear_code_icon));
    }

    @Override
    public void initExtraViews(View view) {
        phoneInput = (EditText) view.findViewById(R.id.account_input);
        codeInput = (EditText) view.findViewById(R.id.sms_code_input);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_sms_layout;
    }

    @Override
    protected void onSubmit() {
        checkAgreementAndSubmit();
    }

    @Override
    protected void onHelpClicked() {
        // The help action only switches the shared login screen to "smslogin".
        switchLoginType("smslogin");
    }
}
