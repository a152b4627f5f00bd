/*
 * Offers to switch to the account that already owns a phone number. The screen shows that number,
 * and the switch button saves the login the book service sent as a raw string in the data extra.
 * Both buttons close the screen.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;

/**
 * Shown when the phone number being bound (or signed in with one key) already belongs to another
 * account: offers to switch to that account, with the login the book service sent along.
 */
public class SwitchAccountActivity extends SlidingBackActivity implements View.OnClickListener {

    public static void start(Context context, String phone, String data) {
        Intent intent = new Intent(context, SwitchAccountActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("data", data);
        // A start from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        ((TextView) findViewById(R.id.switch_account_tip)).setText(
                getString(R.string.switch_account_tip, getIntent().getStringExtra("phone")));
        findViewById(R.id.switch_account).setOnClickListener(this);
        findViewById(R.id.switch_account_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_account) {
            // The raw data string is parsed here. A null result or an empty session id means there
            // is no usable login, so the screen stays open after the toast.
            UserLoginBean login = UserLoginBean.getIns(getIntent().getStringExtra("data"));
            if (login == null || TextUtils.isEmpty(login.getSessionId())) {
                ToastUtil.show(R.string.switch_account_failed);
                return;
            }
            AccountManager.saveLoginInfo(login);
        }
        // Reached by the cancel button and by a successful switch, which has already saved the
        // login.
        finish();
    }
}
