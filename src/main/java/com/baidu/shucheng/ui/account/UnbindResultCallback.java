/*
 * Handles the server's reply to an unbind started from UnbindConfirmListener. On code 0 it clears
 * that platform's indicator, resets the button to its unbound look through updateBindState and
 * shows a success toast. Any other reply goes to the activity's showErrorMessage.
 */
package com.baidu.shucheng.ui.account;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import com.baidu.shucheng.net.model.ApiResponse;

class UnbindResultCallback implements PullCallback<ApiResponse> {
    final UnbindConfirmListener listener;

    UnbindResultCallback(UnbindConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
        listener.activity.hideWaiting();
        // Stays -1 when the response is null, which showErrorMessage maps to its default text.
        int errorCode = -1;
        if (data != null) {
            final int code = data.getCode();
            if (code == 0) {
                // Positions 0, 1 and 2 are WeChat, QQ and Weibo, as in confirmUnbind. Each id is
                // the text view that applyOAuthInfo passes for the same button.
                int selectId = 0;
                if (listener.position == 0) {
                    listener.activity.weixinSelected.setSelected(false);
                    selectId = 2131296414;
                } else if (listener.position == 1) {
                    listener.activity.qqSelected.setSelected(false);
                    selectId = 2131296412;
                } else if (listener.position == 2) {
                    listener.activity.weiboSelected.setSelected(false);
                    selectId = 2131296413;
                }
                listener.activity.updateBindState(listener.view, false, selectId);
                ToastUtil.showToast(listener.activity.getString(2131624262));
                return;
            }
            errorCode = code;
        }
        listener.activity.showErrorMessage(errorCode);
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
        listener.activity.hideWaiting();
        // A transport error shows the same text as showErrorMessage's default case.
        ToastUtil.showToast(listener.activity.getString(2131625827));
    }
}
