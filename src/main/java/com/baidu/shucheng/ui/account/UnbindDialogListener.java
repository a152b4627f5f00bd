package com.baidu.shucheng.ui.account;

import android.content.DialogInterface;
import android.widget.TextView;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;

/**
 * The unbind dialog's confirm button on the profile screen: unlinks the provider (0 WeChat, 1 QQ,
 * 2 Weibo) of the row; OAuthUnbindCallback handles the answer.
 */
class UnbindDialogListener implements DialogInterface.OnClickListener {
    final MyInfoActivity activity;
    final int type;
    final TextView view;

    UnbindDialogListener(MyInfoActivity activity, int type, TextView view) {
        this.activity = activity;
        this.type = type;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showWaiting(false, 0);
        activity.requestManager.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getUnbindOAuthUrl(type),
                ApiResponse.class, null, null, new OAuthUnbindCallback(this), true);
    }
}
