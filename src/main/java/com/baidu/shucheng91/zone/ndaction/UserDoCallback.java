package com.baidu.shucheng91.zone.ndaction;

import com.baidu.netprotocol.NdActionData;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The book service's answer to a readuserdo request (auto-pay ...): its message is shown, the
 * action's listener is told, and a done action (state 10000) reloads the page (message 3101).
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
            type.userDoListener.onUserDo(userDoType, data);
        }
        if (data.resultState == 10000 && handler != null) {
            handler.sendEmptyMessage(3101);
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
    }
}
