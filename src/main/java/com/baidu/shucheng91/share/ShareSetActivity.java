/*
 * A settings screen for binding or unbinding a Weibo account used for sharing. On create it reads
 * the saved access token and shows the on or off icon, user name and button text. The button logs
 * out when the saved session is valid. Otherwise it starts authorization through WeiboShareHelper.
 * Authorization results come back through onActivityResult, which forwards them to the helper's
 * static SSO handler. refreshLoggedIn and refreshUserName post to a handler, which then updates
 * the views.
 */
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
import com.nd.android.pandareader.R;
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
     * Message 0 fills in the saved user name. Message 1 switches the icon and button to the
     * logged-in state. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The null checks cover messages that arrive before initLoginState has looked
                    // up the views.
                    if (userNameView != null) {
                        userNameView.setText(ShareInfoUtil.getUserName(ShareSetActivity.this));
                        userNameView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.weibo_status_on);
                    }
                    if (loginButton != null) {
                        loginButton.setText(getString(R.string.weibo_logout));
                    }
                    break;
            }
        }
    };

    /**
     * Also hides the waiting indicator that the login button shows before it calls this check.
     */
    private boolean checkDownloadAvailable() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(getString(R.string.network_unavailable));
            hideWaiting();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_set);
        initView();
        // Runs after setContentView because it looks up the status views in that layout.
        initLoginState();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.share_set_title_text);
        titleView.setText(R.string.share_set_title);
        backView = (TextView) findViewById(R.id.share_set_back);
        backView.setBackgroundResource(R.drawable.share_set_back_bg);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareSetActivity.this.finish();
            }
        });
    }

    private void initLoginState() {
        // Reads the saved token only when none is held yet.
        if (accessToken == null) {
            accessToken = ShareInfoUtil.readAccessToken(this);
        }
        statusIcon = (ImageView) findViewById(R.id.weibo_status_icon);
        userNameView = (TextView) findViewById(R.id.weibo_user_name);
        loginButton = (Button) findViewById(R.id.weibo_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The logout branch hides the indicator itself. When offline,
                // checkDownloadAvailable hides it. When authorization starts, the indicator stays
                // up.
                showWaiting(true, 0);
                // Re-read on every tap rather than reusing the token read at start.
                accessToken = ShareInfoUtil.readAccessToken(ShareSetActivity.this);
                if (accessToken.isSessionValid()) {
                    WeiboShareHelper.logout(ShareSetActivity.this, false);
                    // The token is cleared so this screen no longer treats the account as bound.
                    accessToken = null;
                    statusIcon.setImageResource(R.drawable.weibo_status_off);
                    userNameView.setText("");
                    userNameView.setVisibility(View.GONE);
                    loginButton.setText(getString(R.string.bind_word));
                    ToastUtil.showToast(getString(R.string.weibo_logged_out));
                    hideWaiting();
                } else {
                    if (checkDownloadAvailable()) {
                        // No share info is passed, so only authorization is requested here.
                        WeiboShareHelper.authorizeForShare(ShareSetActivity.this, null);
                    }
                }
            }
        });

        // The initial state mirrors the two branches of the button: logged in shows icon, name and
        // logout text, and logged out clears the name.
        if (accessToken.isSessionValid()) {
            statusIcon.setImageResource(R.drawable.weibo_status_on);
            userNameView.setText(ShareInfoUtil.getUserName(this));
            userNameView.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.weibo_logout));
        } else {
            statusIcon.setImageResource(R.drawable.weibo_status_off);
            userNameView.setText("");
            userNameView.setVisibility(View.GONE);
            loginButton.setText(getString(R.string.bind_word));
        }
    }

    /**
     * Safe to call while the handler runs message 1 later on the activity's thread.
     */
    public void refreshLoggedIn() {
        handler.sendEmptyMessage(1);
    }

    public void refreshUserName() {
        handler.sendEmptyMessage(0);
    }

    /**
     * SSO authorization returns its result to this activity. If the helper's static handler is
     * null, the result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SsoHandler sh = WeiboShareHelper.ssoHandler;
        if (sh != null) {
            sh.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts, and it finishes the screen only when isEnable() is
        // true. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.isEnable()) {
                this.finish();
            }
        }
        return false;
    }
}
