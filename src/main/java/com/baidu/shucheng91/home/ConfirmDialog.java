/*
 * A dialog with no title that cannot be cancelled; it shows the book transfer layout, and its
 * confirm and cancel views run the listeners passed to the constructor.
 */
package com.baidu.shucheng91.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.shucheng91.R;

public class ConfirmDialog extends Dialog {

	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;

	public ConfirmDialog(Context context,
			View.OnClickListener confirmListener,
			View.OnClickListener cancelListener) {
		super(context);
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_transfer);
		findViewById(R.id.transfer_confirm).setOnClickListener(confirmListener);
		findViewById(R.id.transfer_cancel).setOnClickListener(cancelListener);
		// Back presses and outside taps do not dismiss it, so it stays until a listener or the
		// caller dismisses it.
		setCancelable(false);
	}

}
