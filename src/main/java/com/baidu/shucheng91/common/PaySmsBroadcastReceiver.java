/*
 * Reacts to the result of an outgoing payment SMS. A success code is forwarded as an action event,
 * and any other result code shows a send-failure toast.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nd.android.pandareader.R;

/**
 * 支付短信发送结果接收广播
 */
public class PaySmsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
			case Activity.RESULT_OK: {
				// The action is dispatched with no payload, so listeners learn only that sending
				// succeeded.
				ActionDispatcher.getInstance().dispatch("com.baidu.shucheng91.actionSmsSend", null);
				break;
			}
			default:
				// 默认按照失败提醒.
				Toast.makeText(context, R.string.sms_sendfail, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
