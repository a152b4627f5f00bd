/*
 * Shows one image. initViews inflates the single-slot layout and wraps its root view itself, not a
 * child, in one ImageHolder. bindData passes that holder to the inherited bindImages and ignores
 * null data.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng91.R;

/**
 * 单图Layout
 */
public class SingleSlotCard extends ImageGridCard {

    private ImageHolder holder;

    public SingleSlotCard(Context context) {
        super(context);
    }

    @Override
    void initViews(ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.card_single_slot_layout, parent, false);
        holder = new ImageHolder(rootView);
    }

    @Override
    protected void bindData(ModuleData moduleData) {
        if (moduleData == null) {
            return;
        }
        bindImages(moduleData, holder);
    }

}
