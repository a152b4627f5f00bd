/*
 * A short-lived activity that receives the Weibo SDK's share response and finishes at once.
 * onCreate and onNewIntent both hand the intent to the SDK, which calls back onResponse. On
 * success it notifies BaseWebViewActivity if the pending share asks to close automatically.
 * Otherwise it sends a local share-success broadcast after 500 ms.
 */
package com.baidu.shucheng91.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng.ui.common.BaseWebViewActivity;
import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.nd.android.pandareader.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class ShareResultActivity extends Activity implements IWeiboHandler.Response {// 接受微客户端博请求的类。

    /**
     * A static slot, so it outlives this activity. It is read but never cleared here.
     */
    public static ShareInfo pendingShare;

    private IWeiboShareAPI weiboApi;

    public static void setPendingShare(ShareInfo shareInfo) {
        pendingShare = shareInfo;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        weiboApi = WeiboShareSDK.createWeiboAPI(this,
                AppConfig.getInstance().weiboAppKey);
        weiboApi.registerApp();
        weiboApi.handleWeiboResponse(getIntent(), this);
        // Finishes right after handling, so the activity never stays on screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        weiboApi = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.handleWeiboResponse(intent, this);
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Error codes other than OK, cancel and fail do nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                if (null != pendingShare && pendingShare.isAutoClose()) {
                    BaseWebViewActivity.notifyShareResult(this, pendingShare);
                } else {
                    // Posted to a new Handler, so the broadcast still goes out after this activity
                    // has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(ShareResultActivity.this).sendBroadcast(new Intent(ShareDialog2.SHARE_SUCC_ACTION));
                        }
                    }, 500L);
                }
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastUtil.showToast(R.string.share_cancelled);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastUtil.showToast(R.string.share_failed);
                break;
        }
    }
}
