/*
 * Shows the name of the signed-in disk account and offers a sign-out that clears the stored
 * sign-in through BaiduAuthManager, then closes the screen.
 */
package com.baidu.shucheng.ui.cloud.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;

/** The disk's settings: the account signed in, and signing out of it (the disk screens then close). */
public class BaiduSettingActivity extends SlidingBackActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BaiduSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_setting);
        ((TextView) findViewById(R.id.baidu_setting_user)).setText(BaiduAuthManager.getInstance().getUserName());
        findViewById(R.id.header_left_btn).setOnClickListener(v -> finish());
        findViewById(R.id.baidu_setting_logout).setOnClickListener(v -> {
            // logout clears the whole preference file, so the token and the name both go, and
            // getAccessToken returns null afterwards.
            BaiduAuthManager.getInstance().logout();
            finish();
        });
    }
}
