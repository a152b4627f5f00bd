/*
 * Shows a category's books in a ViewPager with one list fragment per rank tab, and acts as the
 * view side of CategoryPresenter. onCreate builds the presenter, then wires the pager, the adapter
 * and the custom tab strip. onFilterLoaded builds the tabs and hands the filter to the tab strip,
 * which issues the requests. onBooksLoaded and onLoadNextPage route results to the fragment for a
 * given tab index. A per-tab flag in loadedTabs lets each fragment trigger only one load-more or
 * retry request until a result for that tab comes back.
 */
package com.baidu.shucheng.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.CategoryFilterBean;
import com.baidu.netprotocol.CategoryResultBean;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends SlidingBackActivity implements View.OnClickListener, CategoryPresenter.CategoryView {
    private CategoryPagerSlidingTabStrip tabStrip;
    private Button retryButton;
    private TextView titleView;
    private ImageView backView;
    private LinearLayout errorView;
    private CategoryPresenter presenter;
    private ViewPagerCompat pager;
    private CategoryPagerAdapter pagerAdapter;

    // Marks tabs with a request in flight so repeated fragment callbacks don't resend it
    private SparseArray<Boolean> loadedTabs = new SparseArray<>(3);

    /**
     * initPresenter must run before initViews, because initViews passes the presenter to the tab
     * strip through setCategoryHelper. Swapping them would leave the strip with a null helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initPresenter();
        initViews();
        bindListeners();
    }

    private void initPresenter() {
        presenter = new CategoryPresenter(this, getIntent().getStringExtra("columntype"));
    }

    private void initViews() {
        errorView = (LinearLayout) findViewById(R.id.category_errorview);
        retryButton = (Button) errorView.findViewById(R.id.retry);
        tabStrip = (CategoryPagerSlidingTabStrip) findViewById(R.id.category_pager_sliding_tabstrip);
        backView = (ImageView) findViewById(R.id.left_view);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("title"));
        pager = (ViewPagerCompat) findViewById(R.id.pager_category);
        // Keeps two pages on each side of the current one attached to the pager instead of
        // destroying their views.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
        tabStrip.setCategoryHelper(presenter);

        updateTopViewForFixedHeight(findViewById(R.id.root_view_id));
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * The three extras written here are read back later: columntype in initPresenter and
     * onFilterLoaded, title in initViews, and modulename in onFilterLoaded.
     */
    public static void startCategory(Context context, String title, String columnType, String moduleName) {
        Intent categoryIntent = new Intent(context, CategoryActivity.class);
        categoryIntent.putExtra("title", title);
        categoryIntent.putExtra("columntype", columnType);
        categoryIntent.putExtra("modulename", moduleName);
        context.startActivity(categoryIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            // The error view is hidden before the presenter reloads, so it stays hidden unless
            // showErrorView is called again.
            case R.id.retry:
                errorView.setVisibility(View.GONE);
                presenter.reload();
                break;
        }
    }

    /**
     * Runs on every touch before the event is dispatched. The slide-back gesture is therefore
     * enabled only while the first page is in view, and disabled on every other page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pager.getCurrentItem() == 0) {
            setSlidingEnable(true);
        } else {
            setSlidingEnable(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null bean is ignored entirely, and that tab's flag is left as it was. For a non-null bean,
     * isnext 1 gives hasMore true and 0 gives false. The tab's flag is then cleared so its
     * fragment may request again. Note that refresh is negated before it reaches showResults.
     */
    @Override
    public void onBooksLoaded(CategoryResultBean categoryBook, int index, boolean refresh) {
        if (categoryBook != null) {
            boolean hasMore = categoryBook.getIsnext() == 1;
            List<CategoryResultBean.CategoryResult> books = categoryBook.getBooks();
            loadedTabs.append(index, false);
            pagerAdapter.loadBooks(books, index, refresh, hasMore);
        }
    }

    /**
     * Clears the tab's in-flight flag, then tells that tab's fragment to request its next page.
     */
    @Override
    public void onLoadNextPage(int index) {
        loadedTabs.append(index, false);
        pagerAdapter.loadNextPage(index);
    }

    /**
     * The adapter builds its fragments before the tab strip receives the filter. setData then
     * requests tab 0, so a fragment already exists at that index when its results are delivered.
     */
    @Override
    public void onFilterLoaded(CategoryFilterBean categoryFilter) {
        pagerAdapter.setFilter(categoryFilter);
        tabStrip.setData(categoryFilter, getIntent().getStringExtra("columntype"),
                getIntent().getStringExtra("modulename"));
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        showWaiting(false, 0);
    }

    @Override
    public void hideLoading() {
        hideWaiting();
    }

    /**
     * fragments and tabTitles are parallel lists. Index i in both matches tab position i in the
     * strip and key i in loadedTabs.
     */
    private class CategoryPagerAdapter extends BaseFragmentPagerAdapter implements PagerSlidingTabStrip.TabViewProvider {
        private List<FragmentListView> fragments = new ArrayList<>();
        private List<String> tabTitles = new ArrayList<>();
        private CategoryFilterBean filterBean;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Inflates a fresh tab view for each call and labels it with the title stored at the same
         * position.
         */
        @Override
        public View getTabView(ViewGroup parent, int position) {
            final View tab = LayoutInflater.from(parent.getContext()).inflate(R.layout.psts_tab, null, false);
            TextView tabTitle = (TextView) tab.findViewById(R.id.psts_tab_title);
            tabTitle.setText(tabTitles.get(position));
            return tab;
        }

        /**
         * Rebuilds the tab and fragment lists, then notifies the pager that its page count may
         * have changed.
         */
        public void setFilter(CategoryFilterBean filterBean) {
            this.filterBean = filterBean;
            buildTabs();
            notifyDataSetChanged();
        }

        /**
         * Tabs come from the rank conditions, one per condition in list order. If the bean, data,
         * rank or condition list is null or empty, nothing is cleared and any earlier tabs remain.
         */
        private void buildTabs() {
            if (filterBean != null) {
                CategoryFilterBean.Data data = filterBean.getData();
                if (data != null) {
                    final CategoryFilterBean.FilterData tabFilter = data.getRank();
                    if (tabFilter != null) {
                        List<CategoryFilterBean.Condition> conditions = tabFilter.getCondition();
                        if (conditions != null && conditions.size() != 0) {
                            tabTitles.clear();
                            fragments.clear();
                            for (int i = 0; i < conditions.size(); i++) {
                                final CategoryFilterBean.Condition condition = conditions.get(i);
                                tabTitles.add(condition.getTitle());
                                final FragmentListView fragment = new FragmentListView();
                                // Each new tab starts with no request in flight.
                                loadedTabs.append(i, false);
                                // The index is copied into a final local so each listener keeps
                                // its own tab, not the loop counter.
                                final int tabIndex = i;
                                fragment.setLoadListener(new FragmentListView.LoadListener() {
                                    @Override
                                    public void onLoadMore() {
                                        // Sends at most one next-page request per tab until a
                                        // result clears the flag. For example, two onLoadMore
                                        // calls before a reply produce a single loadNextPage.
                                        if (loadedTabs != null && !loadedTabs.get(tabIndex)) {
                                            tabStrip.loadNextPage(tabIndex);
                                            loadedTabs.append(tabIndex, true);
                                        }
                                    }

                                    @Override
                                    public void onRetry() {
                                        // Uses the same guard as onLoadMore. reloadPage asks for
                                        // the tab's current page again rather than moving forward.
                                        if (loadedTabs != null && !loadedTabs.get(tabIndex)) {
                                            tabStrip.reloadPage(tabIndex);
                                            loadedTabs.append(tabIndex, true);
                                        }
                                    }
                                });
                                fragments.add(fragment);
                            }

                        }
                    }
                }
            }
        }

        /**
         * tabIndex must be within the fragment list; getItem does no bounds check of its own.
         */
        public void loadBooks(List<CategoryResultBean.CategoryResult> books, int tabIndex, boolean refresh, boolean hasMore) {
            final FragmentListView fragment = (FragmentListView) getItem(tabIndex);
            fragment.showResults(books, !refresh, hasMore);
        }

        public void loadNextPage(int tabIndex) {
            final Fragment fragment = getItem(tabIndex);
            ((FragmentListView) fragment).requestNextPage();
        }
    }

}
