/*
 * Splits a cover list into ViewPager pages. getCount rounds the book count up to whole pages, and
 * each page is built fresh as a vertical LinearLayout of inflated rows that ModuleDispatcher
 * fills, starting at the page's first book. setData only stores the new data; after
 * notifyPagesChanged, getItemPosition's POSITION_NONE makes the pager rebuild every page.
 */
package com.baidu.shucheng.modularize.view;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng91.R;

/**
 * The pages of a cover pager card: the card's books, ITEMS_PER_PAGE to a page, one row each.
 * getItemCount is the number of rows on a page; the selected page is kept across new data.
 */
public class PagerCardAdapter extends PagerAdapter {

    public static final int ITEMS_PER_PAGE = 3;

    private ModuleData moduleData;
    private CoverListBean coverList;
    private int selectedPosition;

    public void setData(ModuleData moduleData, CoverListBean coverList) {
        this.moduleData = moduleData;
        this.coverList = coverList;
    }

    private int bookCount() {
        // A missing list or missing data counts as no books, giving zero rows and zero pages.
        return coverList == null || coverList.getData() == null ? 0 : coverList.getData().size();
    }

    /** Rows on a page: the books up to ITEMS_PER_PAGE. */
    public int getItemCount() {
        return Math.min(ITEMS_PER_PAGE, bookCount());
    }

    @Override
    public int getCount() {
        // Rounds up: 7 books give (7 + 2) / 3 = 3 pages, and 0 books give none.
        return (bookCount() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void notifyPagesChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so the pager destroys and re-instantiates all of them on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Each page gets getItemCount rows, so with 7 books the last page also gets 3 rows for its
        // single book; what the extra rows show is up to bindCoverViews.
        BookCoverViews[] rows = new BookCoverViews[getItemCount()];
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (int i = 0; i < rows.length; i++) {
            View row = inflater.inflate(R.layout.single_layout_book_cover_view, page, false);
            page.addView(row);
            // The two null arguments pass no view for those slots.
            rows[i] = new BookCoverViews(row.findViewById(R.id.author_display_slot),
                    row.findViewById(R.id.v_book_cover_cover), row.findViewById(R.id.book_icon),
                    row.findViewById(R.id.book_title), null, row.findViewById(R.id.book_info),
                    row.findViewById(R.id.book_category), row.findViewById(R.id.book_title_bottom),
                    row.findViewById(R.id.v_book_cover_update_days), row.findViewById(R.id.v_book_cover_tag4),
                    null, row.findViewById(R.id.tv_full_book), row.findViewById(R.id.iv_audio_listen));
        }
        // The first book index is the page times ITEMS_PER_PAGE, so page 2 starts at book 6.
        ModuleDispatcher.bindCoverViews(ModuleDispatcher.STYLE_SINGLE, moduleData, position * ITEMS_PER_PAGE, rows);
        container.addView(page);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
