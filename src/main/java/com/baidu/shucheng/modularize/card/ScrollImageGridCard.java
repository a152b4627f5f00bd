/*
 * Five-tile image row: initViews turns the first five children of the inflated layout into tiles,
 * and bindData passes all five to bindImages. With five holders, bindImages uses 10 dp gaps and
 * the fit-inside placeholder.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng91.R;

public class ScrollImageGridCard extends ImageGridCard {

    private ImageHolder firstItem;
    private ImageHolder secondItem;
    private ImageHolder thirdItem;
    private ImageHolder fourthItem;
    private ImageHolder fifthItem;

    public ScrollImageGridCard(Context context) {
        super(context);
    }

    @Override
    void initViews(ViewGroup root) {
        // The inflated root must be a ViewGroup whose first five direct children are tiles.
        rootView = LayoutInflater.from(context).inflate(R.layout.mc2, root, false);
        firstItem = new ImageHolder(((ViewGroup) rootView).getChildAt(0));
        secondItem = new ImageHolder(((ViewGroup) rootView).getChildAt(1));
        thirdItem = new ImageHolder(((ViewGroup) rootView).getChildAt(2));
        fourthItem = new ImageHolder(((ViewGroup) rootView).getChildAt(3));
        fifthItem = new ImageHolder(((ViewGroup) rootView).getChildAt(4));
    }

    @Override
    protected void bindData(ModuleData moduleData) {
        // Null data is skipped; with fewer than five images the trailing tiles are not rebound.
        if (moduleData != null) {
            bindImages(moduleData, firstItem, secondItem, thirdItem, fourthItem, fifthItem);
        }
    }
}
