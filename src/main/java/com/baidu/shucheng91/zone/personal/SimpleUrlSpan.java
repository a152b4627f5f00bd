/*
 * Makes a clickable url span that briefly highlights its own text range on tap and then hands the
 * url to a target. setPosition must set the span's start and end in the TextView's text before a
 * click, because the highlight covers exactly that range. onClick keeps the TextView and its
 * SpannableString, adds a BackgroundColorSpan and posts message 2 with a 500 ms delay. The handler
 * then strips those spans and clears the view reference. The url goes first to a listener, then to
 * an in-app web view on a package-name match, then to the dialer for tel: urls, else to
 * MetaDetail.metaAction.
 */
package com.baidu.shucheng91.zone.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;

public class SimpleUrlSpan extends ClickableSpan {

	private Context context;
	private String url;
	private OnUrlClickListener mUrlClickListener;
	/**
	 * Defaults to true; only the three-argument constructor can turn the underline off.
	 */
	private boolean needUnderLine = true;
	private TextView mTextView;
	private Handler mSpanHandler = new SimpleUrlSpanHandler(
			this);
	/**
	 * Both stay 0 until setPosition is called, and then the highlight covers an empty range.
	 */
	int start, end;

	/**
	 * Created with the no-argument Handler constructor at field init, so it runs on the looper of
	 * the thread that built the span. It reads and clears the owner's fields directly.
	 */
	public class SimpleUrlSpanHandler extends Handler {

		private final SimpleUrlSpan owner;

		public SimpleUrlSpanHandler(SimpleUrlSpan owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// remove the click highlight again
				if (owner.mTextView != null && owner.mBackgroundSpand != null) {
					// Collects every BackgroundColorSpan overlapping start to end, not only the
					// one this span added.
					BackgroundColorSpan[] spans = owner.mBackgroundSpand.getSpans(
							owner.start, owner.end, BackgroundColorSpan.class);
					for (BackgroundColorSpan span : spans) {
						owner.mBackgroundSpand.removeSpan(span);
					}
					owner.mTextView.invalidate();
					owner.mTextView = null;
				}
				break;
			}
		}
	}

	/**
	 * The text of the last clicked TextView, kept so the handler can remove the highlight from it
	 * later.
	 */
	SpannableString mBackgroundSpand;

	public SimpleUrlSpan(final Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public SimpleUrlSpan(final Context context, String url,
			boolean needUnderLine) {
		this.context = context;
		this.url = url;
		this.needUnderLine = needUnderLine;
	}

	@Override
	public void onClick(View widget) {
		if (null != widget && widget instanceof TextView) {
			mTextView = (TextView) widget;
			CharSequence temp = mTextView.getText();
			// Only SpannableString text gets the highlight. For other text types the delayed
			// message is still sent but finds no stored text to clean.
			if (temp != null && temp instanceof SpannableString) {
				SpannableString so = (SpannableString) temp;
				mBackgroundSpand = so;
				// With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the range extends the
				// highlight.
				so.setSpan(
						new BackgroundColorSpan(
								ApplicationInit.application
										.getResources()
										.getColor(
												2131492872)),
						start, end,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			if(mSpanHandler != null) {
				mSpanHandler.sendEmptyMessageDelayed(2, 500);
			}
		}
		// Routing runs whether or not the widget was a TextView.
		if (null != mUrlClickListener) {
			mUrlClickListener.onClick(url, widget);
		} else if (ApplicationInit.application.getPackageName().equals("com.baidu.shucheng91.style")) {
	        if (null != widget) {
	            Intent intent = new Intent();
	            intent.setClassName(ApplicationInit.application.getPackageName(), "com.baidu.shucheng.ui.common.CommWebViewActivity");
	            intent.putExtra("url", url);
	            widget.getContext().startActivity(intent);
	        }
	    } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			context.startActivity(intent);
		} else if (context != null && context instanceof Activity) {
			MetaDetail.metaAction((Activity) context, url, false);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(needUnderLine);
	}

	public void setOnUrlClickListener(OnUrlClickListener urlClickListener) {
		mUrlClickListener = urlClickListener;
	}
	
	public void setPosition(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * Callback that takes over url handling from SimpleUrlSpan. It gets the span's url and the
	 * clicked view.
	 */
	public interface OnUrlClickListener {
		void onClick(String url, View widget);
	}
}
