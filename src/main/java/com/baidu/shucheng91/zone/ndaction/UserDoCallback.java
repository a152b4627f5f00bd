package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;

import com.baidu.netprotocol.NdActionData;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The book service's answer to a readuserdo request (auto-pay, vote, flower ...): its message is
 * shown, the action's listener (a style widget's) is told the new count and the action's new
 * state (FEDBACK_COUNT, FEDBACK_CANCEL), and a done action (state 10000) reloads the page (message 3101).
 */
class UserDoCallback implements PullCallback<NdActionData> {

    private final ReaduserdoNdAction type;
    private final NdDataConst.FrameUserDoType userDoType;
    private final NdActionHandler handler;

    UserDoCallback(ReaduserdoNdAction type, NdDataConst.FrameUserDoType userDoType, NdActionHandler handler) {
        this.type = type;
        this.userDoType = userDoType;
        this.handler = handler;
    }

    @Override
    public void onPulled(int id, NdActionData data, NetRequest.ResponseInfo info) {
        if (data == null) {
            return;
        }
        if (data.message != null) {
            ToastUtil.show(data.message);
        }
        if (type.userDoListener != null) {
            Bundle extras = new Bundle();
            extras.putString(ActionListener.FEDBACK_COUNT, String.valueOf(data.actionNewCount));
            extras.putBoolean(ActionListener.FEDBACK_CANCEL, data.isActionNewStatus);
            type.userDoListener.onActionInvoked(type, null, null, extras);
        }
        if (data.resultState == 10000 && handler != null) {
            handler.sendEmptyMessage(3101);
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
    }
}
