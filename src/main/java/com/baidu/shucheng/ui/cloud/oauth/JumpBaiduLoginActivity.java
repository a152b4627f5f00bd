package com.baidu.shucheng.ui.cloud.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.api.Baidu;
import com.baidu.api.BaiduDialog;

/**
 * Signs in to the cloud disk through Baidu's OAuth: the token it hands out is kept by
 * BaiduAuthManager and the screen ends with RESULT_OK (started for result with request code 100);
 * a cancelled sign-in ends with RESULT_CANCELED.
 */
public class JumpBaiduLoginActivity extends Activity {

    private static final String CLIENT_ID = "pandareader";

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, JumpBaiduLoginActivity.class), 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Baidu(CLIENT_ID, this).authorize(this, false, true, new BaiduDialog.BaiduDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                String token = values.getString("access_token");
                if (!TextUtils.isEmpty(token)) {
                    BaiduAuthManager.getInstance().setAccessToken(token);
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
