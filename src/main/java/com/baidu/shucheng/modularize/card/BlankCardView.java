/*
 * Provides an empty spacer card. createView inflates the blank layout once and returns the same
 * root after that, and requestRelayout asks that root to lay out again if it exists. No data is
 * bound.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.common.BaseModule;

public class BlankCardView extends BaseModule {

    public BlankCardView(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.card_blank, parent, false);
        }
        return rootView;
    }

    @Override
    public void requestRelayout() {
        if (rootView != null) {
            rootView.requestLayout();
        }
    }
}
