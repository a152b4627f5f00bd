package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;

/**
 * A book-cover card: it builds its views in inflateLayout (or buildViews / createViews, the
 * names the cards use) and fills them in bindData (or bindPairData), for the first data as well.
 */
public class BaseCardView extends BaseModule {

    public BaseCardView(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        if (rootView == null) {
            inflateLayout(parent);
        }
        return rootView;
    }

    public void inflateLayout(ViewGroup parent) {
        buildViews(parent);
    }

    public void buildViews(ViewGroup parent) {
        createViews(parent);
    }

    public void createViews(ViewGroup parent) {
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bindData((ModuleData) savedInstanceState.getParcelable(ModuleData.KEY));
        }
    }

    @Override
    public void bindData(ModuleData moduleData) {
        bindPairData(moduleData);
    }

    public void bindPairData(ModuleData moduleData) {
    }
}
