/*
 * Builds one GridLayout page of category names for each pager page, with pageSize names per page.
 * Each name carries its index in the whole category list as its tag. A tap moves the bound pager
 * to that index, and markSelected colours the name whose tag equals the pager's current page. Live
 * pages are kept in pages so that recolouring reaches all of them. setPageInfo must supply the
 * page count, and bindPager the pager, before pages appear or taps work.
 */
package com.baidu.shucheng91.bookread.cartoon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.baidu.netprotocol.CartoonCategoryBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The category names above the comic category pager, a page of them at a time (pageSize each);
 * a tap moves the bound pager to that category, and the name of its current page is marked.
 */
public class RankAdapter extends PagerAdapter {

    /**
     * With the default 14 names per page, seven columns make two rows.
     */
    private static final int COLUMNS = 7;

    private final Context context;
    private final List<CartoonCategoryBean.Category> categories = new ArrayList<>();
    private final List<GridLayout> pages = new ArrayList<>();
    private ViewPager categoryPager;
    private int pageCount;
    private int pageSize = 14;

    public RankAdapter(Context context) {
        this.context = context;
    }

    public void bindPager(ViewPager pager) {
        categoryPager = pager;
        // Recolours the names whenever the pager changes page, whether by a swipe or by a tap
        // here.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected();
            }
        });
    }

    public void setPageInfo(int pageCount, int pageSize) {
        this.pageCount = pageCount;
        this.pageSize = pageSize;
    }

    public void setCategories(List<CartoonCategoryBean.Category> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from setPageInfo and not from the categories, so it stays 0 until that
        // call.
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayout page = new GridLayout(context);
        page.setColumnCount(COLUMNS);
        // Example: page 1 with pageSize 14 and 20 categories gives start 14 and end 20, so six
        // names. A page past the list stays empty.
        int start = position * pageSize;
        int end = Math.min(categories.size(), start + pageSize);
        for (int i = start; i < end; i++) {
            final int index = i;
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            int padding = Utils.dipToPx(context, 6);
            name.setPadding(padding, padding, padding, padding);
            name.setText(categories.get(i).name);
            // The tag holds the index in the whole category list, which is also the pager page
            // that markSelected compares with.
            name.setTag(index);
            name.setOnClickListener(v -> {
                if (categoryPager != null) {
                    categoryPager.setCurrentItem(index);
                }
            });
            page.addView(name);
        }
        container.addView(page);
        // destroyItem removes the page again, so only attached pages get recoloured.
        pages.add(page);
        // Colours a new page at once, so its current name is marked without waiting for a page
        // change.
        markSelected();
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(object);
    }

    private void markSelected() {
        // An unbound pager gives -1, which matches no tag, so every name turns gray.
        int current = categoryPager == null ? -1 : categoryPager.getCurrentItem();
        for (GridLayout page : pages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                // The tag is an Object, so the current page is boxed and compared with equals
                // rather than by reference.
                View child = page.getChildAt(i);
                ((TextView) child).setTextColor(context.getResources().getColor(
                        Integer.valueOf(current).equals(child.getTag()) ? R.color.color_ffcf3b : R.color.gray60));
            }
        }
    }
}
