/*
 * Holds the state one list row's image needs. This covers the owning list and row position, the
 * target ImageView and its url, a load callback, whether the drawable is already shown, and an
 * image type and shape. The three constructors fill different subsets, and unset fields stay null,
 * 0 or false. All fields are public and mutable, so callers read and write them directly.
 */
package com.baidu.shucheng91.zone.personal.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.baidu.shucheng91.common.image.ImageLoader.ImageLoadCallback;
import com.baidu.shucheng91.common.ScreenInfo;

public class ViewHolder {
	public AbsListView absListView;
	public ImageView imageView;
	public String imageUrl;
	public int position;
	/**
	 * No constructor sets it, so it must be assigned after construction.
	 */
	public ImageLoadCallback pullDrawableListener;
	public boolean isDrawableShowed;

	/**
	 * Only the seven-argument constructor sets this and imageShape.
	 */
	public int imageType;
	public ScreenInfo imageShape;

	public ViewHolder() {
	}

	public ViewHolder(AbsListView absListView, int position,
			ImageView imageView, boolean isDrawableShowed, String imageUrl) {
		super();
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}

	public ViewHolder(ImageView imageView, boolean isDrawableShowed,
			String imageUrl) {
		super();
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}

	public ViewHolder(AbsListView absListView, int position,
			ImageView imageView, boolean isDrawableShowed, String imageUrl,
			int imageType, ScreenInfo imageShape) {
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
		this.imageType = imageType;
		this.imageShape = imageShape;
	}

}
