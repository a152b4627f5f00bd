package com.nd.android.pandareader.zone;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The reading club's pages, one per tab: a channel's page is made when the pager first shows it
 * and kept in the view list (a channel that is no readbyte page shows an empty page).
 */
class TabPagerAdapter extends PagerAdapter {

    private final PyhActivity activity;
    private final List viewList;

    TabPagerAdapter(PyhActivity activity, List viewList) {
        this.activity = activity;
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) viewList.get(position);
        if (view == null) {
            view = PyhActivity.createPageView(activity, PyhActivity.getChannel(activity, position), position, true);
            if (view == null) {
                view = new View(activity);
            }
            viewList.set(position, view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
