/*
 * Shows search results in a view pager with three tabs, for books, listening and comics, each
 * backed by a ResultPageFragment. onViewCreated builds the three pages from the "keyword"
 * argument, then attaches the pager, adapter and tab strip. The adapter hands out those same
 * prebuilt instances in list order. A new keyword goes straight to the current page only. Other
 * pages get it on selection if they report that their keyword changed, after which they reset
 * paging and request data again. The bulk refresh, reload and bookshelf-state methods loop over
 * all three pages.
 */
package com.baidu.shucheng91.zone;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.BookshelfActions;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;

import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng.ui.frame.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment {
    private ViewPagerCompat viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Type codes passed to ResultPageFragment.newInstance. Tabs are ordered book (1), listening
     * (3), comic (2), so a tab's position is not its type value.
     */
    public static int TYPE_BOOK = 1;
    public static int TYPE_LISTENING = 3;
    public static int TYPE_COMIC = 2;
    private View rootView;
    private ResultPagerAdapter pagerAdapter;
    private String keyword;
    private List<ResultPageFragment> resultFragments = new ArrayList<>();

    private void initBookshelfFilter() {
        if (isFinishing())
            return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BookshelfActions.ACTION_BOOK_STATE_CHANGED);//书籍状态更新广播
        filter.addAction("com.nd.android.pandareader.actionAddedBookshelf");//本地添加书架广播
    }

    private void initFragments() {
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
        }
        // The order of adds fixes positions 0, 1 and 2, which must match the tab titles in
        // getCustomTabView and the page names in onPageSelected.
        resultFragments.add(ResultPageFragment.newInstance(keyword, TYPE_BOOK));
        resultFragments.add(ResultPageFragment.newInstance(keyword, TYPE_LISTENING));
        resultFragments.add(ResultPageFragment.newInstance(keyword, TYPE_COMIC));
    }


    private void initViewPager() {
        viewPager = (ViewPagerCompat) findView(R.id.search_result_vp);

        // With three pages, a limit of 3 keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.search_result_tabs);

        pagerAdapter = new ResultPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug("----onPageSelected" + position);
                // A page whose keyword has not changed is left alone. Otherwise it takes the
                // stored keyword, goes back to its first page and requests data again.
                if (currentFragment() == null || !currentFragment().isKeywordChanged()) {
                } else {
                    currentFragment().setKeyword(keyword);
                    currentFragment().resetPage();
                    currentFragment().requestData(false);
                }

                // Positions outside 0 to 2 are reported with an empty page name.
                String pageName = "";
                switch (position) {
                    case 0:
                        pageName = "searchResultPageBook";
                        break;
                    case 1:
                        pageName = "searchResultPageListening";
                        break;
                    case 2:
                        pageName = "searchResultPageComic";
                        break;
                }
                StatHelper.onPageShow(getContext(), pageName, null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
        // The first page shown, the book tab, is reported here directly.
        StatHelper.onPageShow(getContext(), "searchResultPageBook", null);
    }

    public static SearchResultFragment newInstance(String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    public ResultPageFragment currentFragment() {
        if (viewPager == null) {
            // pager not created yet
            return resultFragments.size() > 1 ? resultFragments.get(0) : null;
        }
        // An index past the end of the list, for example after onDestroy has cleared it, gives
        // null.
        int index = viewPager.getCurrentItem();
        if (resultFragments.size() > index) {
            return resultFragments.get(index);
        }
        return null;
    }

    /**
     * Each page is cleared, reloaded and asked for data with true, unlike the false used on tab
     * selection.
     */
    public void refreshResults() {
        for (ResultPageFragment f : resultFragments) {
            f.clearResults();
            f.reload();
            f.requestData(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        resultFragments.clear();
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragments();
        initViewPager();
        initBookshelfFilter();
    }

    public void reloadResults() {
        for (ResultPageFragment f : resultFragments) {
            f.reload();
        }
    }

    public void refreshBookshelfState() {
        for (ResultPageFragment f : resultFragments) {
            f.refreshBookshelfState();
        }
    }

    /**
     * The stored keyword is what other pages pick up later in onPageSelected. Only the current
     * page is updated here.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (currentFragment() != null) {
            currentFragment().setKeyword(keyword);
        }
    }

    /**
     * Filters apply to the visible page only; the other pages keep their own filters.
     */
    public void applyFilter(String letter, String wordCount, String rank, boolean accuracy) {
        if (currentFragment() != null) {
            currentFragment().applyFilter(letter, wordCount, rank, accuracy);
        }
    }

    public class ResultPagerAdapter extends com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            // The tab view is inflated without a parent, and the tab strip attaches it. Positions
            // other than 0 to 2 get no title.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.relation_filter, null, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            switch (position) {
                case 0:
                    textView.setText("书籍");
                    break;
                case 1:
                    textView.setText("听书");
                    break;
                case 2:
                    textView.setText("漫画");
                    break;
            }

            return view;
        }


        @Override
        public Fragment getItem(int position) {
            return resultFragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 3, which must equal the number of pages that initFragments adds, since
            // getItem indexes that list directly.
            return 3;
        }
    }
}
