/*
 * Password login form: it finds the account and password fields, gives each a clear button, and
 * passes both texts to the base class's submitPasswordLogin. Switching the login way asks the base
 * to show the "smslogin" option.
 */
package com.baidu.shucheng.ui.account;

import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.R;

public class FragmentAccountLogin extends BaseFragmentLogin {

    private EditText accountInput;
    private EditText passwordInput;

    @Override
    public void initAdditionalViews(View rootView) {
        // The fields stay null until this runs; initLoginViews and loginWithInput both depend on
        // them.
        accountInput = (EditText) rootView.findViewById(R.id.accout);
        passwordInput = (EditText) rootView.findViewById(R.id.password);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_login;
    }

    @Override
    public void initLoginViews(View rootView) {
        bindClearButton(accountInput, rootView.findViewById(R.id.clear_account));
        bindClearButton(passwordInput, rootView.findViewById(R.id.clear_password));
    }

    @Override
    protected void switchLoginWay() {
        updateLoginButton("smslogin");
    }

    @Override
    protected void login() {
        loginWithInput();
    }

    private void loginWithInput() {
        // Texts are passed untrimmed, and empty strings go through as they are.
        submitPasswordLogin(accountInput.getText().toString(), passwordInput.getText().toString());
    }

}
