/*
 * Shows four images in a row. initViews inflates the four-slot layout and wraps children 0 to 3 of
 * its root in ImageHolders. bindData hands all four to the inherited bindImages in that order. The
 * layout root must be a ViewGroup with at least four children, and null data is ignored.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng91.R;

/**
 * 四列图片
 */

public class QuadSlotCard extends ImageGridCard {

    public QuadSlotCard(Context context) {
        super(context);
    }


    private ImageHolder firstHolder;
    private ImageHolder secondHolder;
    private ImageHolder thirdHolder;
    private ImageHolder fourthHolder;

    @Override
    void initViews(ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.card_quad_slot_layout, parent,false);
        firstHolder = new ImageHolder(((ViewGroup)rootView).getChildAt(0));
        secondHolder = new ImageHolder(((ViewGroup)rootView).getChildAt(1));
        thirdHolder = new ImageHolder(((ViewGroup)rootView).getChildAt(2));
        fourthHolder = new ImageHolder(((ViewGroup)rootView).getChildAt(3));
    }

    @Override
    protected void bindData(ModuleData moduleData) {
        if (moduleData == null) {
            return;
        }
        bindImages(moduleData,firstHolder,secondHolder,thirdHolder,fourthHolder);
    }
}
