package com.baidu.shucheng.ui.account;

import android.content.DialogInterface;
import android.view.View;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;

/**
 * The unbind dialog's confirm button on the linked-accounts screen: unlinks the account at the
 * position (0 WeChat, 1 QQ, 2 Weibo); UnbindResultCallback handles the answer.
 */
class UnbindConfirmListener implements DialogInterface.OnClickListener {
    final BindingActivity activity;
    final int position;
    final View view;

    UnbindConfirmListener(BindingActivity activity, int position, View view) {
        this.activity = activity;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showWaiting(false, 0);
        activity.fragmentListener.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getUnbindOAuthUrl(position),
                ApiResponse.class, null, null, new UnbindResultCallback(this), true);
    }
}
