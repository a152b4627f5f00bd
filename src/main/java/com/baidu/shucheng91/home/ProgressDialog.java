/*
 * A dialog with no title that cannot be cancelled, holding a 0–100 progress bar, a message and one
 * button wired to the constructor's listener. Its views are looked up in onCreate, so
 * updateProgress, getProgress and setButtonEnabled need the dialog to be created first, for
 * example by show().
 */
package com.baidu.shucheng91.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;

public class ProgressDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView messageText;
	private Button actionButton;
	private View.OnClickListener clickListener;

	public ProgressDialog(Context context, View.OnClickListener clickListener) {
		super(context);
		this.clickListener = clickListener;
	}

	/**
	 * Writes the value into the formatted message and onto the bar; for example, 40 sets the bar
	 * at 40 of 100.
	 */
	public void updateProgress(int progressValue) {
		messageText.setText(ApplicationInit.baseContext.getString(
				R.string.text_book_file_folder_progress_value, progressValue));
		progressBar.setProgress(progressValue);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_folder_progress);
		actionButton = (Button) findViewById(R.id.exception_dispose);
		actionButton.setOnClickListener(clickListener);
		progressBar = (ProgressBar) findViewById(R.id.exception_progress);
		progressBar.setMax(100);
		messageText = (TextView) findViewById(R.id.exception_text);
		setCancelable(false);
	}

	public int getProgress() {
		return progressBar.getProgress();
	}

	/**
	 * Changes only whether the button is clickable; its enabled state and look stay the same.
	 */
	public void setButtonEnabled(boolean enabled) {
		actionButton.setClickable(enabled);
	}

}
