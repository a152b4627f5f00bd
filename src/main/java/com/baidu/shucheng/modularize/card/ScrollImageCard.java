/*
 * Shows a horizontally scrolling row of images in a RecyclerView. onViewCreated builds a
 * ScrollImageAdapter from the bundled data when that data is a ScrollImageBean, then attaches it
 * together with a horizontal LinearLayoutManager. updateData rebinds the new bean and card into
 * the existing adapter and refreshes it; before an adapter exists it does nothing.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ScrollImageBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.adapter.ScrollImageAdapter;
import com.baidu.shucheng91.R;

public class ScrollImageCard extends BaseModule {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public ScrollImageCard(Context context) {
        super(context);
    }

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Prefetches three items when the row is nested inside another scrolling list.
        layoutManager.setInitialPrefetchItemCount(3);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, boolean attach) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context)
                    .inflate(R.layout.mc7, root,false);
            // The root of the inflated layout is the RecyclerView itself.
            recyclerView = (RecyclerView) rootView;
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Change animations are turned off so that notifyDataSetChanged swaps item content
            // without animating the change.
            animator.setSupportsChangeAnimations(false);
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
    public void updateData(ModuleData moduleData) {
        if (adapter != null) {
            if (adapter instanceof ScrollImageAdapter) {
                ((ScrollImageAdapter) adapter).bindData((ScrollImageBean) moduleData.getData(),
                        (CardBean) moduleData.getExtendObj());
            }
            refresh();
            bindBase(moduleData);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ModuleData moduleData = savedInstanceState.getParcelable(ModuleData.KEY);
            if (moduleData != null) {
                Object data = moduleData.getData();
                if (data instanceof ScrollImageBean) {
                    adapter = new ScrollImageAdapter((ScrollImageBean) data, (CardBean) moduleData.getExtendObj());
                }
                // The adapter is set only when the data was a ScrollImageBean, now or on an
                // earlier call; other data leaves the list without one.
                if (adapter != null) {
                    recyclerView.setAdapter(adapter);

                    initLayoutManager();
                    bindBase(moduleData);
                }
            }
        }
    }
}
