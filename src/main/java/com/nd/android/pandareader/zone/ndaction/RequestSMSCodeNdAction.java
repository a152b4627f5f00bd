/*
 * Requests an SMS verification code for a carrier recharge when the web page asks for one. execute
 * records the WebView and hands off to executeAction. When the "rechargepandacoin_pid" parameter
 * is "2", executeAction builds a RechargeRequest from the unicom user and pay codes and sends it
 * as "smscode", passing this object as the RequestDelegate. The outcome comes back through
 * requestFailed or requestFinished, and each of them shows a toast.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.zone.ndaction.ActionType;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;

import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareader.zone.recharge.RechargeRequest;
import com.nd.android.pandareader.zone.unicom.RechargeSender;
import com.zte.woreader.net.RequestDelegate;
import com.zte.woreader.third.response.FeeSMSCodeResponse;

public class RequestSMSCodeNdAction extends ActionType implements RequestDelegate {

	private WebView webView;
	private NdAction params;

	@Override
	protected final int execute(WebView webView, NdAction params,
			NdActionHandler actionHandler) {
		super.execute(webView, params, actionHandler);
		this.webView = webView;
		return executeAction(params, actionHandler, false);
	}

	@Override
	protected final int executeAction(NdAction params,
			NdActionHandler actionHandler, boolean recheck) {
		super.executeAction(params, actionHandler, recheck);
		this.params = params;
		// Calling equals on the literal keeps a missing parameter from throwing. Any other pid
		// value sends nothing, yet the method still returns 0.
		if (this.params != null && "2".equals(this.params.getParam("rechargepandacoin_pid"))) {
			RechargeRequest request = new RechargeRequest();
			request.userCode = params.getParam("unicom_user_code");
			request.payCode = params.getParam("unicom_pay_code");
			request.type = 2;
			request.source = 1;
			request.orderType = "order";
			RechargeSender sender = new RechargeSender();
			sender.send("smscode", request, this);
		}
		return 0;
	}

	@Override
	public final String getActionName() {
		return "requestsmscode";
	}

	@Override
	public void requestFailed(String message) {
		ToastUtil.show(message);
	}

	@Override
	public void requestFinished(Object result) {
		// A result of any other type shows no toast.
		if (result != null && result instanceof FeeSMSCodeResponse) {
			FeeSMSCodeResponse response = (FeeSMSCodeResponse) result;
			ToastUtil.show(response.getMessage());
		}
	}

}
