/*
 * Shows covers in a ViewPager fed by PagerCardAdapter, with a dot indicator below it. The adapter
 * is created only in onViewCreated when the bundle carries data. applyData then passes the data to
 * it, caches the page count, sizes the pager to the item count and restores the selected page, and
 * updateIndicator shows dots only when there is more than one page. The card listens to its own
 * page changes to move the indicator and store the selection in the adapter, which is where
 * applyData restores it from.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.view.PagerCardAdapter;
import com.baidu.shucheng.ui.main.listener.PageChangeListenerWrapper;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.view.PagerIndicator;
import com.baidu.shucheng91.util.Utils;

public class CoverPagerCard extends BaseModule implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PagerCardAdapter adapter;
    private PagerIndicator indicator;

    /**
     * Cached from the adapter on each applyData; used for the indicator dots and to bound the
     * restored selection.
     */
    private int pageCount;

    public CoverPagerCard(Context context) {
        super(context);
    }

    /**
     * Needs the adapter that onViewCreated creates.
     */
    private void applyData(ModuleData moduleData) {
        bindBase(moduleData);
        adapter.setData(moduleData, (CoverListBean) moduleData.getData());
        pageCount = adapter.getCount();

        if (((CoverListBean) moduleData.getData()) == null) {
            return;
        }

        if (((CoverListBean) moduleData.getData()).getData() == null) {
            return;
        }

        int size = adapter.getItemCount();
        if (size == 0) {
            return;
        }
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new PageChangeListenerWrapper(this));
        adapter.notifyPagesChanged();

        // 每项高 91dp，项间距 20dp
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // Example: 3 items give 91 × 3 + 20 × 2 = 313 dp, converted to pixels.
        params.height = Utils.dipToPx(context, 91f * size + 20f * (size - 1));
        pager.setLayoutParams(params);

        // A stored selection is restored only when it falls inside the current page count; a
        // selection of 3 with 3 pages is skipped.
        if (adapter.getSelectedPosition() < pageCount) {
            pager.setCurrentItem(adapter.getSelectedPosition());
        }
    }

    private void initIndicator() {
        indicator.setVisibility(View.VISIBLE);
        indicator.setColor(context.getResources().getColor(R.color.c3),
                context.getResources().getColor(R.color.white_25));
        indicator.setRadius(Utils.dipToPx(context, 2.5f));
        indicator.setSpace(Utils.dipToPx(context, 6f));
        pager.addOnPageChangeListener(new PageChangeListenerWrapper(this));
    }

    private void updateIndicator() {
        // With 0 or 1 page the dots are hidden.
        if (pageCount <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setCount(pageCount);
            indicator.setVisibility(View.VISIBLE);
            indicator.setIndex(adapter.getSelectedPosition());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, boolean attach) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context)
                    .inflate(R.layout.mczd, root, false);
            pager = (ViewPager) rootView.findViewById(R.id.view_pager);
            indicator = (PagerIndicator) rootView.findViewById(R.id.indicator);
        }
        return rootView;
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setIndex(position);
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ModuleData moduleData = savedInstanceState.getParcelable(ModuleData.KEY);
            if (moduleData != null) {
                // applyData runs before setAdapter, so the pager first sees an adapter that
                // already holds the data.
                adapter = new PagerCardAdapter();
                applyData(moduleData);
                pager.setAdapter(adapter);
                initIndicator();
                updateIndicator();
            }
        }
    }

    @Override
    public void updateData(ModuleData moduleData) {
        // Null data is ignored, leaving the current pages and indicator as they are.
        if (moduleData != null) {
            applyData(moduleData);
            updateIndicator();
            refresh();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
