/*
 * Starts an app download from a URL passed in the launching intent and closes at once without
 * showing any content. The URL is read from the "url" extra and trimmed, then parsed into an
 * action; only a parsed action goes to the downloader before finish().
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.download.AppDownloader;
import com.baidu.shucheng91.zone.ndaction.NdAction;

public class PushAppDialogActivity extends Activity {
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readUrlFromIntent();
		NdAction action = NdAction.parse(url);
		if (action != null) {
			AppDownloader.download(this, action, false, true);
		}
		// Runs whether or not an action was parsed, so the activity never stays open.
		finish();
	}
	private void readUrlFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			if (url != null) {
				url = url.trim();
			}
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
}
