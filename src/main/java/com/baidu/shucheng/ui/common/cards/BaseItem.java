package com.baidu.shucheng.ui.common.cards;

import android.view.View;

/**
 * One card of a {@link MultiTypeAdapter}: its data, the layout it is shown with (which is also its
 * view type), how many grid columns it spans, and how many of its kind a list shows at most.
 */
public abstract class BaseItem<D> {

    private final D data;

    public BaseItem(D data) {
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public abstract BaseItemViewHolder createViewHolder(View view);

    public abstract int getMaxItems();

    public abstract int getLayoutRes();

    public abstract int getSpanCount();
}
