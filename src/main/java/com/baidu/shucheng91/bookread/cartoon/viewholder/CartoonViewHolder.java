/*
 * Base holder for cartoon list rows, with a factory that turns a view type code into a concrete
 * holder. It inflates each layout without a parent and gives only the chapter-title holder the
 * click listener. Subclasses supply bind and recycle and share the position field and the dirty
 * flag.
 */
package com.baidu.shucheng91.bookread.cartoon.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import com.nd.android.pandareader.R;

public abstract class CartoonViewHolder extends RecyclerView.ViewHolder {

    // view types: 0 = item, 1 = image, 4 = image with button
    public static CartoonViewHolder create(Context context, int viewType, CartoonItemHolder.OnItemClickListener listener){
        // For example, viewType 4 inflates item_cartoon_next_chapter into a CartoonButtonHolder,
        // while 2, 3 or any other unlisted code falls through and returns null.
        switch (viewType){
            case 1:
                return new CartoonImageHolder(context, LayoutInflater.from(context).inflate(R.layout.item_cartoon_page_image, null));
            case 0:
                CartoonItemHolder itemHolder = new CartoonItemHolder(context, LayoutInflater.from(context).inflate(R.layout.item_cartoon_chapter_title, null));
                itemHolder.setOnItemClickListener(listener);
                return itemHolder;
            case 4:
                return new CartoonButtonHolder(context, LayoutInflater.from(context).inflate(R.layout.item_cartoon_next_chapter, null));
        }
        return null;
    }




    public View contentView;
    /**
     * -1 means no position has been stored yet; nothing in this class assigns it.
     */
    public int position = -1;

    public CartoonViewHolder(View itemView) {
        super(itemView);
    }

    protected boolean dirty;

    /**
     * Only sets the flag; nothing in this class reads or clears it.
     */
    public void markDirty(){
        dirty = true;
    }

    public abstract void recycle(Object data, int position);
    public abstract void bind(Object data, int position);
}
