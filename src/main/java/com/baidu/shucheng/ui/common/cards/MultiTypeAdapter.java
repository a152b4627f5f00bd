/*
 * Hands item count, view types, holder creation, binding and attach events to an ItemProvider that
 * the subclass builds. Every holder created gets the same ImageLoader, tied to the main looper.
 * setData and setItem update the provider and call notifyDataSetChanged, which the observer
 * registered on this adapter turns into provider.notifyDataChanged.
 */
package com.baidu.shucheng.ui.common.cards;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.baidu.shucheng91.common.image.ImageLoader;

public abstract class MultiTypeAdapter<T> extends RecyclerView.Adapter {

    private final ItemProvider<T> itemProvider;
    private final ImageLoader dispatcher = new ImageLoader(Looper.getMainLooper());

    public MultiTypeAdapter(T data) {
        // Called from this constructor, before any subclass field initializer or constructor body
        // has run, so createItemProvider cannot rely on subclass fields.
        itemProvider = createItemProvider();
        itemProvider.setData(data);
        // onChanged fires only for full notifyDataSetChanged calls, not range notifications, so
        // only those reach notifyDataChanged.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (itemProvider != null) {
                    itemProvider.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemProvider.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return itemProvider.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        itemProvider.bindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder holder = itemProvider.createViewHolder(parent, viewType);
        // setProvider runs only when the provider returned a holder.
        if (holder != null) {
            holder.setProvider(dispatcher);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        itemProvider.onViewAttached(holder);
    }

    public abstract ItemProvider<T> createItemProvider();

    public void setData(T data) {
        itemProvider.setData(data);
        notifyDataSetChanged();
    }

    public void setItem(ButtonItem.ButtonItemData data) {
        itemProvider.setButtonData(data);
        notifyDataSetChanged();
    }

    public ItemProvider<T> getItemProvider() {
        return itemProvider;
    }
}
