/*
 * Supplies the rows of the search filter list, one SearchFilterLayout per filter, from a list set
 * by reference.
 */
package com.baidu.shucheng91.zone.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.shucheng91.zone.search.view.SearchFilterLayout;

import java.util.ArrayList;

/**
 * The search filter page's rows: one SearchFilterLayout per filter.
 */
public class SearchFilterAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<NdSearchFilterData.SearchFilter> searchFilters;

    public SearchFilterAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSearchFilters(ArrayList<NdSearchFilterData.SearchFilter> searchFilters) {
        this.searchFilters = searchFilters;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is never asked for a position.
        return searchFilters == null ? 0 : searchFilters.size();
    }

    @Override
    public NdSearchFilterData.SearchFilter getItem(int position) {
        return searchFilters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a SearchFilterLayout; otherwise a new
        // one is built.
        SearchFilterLayout layout = convertView instanceof SearchFilterLayout ? (SearchFilterLayout) convertView
                : new SearchFilterLayout(activity);
        // The filter is bound on every call, so a recycled row always shows the filter at its
        // current position.
        layout.setSearchFilter(getItem(position));
        return layout;
    }
}
