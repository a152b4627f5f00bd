/*
 * Has no layout of its own. It hands the "shareData" extra to WeiboShareHelper.authorizeAndShare,
 * then passes its activity results on to Weibo's sign-in handler.
 */
package com.baidu.shucheng91.share;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Shares the "shareData" extra to Weibo: WeiboShareHelper.authorizeAndShare signs in first when
 * needed (the sign-in result finishes this screen).
 */
public class ShareMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo shareData = (ShareInfo) getIntent().getSerializableExtra("shareData");
        if (shareData == null) {
            finish();
            return;
        }
        WeiboShareHelper.authorizeAndShare(this, shareData);
    }

    /**
     * Lets the share flow hide the base screen's waiting indicator on this screen.
     */
    public void hideLoading() {
        hideWaiting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is a static field shared with WeiboShareHelper. When it is null, the result
        // is not passed on and this screen stays open.
        SsoHandler ssoHandler = WeiboShareHelper.ssoHandler;
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
