package com.baidu.shucheng.ui.common.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a {@link MultiTypeAdapter}'s data into its cards. A subclass makes the cards of the data;
 * the button card (set through setButtonData) comes last. A card's layout is its view type.
 */
public abstract class ItemProvider<T> {

    private final List<BaseItem> items = new ArrayList<>();
    private T data;
    private ButtonItem buttonItem;

    /** Adds the cards for the data, in their order. */
    protected abstract void createItems(T data, List<BaseItem> items);

    public void setData(T data) {
        this.data = data;
        notifyDataChanged();
    }

    public T getData() {
        return data;
    }

    public void setButtonData(ButtonItem.ButtonItemData buttonData) {
        buttonItem = buttonData == null ? null : new ButtonItem(buttonData);
        notifyDataChanged();
    }

    /** Makes the cards again from the data. */
    public void notifyDataChanged() {
        items.clear();
        if (data != null) {
            createItems(data, items);
        }
        if (buttonItem != null) {
            items.add(buttonItem);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public BaseItem getItem(int position) {
        return items.get(position);
    }

    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    /** A holder for the first card of that view type; null when no card has it. */
    public BaseItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        for (BaseItem item : items) {
            if (item.getLayoutRes() == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return item.createViewHolder(view);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseItemViewHolder) {
            ((BaseItemViewHolder) holder).bindItem(items.get(position).getData(), position);
        }
    }

    public void onViewAttached(RecyclerView.ViewHolder holder) {
    }
}
