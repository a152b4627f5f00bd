/*
 * Lays out a category's comics in one list with the header views first, then the items, then the
 * footer views. Each header or footer gets its own view type, its base plus its index, so
 * onCreateViewHolder can fetch that exact view and wrap it. Items share one type and are inflated
 * from a layout and bound from the item list. Every method that adds headers, footers or items
 * calls notifyDataSetChanged, so the whole list is bound again.
 */
package com.baidu.shucheng91.bookread.cartoon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.CartoonCategoryDataBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.cartoon.CartoonLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The comics of a category page (cover and name; a tap opens the comic's link), with header views
 * above and footer views below them.
 */
public class CartoonGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types run from 100000 and footer types from 200000, each plus its index. Example:
     * with 2 headers and 5 items, position 8 is footer 1, so its type is 200001.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;
    private static final int TYPE_ITEM = 0;

    private final Context context;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private final List<CartoonCategoryDataBean.Item> items = new ArrayList<>();

    public CartoonGridAdapter(Context context) {
        this.context = context;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public boolean isHeaderPosition(int position) {
        return position < headers.size();
    }

    /**
     * Every position at or past headers plus items is a footer. With 2 headers and 5 items, that
     * is position 7 and up.
     */
    public boolean isFooterPosition(int position) {
        return position >= headers.size() + items.size();
    }

    /**
     * Replaces the items, and a null list just empties them. appendData instead adds to the end.
     */
    public void setData(ArrayList<CartoonCategoryDataBean.Item> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<CartoonCategoryDataBean.Item> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so changes to it show on the next notify.
     */
    public List<CartoonCategoryDataBean.Item> getItems() {
        return items;
    }

    public int getDataCount() {
        return items.size();
    }

    public void release() {
        items.clear();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER + position;
        }
        if (isFooterPosition(position)) {
            // Example: with 2 headers and 5 items, position 7 gives 200000 + 7 - 2 - 5 = 200000,
            // which is footer 0.
            return TYPE_FOOTER + position - headers.size() - items.size();
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A footer type is also at least TYPE_HEADER, so the footer range must be tested first.
        if (viewType >= TYPE_FOOTER) {
            return new WrapperHolder(wrap(footers.get(viewType - TYPE_FOOTER)));
        }
        if (viewType >= TYPE_HEADER) {
            return new WrapperHolder(wrap(headers.get(viewType - TYPE_HEADER)));
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_cartoon_grid, parent, false));
    }

    /**
     * A view can have only one parent, so the view is taken out of any earlier frame before it
     * joins this new full-width one. Without that, addView would throw when a holder is created
     * again.
     */
    private static View wrap(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view);
        return frame;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers and footers show the views they were given and have nothing to bind.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        // The header count is subtracted to get the item index. With 2 headers, position 2 is item
        // 0.
        final CartoonCategoryDataBean.Item item = items.get(position - headers.size());
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.name.setText(item.bookname);
        ImageLoader2.display(CartoonLoader.getInstance(), item.frontcover, itemHolder.cover, R.drawable.default_cover);
        // The listener captures this item, and a tap does nothing when its href is null or empty.
        itemHolder.itemView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(item.href)) {
                ModuleRouter.route(v.getContext(), item.href);
            }
        });
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    static class WrapperHolder extends RecyclerView.ViewHolder {
        WrapperHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up the cover and name once per inflated row, so binding does not search the views
     * again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        ItemHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.cartoon_cover);
            name = view.findViewById(R.id.cartoon_name);
        }
    }
}
