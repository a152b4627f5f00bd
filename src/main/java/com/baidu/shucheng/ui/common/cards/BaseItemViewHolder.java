/*
 * Base holder for card items: subclasses fill their views in bindItem, and an ImageLoader arrives
 * through setProvider after creation, as MultiTypeAdapter does; onRecycled and onClick are empty
 * hooks to override.
 */
package com.baidu.shucheng.ui.common.cards;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.shucheng91.common.image.ImageLoader;

public abstract class BaseItemViewHolder<Data> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected ImageLoader provider;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public void setProvider(ImageLoader provider) {
        this.provider = provider;
    }

    public abstract void bindItem(Data data, int position);

    public void onRecycled() {

    }

    @Override
    public void onClick(View v) {

    }

}
