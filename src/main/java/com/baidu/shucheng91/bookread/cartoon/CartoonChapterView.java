/*
 * Shows one comic chapter's pages in a RecyclerView, keeping its own list that setPages replaces
 * and starting with a vertical LinearLayoutManager. updateMode swaps in a new layout manager for
 * the chosen direction. It attaches the PagerSnapHelper only when horizontal, so a fling stops on
 * one page, and then returns to the page that was first on screen. The inner adapter builds each
 * holder by page type through CartoonViewHolder.create, and it binds and recycles holders against
 * that same list.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.baidu.shucheng91.bookread.cartoon.bean.CartoonPage;
import com.baidu.shucheng91.bookread.cartoon.viewholder.CartoonItemHolder;
import com.baidu.shucheng91.bookread.cartoon.viewholder.CartoonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the comic chapter being read, down the screen as one strip or across it page by
 * page (snapping to each page).
 */
public class CartoonChapterView extends RecyclerView {

    private final List<CartoonPage> pages = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private CartoonItemHolder.OnItemClickListener itemClickListener;
    /**
     * Starts false to match the vertical manager that the constructor sets, so updateMode skips a
     * request for the direction already shown.
     */
    private boolean horizontal;

    public CartoonChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new PageAdapter());
    }

    public void setOnItemClickListener(CartoonItemHolder.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Shows the pages from the top. */
    public void setPages(List<CartoonPage> list) {
        pages.clear();
        pages.addAll(list);
        getAdapter().notifyDataSetChanged();
        scrollToPosition(0);
    }

    /** Shows the pages across the screen, page by page. */
    public void showHorizontal(boolean smooth) {
        updateMode(true, smooth);
    }

    /** Page by page across the screen when horizontal, else one strip down it. */
    public void updateMode(boolean horizontal, boolean smooth) {
        if (this.horizontal == horizontal) {
            return;
        }
        this.horizontal = horizontal;
        // Read before the manager is replaced, because the new manager has laid out nothing yet.
        // For example, if page 4 is at the top of the strip, the view is still on page 4 after
        // switching across.
        int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        setLayoutManager(new LinearLayoutManager(getContext(),
                horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        // Null detaches the snap helper, so the strip scrolls freely again.
        snapHelper.attachToRecyclerView(horizontal ? this : null);
        // Position 0 needs no scroll, and -1 means nothing was on screen.
        if (first > 0) {
            if (smooth) {
                smoothScrollToPosition(first);
            } else {
                scrollToPosition(first);
            }
        }
    }

    private class PageAdapter extends Adapter<CartoonViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return pages.get(position).type;
        }

        @Override
        public CartoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CartoonViewHolder.create(getContext(), viewType, itemClickListener);
        }

        @Override
        public void onBindViewHolder(CartoonViewHolder holder, int position) {
            holder.bind(pages.get(position), position);
        }

        @Override
        public void onViewRecycled(CartoonViewHolder holder) {
            // The holder's stored position can be out of range after setPages has put in a shorter
            // list, so recycle runs only for a page that still exists.
            if (holder.position >= 0 && holder.position < pages.size()) {
                holder.recycle(pages.get(holder.position), holder.position);
            }
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
