package com.baidu.shucheng91.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.share.weiboapi.ShareInfoUtil;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class ShareSetActivity extends SlidingBackActivity {

    private TextView titleView;
    private TextView backView;
    private ImageView statusIcon;
    private TextView userNameView;
    private Button loginButton;
    private Oauth2AccessToken accessToken;

    /**
     * Created at field initialisation, so it runs on the thread that builds the activity. That
     * lets refreshUserName (what 0) and refreshLoggedIn (what 1) be called from any thread. The
     * views are null until initLoginState runs, hence the checks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (userNameView != null) {
                        userNameView.setText(ShareInfoUtil.getUserName(ShareSetActivity.this));
                        userNameView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (statusIcon != null) {
                        statusIcon.setImageResource(2131232842);
                    }
                    if (loginButton != null) {
                        loginButton.setText(getString(2131625825));
                    }
                    break;
            }
        }
    };

    /**
     * Also hides the waiting indicator when offline, so callers only need the return value.
     */
    private boolean checkDownloadAvailable() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(getString(2131624393));
            hideWaiting();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131428105);
        initView();
        initLoginState();
    }

    private void initView() {
        titleView = (TextView) findViewById(2131298834);
        titleView.setText(2131625515);
        backView = (TextView) findViewById(2131296962);
        backView.setBackgroundResource(2131231305);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareSetActivity.this.finish();
            }
        });
    }

    private void initLoginState() {
        if (accessToken == null) {
            // Keeps a token that is already held. Later code dereferences it, so readAccessToken
            // must not return null.
            accessToken = ShareInfoUtil.readAccessToken(this);
        }
        statusIcon = (ImageView) findViewById(2131299596);
        userNameView = (TextView) findViewById(2131299597);
        loginButton = (Button) findViewById(2131299595);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles. A valid session is dropped locally and the UI reset.
                // Otherwise authorization starts, and the waiting indicator stays up for the auth
                // result.
                showWaiting(true, 0);
                accessToken = ShareInfoUtil.readAccessToken(ShareSetActivity.this);
                if (accessToken.isSessionValid()) {
                    WeiboShareHelper.logout(ShareSetActivity.this, false);
                    accessToken = null;
                    statusIcon.setImageResource(2131232843);
                    userNameView.setText("");
                    userNameView.setVisibility(View.GONE);
                    loginButton.setText(getString(2131624155));
                    ToastUtil.showToast(getString(2131625829));
                    hideWaiting();
                } else {
                    if (checkDownloadAvailable()) {
                        WeiboShareHelper.authorizeForShare(ShareSetActivity.this, null);
                    }
                }
            }
        });

        if (accessToken.isSessionValid()) {
            statusIcon.setImageResource(2131232842);
            userNameView.setText(ShareInfoUtil.getUserName(this));
            userNameView.setVisibility(View.VISIBLE);
            loginButton.setText(getString(2131625825));
        } else {
            statusIcon.setImageResource(2131232843);
            userNameView.setText("");
            userNameView.setVisibility(View.GONE);
            loginButton.setText(getString(2131624155));
        }
    }

    public void refreshLoggedIn() {
        handler.sendEmptyMessage(1);
    }

    public void refreshUserName() {
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ssoHandler is static and null until an authorization starts. Forwarding the result lets
        // the SSO flow complete.
        SsoHandler sh = WeiboShareHelper.ssoHandler;
        if (sh != null) {
            sh.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts. super is not called, so closing depends only on
        // canClickBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.isEnable()) {
                this.finish();
            }
        }
        return false;
    }
}
