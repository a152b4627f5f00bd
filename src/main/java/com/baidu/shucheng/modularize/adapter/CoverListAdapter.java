/*
 * Shows book covers as a seemingly endless loop. With two or more books the item count is
 * Integer.MAX_VALUE, and every adapter position maps back to a book by modulo. Binding is handed
 * to ModuleDispatcher, which gets the whole ModuleData and the wrapped index. Each holder is also
 * the image callback that puts the loaded cover bitmap on its cover view. setData runs from the
 * constructor, so books is filled before any count is asked for.
 */
package com.baidu.shucheng.modularize.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.baidu.shucheng.util.ImageCacheHelper;
import com.baidu.shucheng91.common.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CoverListAdapter extends RecyclerView.Adapter<CoverListAdapter.CoverViewHolder> {
    /**
     * Starts empty, so counts are zero when no module data is given.
     */
    protected List<BookBean> books = new ArrayList<>();
    private ModuleData moduleData;
    /**
     * Divisor for view-type lookup. It is 1 when books is null. An empty list gives 0, but then
     * getItemCount is also 0, so no position is ever asked for.
     */
    private int bookCount;

    public CoverListAdapter(ModuleData moduleData) {
        setData(moduleData);
    }

    private CoverViewHolder createHolder(View itemView) {
        // Builds the holder from views found in the inflated item. Two slots, the top subtitle and
        // the right bottom-bar icon, are passed as null.
        return new CoverViewHolder(itemView.findViewById(2131299301), itemView.findViewById(2131297012),
                itemView.findViewById(2131296486), itemView.findViewById(2131298600), null,
                itemView.findViewById(2131296499), itemView.findViewById(2131296345),
                itemView.findViewById(2131299334), itemView.findViewById(2131299050),
                itemView.findViewById(2131298901), null, itemView.findViewById(2131300173),
                itemView.findViewById(2131296302));
    }

    /**
     * moduleData is stored before the cast. If the data is not a CoverListBean, the exception is
     * printed and the previous books list is kept. No change notification is sent.
     */
    public void setData(ModuleData moduleData) {
        try {
            this.moduleData = moduleData;
            Object data = null;
            if (moduleData != null && moduleData.getData() != null) {
                data = moduleData.getData();
                books = ((CoverListBean)data).getData();
            }
            bookCount = books == null ? 1 : books.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Zero or one book gives its real count. More than one book gives an effectively endless
        // list: with 3 books, position 7 maps to book 7 % 3 = 1.
        return books.size() <= 1 ? books.size() : Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter returns 0 by default, so all positions share one view type.
        return super.getItemViewType(position % bookCount);
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(2131427699, parent, false));
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        // The holder is passed in a one-element array, together with the position wrapped to a
        // book index.
        ModuleDispatcher.dispatch(13, moduleData, position % books.size(), new BookCoverViews[]{holder});
    }

    static class CoverViewHolder extends BookCoverViews implements ImageLoader.ImageLoadCallback {
        public CoverViewHolder(View swipeHand, View cardRoot, View cardDescCoverView, View cardDescMainTitle, View cardDescSubtitleTop, View cardDescText, View cardDescSubtitleBottom, View bottomBarMainTitle, View bottomBarIconLeft, View bottomBarSubTitle, View bottomBarIconRight, View cardTag, View stopTag) {
            super(swipeHand, cardRoot, cardDescCoverView, cardDescMainTitle, cardDescSubtitleTop, cardDescText, cardDescSubtitleBottom, bottomBarMainTitle, bottomBarIconLeft, bottomBarSubTitle, bottomBarIconRight, cardTag, stopTag);
            // Tags the card root with its holder, so code holding only the root view can get back
            // to the holder.
            cardRoot.setTag(this);
        }

        @Override
        public void onImageLoaded(int position, Drawable drawable, String loadUrl) {
            if (!TextUtils.equals((String) cover.getTag(2131300104), loadUrl)) {
                return;
            }
            if (drawable == null) {
                cover.setImageResource(2131231557);
            } else {
                cover.setTag(2131298665, loadUrl);
                if (drawable instanceof BitmapDrawable) {
                    cover.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                }

                ImageCacheHelper.cache(drawable, loadUrl);
            }
        }
    }
}
