/*
 * Book cover that loads its image through a DrawablePullover. setImageUrl and setMainImageUrl call
 * different loader methods, both with the default cover resource. Their callbacks put a loaded,
 * non-null drawable on the cover.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.common.view.BookCoverLayout;

public class StyleBookCoverView extends BookCoverLayout {

	private DrawablePullover imageLoader;

	/**
	 * Only stored here and returned by getPosition.
	 */
	private int position;

	private int defaultCoverResId;

	public StyleBookCoverView(Context context) {
		super(context);
	}

	public StyleBookCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Must be set before a load starts, because it is passed at call time.
	 */
	public void setDefaultBookCoverResId(int defaultCoverResId) {
		this.defaultCoverResId = defaultCoverResId;
	}

	public void setDrawablePullover(DrawablePullover puller) {
		this.imageLoader = puller;
	}

	public void setImageUrl(String url) {
		// Without a loader, or with an empty url, nothing is requested and the current cover
		// stays.
		if (imageLoader != null) {
			if (!TextUtils.isEmpty(url)) {
				imageLoader.pullImage(null,
						url, defaultCoverResId, new CoverImageCallback(this));
			}
		}
	}

	public void setMainImageUrl(String url) {
		if (imageLoader != null) {
			if (!TextUtils.isEmpty(url)) {
				imageLoader.pullMainImage(null,
						url, defaultCoverResId, new MainCoverImageCallback(this));
			}
		}
	}


	/** A loaded cover is shown. */
	static class CoverImageCallback implements ImageLoader.ImageLoadCallback {
		private final StyleBookCoverView view;

		CoverImageCallback(StyleBookCoverView view) {
			this.view = view;
		}

		@Override
		public void onImageLoaded(int id, Drawable drawable, String url) {
			// A null drawable leaves the cover as it was.
			if (drawable != null) {
				view.setBookCover(drawable);
			}
		}
	}

	/** A loaded main image is shown in the cover's place. */
	static class MainCoverImageCallback extends CoverImageCallback {
		/**
		 * Adds no behavior to CoverImageCallback; only the type differs.
		 */
		MainCoverImageCallback(StyleBookCoverView view) {
			super(view);
		}
	}
}
