/*
 * Payment screen that also takes WeChat SDK callbacks. doPayAction looks up pay info keyed by
 * getPayType() and passes its PayType and PayId to doRequest, and excuteWeixinPay hands the
 * result's e field to a_2.a with this activity as event handler. onResp then turns the response
 * code into a local broadcast for listeners in the same process.
 */
package com.baidu.shucheng91.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvedor.android.app.i91PayChooseMoneyActivtiy;
import com.elvedor.android.channel.b.a_2;
import com.elvedor.android.protocol.f;
import com.elvedor.android.util.bc;
import com.elvedor.android.util.bf;
import com.elvedor.android.util.l;
import com.elvedor.android.util.m;
import com.elvedor.android.util.s;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends i91PayChooseMoneyActivtiy implements
		IWXAPIEventHandler {
	

	@Override
	protected String getTopTitle() {
		return "i91pay_weixin";
	}
	
	protected String getPayType() {
		return "\u5fae\u4fe1\u652f\u4ed8";
	}
	
	protected String getPayName() {
		return "weixin";
	}
	@Override
	protected void doPayAction() {
		// When no entry exists for this pay type, no request is made.
		s mPayInfo = m.a().b(getPayType()) ;
		if (mPayInfo != null) {
			doRequest(mPayInfo.PayType, mPayInfo.PayId);
		}
	}
	@Override
	protected void excuteWeixinPay(f mPayResult) {
		a_2.a(this,mPayResult.e, this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() returning the latest delivery when this
		// existing instance is launched again.
		setIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("com.baidu.shucheng91.wxapi.WXPayEntryActivity", "onReq, openid = " + req.b );
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("com.baidu.shucheng91.wxapi.WXPayEntryActivity", "onPayFinish, errCode = " + resp.a );
		
		// Responses whose a() is not 5 are only logged.
		if( resp.a() == 5  ) {
			switch( resp.a ) {
	   		// For code -2, a string resource goes to bc.a and the cancel action is broadcast. For
	   		// 0, resp.b goes to bf.a and success is broadcast. Any other code, such as -1, goes to
	   		// bf.b and broadcasts failure.
	   		case -2: 
				bc.a( l.a(getApplication(),"string", "i91pay_user_canceled") ) ;
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.baidu.shucheng.ACTION_WEIXIN_PAY_CANCEL"));
	   		break;
	   		case 0: 
	   			bf.a(resp.b,this ) ;
	   			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.baidu.shucheng.ACTION_WEIXIN_PAY_SUCCESS"));
	   		break;
	   	default:
	   		bf.b(resp.b,this ) ;
	   		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.baidu.shucheng.ACTION_WEIXIN_PAY_FAIL"));
	   	break ;
			}
		}
	}
}
