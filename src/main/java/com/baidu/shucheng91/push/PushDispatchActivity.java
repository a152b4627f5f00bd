/*
 * Receives a push notification intent, routes the URL inside its payload, and finishes straight
 * away. A fresh launch and onNewIntent both go through handleIntent, which reads the
 * "push_custom_content" extra and hands it to dispatchPushContent.
 */
package com.baidu.shucheng91.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlHelper;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.NdActionManager;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.nd.android.pandareaderlib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送统一处理页面
 */
public class PushDispatchActivity extends BaseActivity {
	
	private NdActionManager ndActionManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.e("push:onCreate PushDispatchActivity");
		super.onCreate(savedInstanceState); 
		ndActionManager = new NdActionManager(this);
		handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		if(intent != null) {
			String msg = intent.getStringExtra("push_custom_content");
			dispatchPushContent(msg);
		}
		// finish runs even when the intent is null or holds nothing routable, so this screen never
		// stays open.
		finish();
	}
	public NdActionHandler getNdActionHandler() {
		// Returns null until onCreate has created the manager.
		return ndActionManager != null ? ndActionManager.getActionHandler() : null;
	}

	public void dispatchPushContent(String msg) {

		if (!TextUtils.isEmpty(msg)) {
			String url = null;
			JSONObject jsonObject = null;
			try {
				// The payload must be JSON with a non-null "aps_args" string. Malformed JSON is
				// logged and leaves url null, so nothing is started.
				jsonObject = new JSONObject(msg);
				if (!jsonObject.isNull("aps_args")) {
					url = jsonObject.getString("aps_args");
				}
			} catch (JSONException e) {
				LogUtil.e(e);
			}
			LogUtil.e("Push custom onclick url = " + url);
			if (!TextUtils.isEmpty(url)) {
				// "ndaction:readbyte" URLs also start with "ndaction:", so they must be tested
				// first. They open the activity class chosen by DisplayUtil, with the URL in the
				// "url" extra. Other "ndaction:" URLs go to the action dispatcher, and anything
				// else opens in the web view after UrlHelper.buildUrl.
				if (url.indexOf("ndaction:readbyte") == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					final Class cls = DisplayUtil.getActivityClass(url);
					Intent intent = new Intent(this, cls);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (url.indexOf("ndaction:") == 0) {
					NdActionHandler handler = getNdActionHandler();
					NdActionDispatcher.getInstance(this).dispatch(null, url, null, handler, true);
				} else {
					CommWebViewActivity.start(this, UrlHelper.buildUrl(url), null);
				}
			}
		}
	}
	
}
