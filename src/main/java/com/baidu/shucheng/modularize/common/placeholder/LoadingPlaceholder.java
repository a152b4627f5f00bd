/*
 * Manages a loading indicator inside a parent view. attach reuses an indicator already present in
 * the parent or inflates a new one into it. show and hide then toggle its visibility, and do
 * nothing before attach has run.
 */
package com.baidu.shucheng.modularize.common.placeholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;

/**
 * 加载中
 */
public class LoadingPlaceholder extends PlaceholderBase {

    private View placeholderView;

    public LoadingPlaceholder(PlaceholderConfig config) {
        super(config);
    }

    @Override
    public void attach(Context context, ViewGroup parent) {
        // Looking it up first avoids adding a second indicator when attach runs again on the same
        // parent.
        placeholderView = parent.findViewById(R.id.placeholder_loading_root);
        if(placeholderView == null) {
            // Inflating with attach set to true returns the parent, so the indicator root has to
            // be looked up by id.
            placeholderView = LayoutInflater.from(context)
                    .inflate(R.layout.placeholder_loading, parent, true)
                    .findViewById(R.id.placeholder_loading_root);
        }
    }

    @Override
    public void show() {
        if(placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if(placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }
}
