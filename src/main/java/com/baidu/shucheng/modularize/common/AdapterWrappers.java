/*
 * Wraps a RecyclerView adapter so fixed header and footer views sit around its rows. Positions are
 * split into three bands, headers first, then the wrapped rows, then footers, and each method maps
 * a list position to its band before acting. Changes from the wrapped adapter are shifted by the
 * header count before they reach the list.
 */
package com.baidu.shucheng.modularize.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Adapters that wrap a list's own adapter. */
public class AdapterWrappers {

    /**
     * The wrapped adapter's rows between header and footer views. Header and footer rows take the
     * view types below 0 (each its own), so they never meet the wrapped adapter's types.
     */
    public static class HeaderFooterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The wrapped adapter's own view types must be 0 or more, since negative types are kept
         * for header and footer rows.
         */
        private final RecyclerView.Adapter<VH> inner;
        private final List<View> headers = new ArrayList<>();
        private final List<View> footers = new ArrayList<>();

        public HeaderFooterWrapper(RecyclerView.Adapter<VH> inner) {
            this.inner = inner;
            // The wrapped adapter's own changes reach the list at its rows, past the headers.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(headers.size() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(headers.size() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(headers.size() + positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(headers.size() + fromPosition, headers.size() + toPosition);
                }
            });
        }

        /**
         * Each add refreshes the whole list, because every later position moves by one.
         */
        public void addHeaderView(View view) {
            headers.add(view);
            notifyDataSetChanged();
        }

        public void addFooterView(View view) {
            footers.add(view);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                // With 2 headers, 3 wrapped rows and 1 footer, positions 0 and 1 give -1 and -2,
                // positions 2 to 4 give the wrapped types, and position 5 (row 3) gives -1 - 2 - 0
                // = -3.
                return -1 - position;
            }
            int row = position - headers.size();
            if (row < inner.getItemCount()) {
                return inner.getItemViewType(row);
            }
            return -1 - headers.size() - (row - inner.getItemCount());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType < 0) {
                // Reverses the type mapping: -3 gives index 2, which with 2 headers is
                // footers.get(0).
                int index = -1 - viewType;
                View view = index < headers.size() ? headers.get(index) : footers.get(index - headers.size());
                // A view can have only one parent, so it is taken out of any earlier holder before
                // being added to this one; otherwise addView would throw.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                FrameLayout holder = new FrameLayout(parent.getContext());
                holder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.addView(view);
                return new RecyclerView.ViewHolder(holder) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer rows hold fixed views and need no binding, so only wrapped rows
            // are passed on, at their position minus the header count.
            int row = position - headers.size();
            if (row >= 0 && row < inner.getItemCount()) {
                inner.onBindViewHolder((VH) holder, row);
            }
        }
    }
}
