/*
 * Provides a detail base with mostly empty instance hooks, plus a static metaAction that turns a
 * url into navigation. Urls that parse to an NdAction of type "readbyte" open the reader class
 * DisplayUtil picks for that url. Every other url goes to DisplayUtil.openUrl.
 */
package com.baidu.shucheng91.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdAction;

public class MetaDetail {

	protected Activity activity;
	protected DataPullover mMetaDetailPullover;
	protected DrawablePullover mDrawablePullover;

	/**
	 * Creates only the data pullover. mDrawablePullover is never assigned here, so finish cancels
	 * it only if a subclass set it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		mMetaDetailPullover = new DataPullover();
	}

	public void finish() {
		if (this.mDrawablePullover != null) {
			this.mDrawablePullover.cancel();
		}
	}

	public void setFlag(Object flag) {
	}

	public void destroy() {
	}

	public View getView() {
		return null;
	}
	
	public static void metaAction(Activity startActivity, String url, boolean newMode) {
		// A null activity or an empty url returns without navigating.
		if (startActivity == null || TextUtils.isEmpty(url)) {
			return;
		}
		NdAction ndAction = NdAction.parse(url);
		if (ndAction != null && "readbyte".equals(ndAction.getType())) {
			Intent intent = new Intent(startActivity, DisplayUtil.getReaderClass(url));
			// The reader receives the url taken from the parsed action, not the raw string passed
			// in.
			intent.putExtra("url", ndAction.getUrl());
			startActivity.startActivity(intent);
		} else {
			DisplayUtil.openUrl(startActivity, url, false);
		}
	}

}
