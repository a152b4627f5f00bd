/*
 * Shows a dialog that asks whether to stop the program download named by the intent's "id" extra,
 * and closes the screen when the dialog goes away.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.baidu.shucheng91.R;

/**
 * Opened from a program download's notification: asks whether to stop that download.
 */
public class DownloadAppDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, and that value is still passed to cancelDownload.
		final int id = getIntent().getIntExtra("id", 0);
		// The dismiss listener runs on cancel, on continue and on back, so the screen never
		// outlives its dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.app_download_cancel_ask)
				.setPositiveButton(R.string.app_download_cancel, (dialog, which) -> PushAppDownloadService.cancelDownload(id))
				.setNegativeButton(R.string.app_download_continue, null)
				.setOnDismissListener(dialog -> finish())
				.show();
	}
}
