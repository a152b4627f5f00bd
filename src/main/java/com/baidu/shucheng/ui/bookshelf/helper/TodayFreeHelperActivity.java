/*
 * Builds one pager page for each welfare page whose id maps to a known fragment kind. Null pages,
 * pages without an id and unknown ids are skipped, and the screen closes at once if none remain.
 * The pages and fragments lists stay index-aligned: the adapter reads fragments, while the
 * page-change listener and onPageLoadFailed read pages to keep the static currentPageId in step
 * with the shown page. A failed page is removed from both lists at the same index.
 */
package com.baidu.shucheng.ui.bookshelf.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.TodayCouponFragment;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.TodayDiscountFragment;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.TodayFreeFragment;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.TodayLifeCycleFragment;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.TodayStoryFragment;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the welfare pages (extra "welfare": a {@link BookShelfWelfareBean}) one per page of a
 * pager. A page whose data fails to load is taken out; with no page left the screen closes.
 */
public class TodayFreeHelperActivity extends BaseActivity {

    public static final String EXTRA_WELFARE = "welfare";

    /** The id of the page the user looks at. */
    public static String currentPageId;

    /**
     * Kept at the same indexes as fragments; removing from one list without the other would give
     * currentPageId the wrong page's id.
     */
    private final List<BookShelfWelfareBean.PagesBean> pages = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_free_helper);
        BookShelfWelfareBean welfare = (BookShelfWelfareBean) getIntent().getSerializableExtra(EXTRA_WELFARE);
        if (welfare != null && welfare.getPages() != null) {
            for (BookShelfWelfareBean.PagesBean page : welfare.getPages()) {
                Fragment fragment = createPage(page);
                if (fragment != null) {
                    pages.add(page);
                    fragments.add(fragment);
                }
            }
        }
        // No extra, no pages, or no known id all end here: the screen finishes before pager is set
        // up, so pager stays null.
        if (pages.isEmpty()) {
            finish();
            return;
        }
        // The pager starts at position 0, so the first kept page counts as current until another
        // is selected.
        currentPageId = pages.get(0).getId();
        pager = findViewById(R.id.vp_today_free);
        pager.setAdapter(new PageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPageId = pages.get(position).getId();
            }
        });
    }

    private Fragment createPage(BookShelfWelfareBean.PagesBean page) {
        if (page == null || page.getId() == null) {
            return null;
        }
        // A null id has already returned above, so the string switch never sees null.
        switch (page.getId()) {
            case "today_story":
                return TodayStoryFragment.newInstance(page);
            case "life_cycle":
                return TodayLifeCycleFragment.newInstance(page);
            case "today_free":
                return TodayFreeFragment.newInstance(page);
            case "today_discount":
                return TodayDiscountFragment.newInstance(page);
            case "today_coupon":
                return TodayCouponFragment.newInstance(page);
            default:
                return null;
        }
    }

    /** Takes out the page of a fragment whose data did not load. */
    public void onPageLoadFailed(Fragment fragment) {
        int index = fragments.indexOf(fragment);
        // A fragment not in the list, or a call once the screen is finishing, changes nothing; a
        // second report for the same fragment finds index -1.
        if (index < 0 || isFinishing()) {
            return;
        }
        fragments.remove(index);
        pages.remove(index);
        if (pages.isEmpty()) {
            finish();
            return;
        }
        // The adapter's getItemPosition answers POSITION_NONE for the removed fragment, so the
        // pager drops it; currentPageId is then read from whatever item the pager shows after the
        // change.
        pager.getAdapter().notifyDataSetChanged();
        currentPageId = pages.get(pager.getCurrentItem()).getId();
    }

    private class PageAdapter extends FragmentPagerAdapter {
        PageAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id follows the fragment object, not its position, so a fragment that moves down
            // after a removal keeps its id and the pager does not reuse the removed fragment's
            // slot for it.
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            int index = fragments.indexOf(object);
            // POSITION_NONE makes the pager remove the item; a kept fragment reports its new
            // index.
            return index < 0 ? POSITION_NONE : index;
        }
    }
}
