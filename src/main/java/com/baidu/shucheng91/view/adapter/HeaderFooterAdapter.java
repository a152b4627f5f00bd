/*
 * Wraps a ListAdapter so that the first headers.size() positions show header entries, the next
 * adapter.getCount() positions show the wrapped adapter's rows shifted down by headers.size(), and
 * the rest show footer entries. entryAt does this mapping, and each other method either answers
 * from the ListEntry it returns or passes the shifted position on to the wrapped adapter. Data
 * observers are registered on both adapters.
 */
package com.baidu.shucheng91.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Shows the header rows, then the wrapped adapter's rows, then the footer rows. The header and
 * footer lists are the caller's, read on each call.
 */
public class HeaderFooterAdapter extends BaseAdapter {

    private final ListAdapter adapter;
    private final List<ListEntry> headers;
    private final List<ListEntry> footers;

    public HeaderFooterAdapter(ListAdapter adapter, List<ListEntry> headers, List<ListEntry> footers) {
        this.adapter = adapter;
        this.headers = headers;
        this.footers = footers;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Registering the same observer on the wrapped adapter means its notifyDataSetChanged
        // reaches the list directly, without passing through this adapter.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        adapter.unregisterDataSetObserver(observer);
    }

    /** The entry at the position, or null when the position is one of the wrapped adapter's. */
    private ListEntry entryAt(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        // Example: with 2 headers and 5 wrapped rows, position 7 gives inFooters 0, the first
        // footer. Position 4 gives -1, so null, and callers read wrapped row 4 - 2 = 2. A position
        // at or past getCount would index past the footer list.
        int inFooters = position - headers.size() - adapter.getCount();
        return inFooters >= 0 ? footers.get(inFooters) : null;
    }

    @Override
    public int getCount() {
        return headers.size() + adapter.getCount() + footers.size();
    }

    @Override
    public Object getItem(int position) {
        ListEntry entry = entryAt(position);
        return entry != null ? entry.data : adapter.getItem(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        // Header and footer rows all report the id -1.
        return entryAt(position) != null ? -1 : adapter.getItemId(position - headers.size());
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false, because header and footer rows can be made unselectable through
        // isSelectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListEntry entry = entryAt(position);
        return entry != null ? entry.isSelectable : adapter.isEnabled(position - headers.size());
    }

    @Override
    public int getViewTypeCount() {
        // Header and footer rows add no type of their own. They report the negative
        // ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which ListView does not recycle, so their fixed views
        // never come back as convertView for wrapped rows.
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return entryAt(position) != null ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                : adapter.getItemViewType(position - headers.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListEntry entry = entryAt(position);
        // An entry's own view is returned every time, and convertView is ignored for it.
        return entry != null ? entry.view : adapter.getView(position - headers.size(), convertView, parent);
    }
}
