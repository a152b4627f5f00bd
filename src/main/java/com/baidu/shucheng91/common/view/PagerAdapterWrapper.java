package com.baidu.shucheng91.common.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a pager's adapter; with loop on and more than one page, the pages repeat without end
 * (the pager starts in the middle and each position maps to page position % count).
 */
public class PagerAdapterWrapper extends PagerAdapter {
    private static final int LOOP_SIZE = 10000;

    private final PagerAdapter adapter;
    private final boolean loop;

    public PagerAdapterWrapper(PagerAdapter adapter, boolean loop) {
        this.adapter = adapter;
        this.loop = loop;
    }

    private boolean looping() {
        return loop && adapter.getCount() > 1;
    }

    @Override
    public int getCount() {
        return looping() ? adapter.getCount() * LOOP_SIZE : adapter.getCount();
    }

    public int getRealPosition(int position) {
        int count = adapter.getCount();
        return count > 0 ? position % count : position;
    }

    /** The first page, in the middle of the loop. */
    public int getStartPosition() {
        return looping() ? adapter.getCount() * (LOOP_SIZE / 2) : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, getRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(getRealPosition(position));
    }
}
