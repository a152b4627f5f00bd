/*
 * Handles the server reply to an unbind confirmed through UnbindDialogListener. On code 0 it
 * clears the provider flag in the activity's oAuthList, creating an empty list if none exists;
 * types 0, 1 and 2 select WeChat, QQ and Weibo. It then repaints the listener's row as unbound and
 * toasts success. Other codes go to showErrorByCode, with -1 for a null reply. Transport errors
 * show a generic failure toast.
 */
package com.baidu.shucheng.ui.account;

import com.baidu.netprotocol.ClientOAuthBean;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.net.model.ApiResponse;

class OAuthUnbindCallback implements PullCallback<ApiResponse> {
    final UnbindDialogListener listener;

    OAuthUnbindCallback(UnbindDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPulled(int reqType, ApiResponse data, NetRequest.ResponseInfo responseInfo) {
        listener.activity.hideWaiting();
        if (data != null && data.getCode() == 0) {
            if (listener.activity.oAuthList == null) {
                listener.activity.oAuthList = new ClientOAuthBean.OAuthList();
            }
            if (listener.type == 0) {
                listener.activity.oAuthList.setWeixin(0);
            } else if (listener.type == 1) {
                listener.activity.oAuthList.setQq(0);
            } else if (listener.type == 2) {
                listener.activity.oAuthList.setWeibo(0);
            }
            listener.activity.updateOAuthView(listener.view, 0);
            ToastUtil.show(listener.activity.getString(R.string.account_unbind_success));
        } else {
            listener.activity.showErrorByCode(data == null ? -1 : data.getCode());
        }
    }

    @Override
    public void onError(int requestType, int errCode, NetRequest.ResponseInfo responseInfo) {
        listener.activity.hideWaiting();
        ToastUtil.show(listener.activity.getString(R.string.change_nickname_failed));
    }
}
