/*
 * Adapts a list of items to a RecyclerView, where the view type a subclass returns from
 * getViewType is also the layout resource that onCreateViewHolder inflates. The subclass's
 * createViewHolder wraps each inflated view, and the holder is stored on the view under
 * R.id.recycler_tag. Binding hands the item at the position to the holder's bindData, which keeps
 * it in data before calling the subclass's onBindItem.
 */
package com.baidu.shucheng.ui.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder<T>> {

    /**
     * Must return a layout resource id, because onCreateViewHolder inflates whatever value this
     * returns.
     */
    protected abstract int getViewType(int position, T item);

    protected abstract BaseRecyclerAdapter.BaseViewHolder<T> createViewHolder(View rootView, int viewType);

    /**
     * Read directly for count, type and binding, so edits to this list appear only after a notify
     * call.
     */
    protected List<T> items;

    protected BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The view type is used as the layout resource to inflate
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseViewHolder<T> viewHolder = createViewHolder(view, viewType);
        // Lets code that holds only the item view get back to its holder.
        view.setTag(R.id.recycler_tag, viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.bindData(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position, items.get(position));
    }

    /**
     * A {@link android.support.v7.widget.RecyclerView.ViewHolder} that can set the item data to it's views.
     */
    public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
        protected T data; //The object to present
        protected View rootView;
        private final SparseArray<View> viewCache;

        public BaseViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            viewCache = new SparseArray<>();
        }

        /**
         * Bind data to the views
         */
        void bindData(T data, int pos) {
            this.data = data;
            onBindItem(data, pos);
        }

        /**
         * Called when binding data to the view holder
         *
         * @param data The object to bind
         */
        protected abstract void onBindItem(T data, int position);

        public <T extends View> T findView(final int resId) {
            View view = viewCache.get(resId);
            // A missing id stores null, so every later call for that id searches the view tree
            // again.
            if (view == null) {
                view = rootView.findViewById(resId);
                viewCache.put(resId, view);
            }
            // Unchecked cast: the type is inferred from the caller, and a mismatch throws
            // ClassCastException where the result is used.
            return (T) view;
        }
    }

}
