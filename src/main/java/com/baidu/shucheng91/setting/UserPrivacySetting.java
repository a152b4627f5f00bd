/*
 * Shows the signed-in user's nickname and phone number, as AccountManager holds them, on a screen
 * of its own whose back button closes it.
 */
package com.baidu.shucheng91.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;

/**
 * The personal information the app keeps about the signed-in user (from the profile last read from
 * the server).
 */
public class UserPrivacySetting extends SlidingBackActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserPrivacySetting.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no user info both text views keep what the layout gives them, and the screen still
        // opens normally.
        UserInfoBean user = AccountManager.getInstance().getUserInfo();
        // Both fields come from the same bean, so they always show the same account.
        if (user != null) {
            ((TextView) findViewById(R.id.user_privacy_name)).setText(user.getNickName());
            ((TextView) findViewById(R.id.user_privacy_phone)).setText(user.getUserPhone());
        }
    }
}
