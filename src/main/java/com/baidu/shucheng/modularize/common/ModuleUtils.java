package com.baidu.shucheng.modularize.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the module pages: ModularAdapter, and the page of cards as its cards see it
 * (PageViewController): its list, and removing a card.
 */
public abstract class ModuleUtils {

    public abstract RecyclerView getRecyclerView();

    /** Takes the card of the data off the page (refresh shows it). */
    public abstract void remove(ModuleData moduleData);

    public abstract void refresh();

    /** Told whether a page of cards is shown or failed to load. */
    public interface StateListener {
        void onShowContent(ModuleUtils moduleUtils);

        void onShowRetry(ModuleUtils moduleUtils);
    }

    /** Told the title of a page of cards. */
    public interface TitleListener {
        void onTitleChanged(String title);
    }

    /**
     * Wraps an adapter with header views before its rows and footer views after them. Rows keep
     * their own view types and positions (the wrapped adapter sees positions without the headers).
     */
    public static class ModularAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Far below any row type of the wrapped adapter (the module pages use the card type's hash
        // code, which may be any int): headers from TYPE_HEADER, footers from TYPE_FOOTER.
        private static final int TYPE_HEADER = Integer.MIN_VALUE;
        private static final int TYPE_FOOTER = Integer.MIN_VALUE + 100000;

        private final RecyclerView.Adapter adapter;
        private final List<View> headers = new ArrayList<>();
        private final List<View> footers = new ArrayList<>();

        public ModularAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        public void addHeaderView(View view) {
            headers.add(view);
        }

        public void addFooterView(View view) {
            footers.add(view);
        }

        /** A view shown after the rows (a list's empty notice): a footer. */
        public void addEmptyView(View view) {
            addFooterView(view);
        }

        public int getHeaderCount() {
            return headers.size();
        }

        @Override
        public int getItemCount() {
            return headers.size() + adapter.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return TYPE_HEADER + position;
            }
            int row = position - headers.size();
            if (row < adapter.getItemCount()) {
                return adapter.getItemViewType(row);
            }
            return TYPE_FOOTER + row - adapter.getItemCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + 100000) {
                return new FixedHolder(footers.get(viewType - TYPE_FOOTER));
            }
            if (viewType < TYPE_FOOTER) {
                return new FixedHolder(headers.get(viewType - TYPE_HEADER));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof FixedHolder)) {
                adapter.onBindViewHolder(holder, position - headers.size());
            }
        }

        private static class FixedHolder extends RecyclerView.ViewHolder {
            FixedHolder(View view) {
                super(detach(view));
            }

            private static View detach(View view) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                return view;
            }
        }
    }
}
