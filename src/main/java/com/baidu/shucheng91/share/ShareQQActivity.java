/*
 * Hosts a share to a QQ friend. It reads the "shareInfo" extra and starts the share through
 * ShareAuthHelper with toQzone false, then waits for QQ to return. A result with request 10103
 * goes to the Tencent SDK, whose listener sends a local success broadcast or shows an error or
 * cancel toast. Any result then closes the screen.
 */
package com.baidu.shucheng91.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.share.qq.ShareAuthHelper;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/** Shares to a QQ friend from a screen of its own and hears QQ's result (request 10103). */
public class ShareQQActivity extends BaseActivity {

    public static void start(Activity activity, ShareInfo info) {
        Intent intent = new Intent(activity, ShareQQActivity.class);
        intent.putExtra("shareInfo", info);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo info = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
        // Without the extra nothing is shared and the screen closes before any result can arrive.
        if (info == null) {
            finish();
            return;
        }
        ShareAuthHelper.getInstance(this).share(info, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes skip the SDK but still reach finish below, so this screen never
        // outlives its first result.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // Success goes out as ShareDialog2's local broadcast, so only receivers
                    // registered with LocalBroadcastManager in this process hear it.
                    LocalBroadcastManager.getInstance(ShareQQActivity.this)
                            .sendBroadcast(new Intent(ShareDialog2.SHARE_SUCC_ACTION));
                }

                @Override
                public void onError(UiError error) {
                    ToastUtil.showToast(R.string.share_error);
                }

                @Override
                public void onCancel() {
                    ToastUtil.showToast(R.string.share_canceled);
                }
            });
        }
        finish();
    }
}
