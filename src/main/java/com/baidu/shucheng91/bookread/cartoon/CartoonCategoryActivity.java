/*
 * Shows cartoon categories: it downloads filter and rank conditions, builds one CategoryFragment
 * page per filter condition in categoryPager, and pages the same categories 14 at a time in
 * rankPager with a dot indicator. Swiping categoryPager moves rankPager so the current category
 * stays on the visible rank page. Vertical flings in a page's list collapse or expand the filter
 * header by animating filterLayout's translation together with that fragment's header space.
 * onCreate must run initView, setupPagers and initAnimations in that order, since each one uses
 * views or fields set by the one before. The collapsed flag is shared by the fling listener, page
 * selection and expandFilter.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baidu.netprotocol.CartoonCategoryBean;
import com.baidu.shucheng.ui.common.ViewStateController;
import com.baidu.shucheng.ui.view.textview.BoldTextView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.bookread.cartoon.adapter.RankAdapter;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.view.PagerIndicator;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

import java.util.ArrayList;

public class CartoonCategoryActivity extends SlidingBackActivity implements CategoryFragment.ExpandListener, View.OnClickListener {

    private ImageButton backButton;
    private ImageButton closeButton;
    private BoldTextView titleView;
    private BoldTextView toolbarTitle;
    private LinearLayout errorView;
    private ViewStateController stateView;

    private ViewPager categoryPager;
    private FrameLayout headerFrame;
    private LinearLayout filterLayout;

    private ViewPager rankPager;
    private PagerIndicator pageIndicator;

    /**
     * Number of 14-slot rank pages, computed in bindCategories.
     */
    private int pageCount;
    /**
     * Distance in pixels (44 dp) that the filter layout slides when it collapses; it is also the
     * full header space given to each fragment.
     */
    private int filterHeight = Utils.dipToPx(ApplicationInit.baseContext, 44.0f);
    /**
     * True while the filter header is hidden; it decides which animation set a fling starts.
     */
    private boolean collapsed;
    private int minFlingVelocity;

    /**
     * Category value from the "columntype" extra, used to preselect a page after loading.
     */
    private String columnType;

    private NetRequest requestHelper;

    private CategoryPagerAdapter pagerAdapter;
    private RankAdapter rankAdapter;

    /**
     * Set only after a valid response; getItem reads rank.condition from it, so no page may be
     * created before it is set.
     */
    private CartoonCategoryBean.Data categoryData;
    /**
     * Backing list for both adapters; it stays empty until a load succeeds, so the category pager
     * shows no pages before that.
     */
    private ArrayList<CartoonCategoryBean.Category> categories = new ArrayList<>();

    /**
     * The hide and show animators move filterLayout between 0 and -filterHeight; hideSet and
     * showSet run each one together with a matching header-space animator.
     */
    private ValueAnimator hideAnimator = ValueAnimator.ofInt(0, -filterHeight);
    private ValueAnimator showAnimator = ValueAnimator.ofInt(-filterHeight, 0);
    private AnimatorSet hideSet = new AnimatorSet();
    private AnimatorSet showSet = new AnimatorSet();

    /**
     * Moves rankPager at most one page per call so that position falls in its 14-item range: with
     * rank page 0 and position 15, 15 >= 14 moves to page 1; with rank page 1 and position 3, 3 <
     * 14 moves back to page 0.
     */
    private void syncRankPage(int position) {
        if (rankPager == null) {
            return;
        }
        int rankIndex = rankPager.getCurrentItem();
        // each indicator page holds 14 categories
        if (position < rankIndex * 14) {
            rankPager.setCurrentItem(rankIndex - 1);
        } else if (position >= (rankIndex + 1) * 14) {
            rankPager.setCurrentItem(rankIndex + 1);
        }
    }

    /**
     * Shows the loading state, then requests the category URL; only a response with code 0,
     * non-empty content and non-empty filter and rank condition lists is bound, and every other
     * outcome shows the error view.
     */
    private void loadCategories() {
        showLoadingState();
        showWaiting(false, 0);
        String url = UrlBuilder.getCartoonCategoryUrl();
        requestHelper.pull(url, ApiResponse.class, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                hideWaiting();
                // Stops before touching views if the activity is already closing when the response
                // arrives.
                if (isFinishing()) {
                    return;
                }
                if (apiResponse == null || apiResponse.getCode() != 0) {
                    showError();
                    return;
                }
                final String data = apiResponse.getContent();
                if (TextUtils.isEmpty(data)) {
                    showError();
                    return;
                }

                CartoonCategoryBean bean = CartoonCategoryBean.getIns(data);
                // Both lists must be non-empty because each page is built from one filter
                // condition plus the whole rank condition list.
                if (bean != null && bean.data != null && bean.data.filter != null &&
                        bean.data.rank != null && ListUtils.size(bean.data.filter.condition) > 0
                        && ListUtils.size(bean.data.rank.condition) > 0) {
                    categoryData = bean.data;
                    bindCategories();
                } else {
                    showError();
                }

            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                hideWaiting();
                showError();
            }
        });
    }

    /**
     * Needs the views found by initView, and starts the first load once both adapters are
     * attached.
     */
    private void setupPagers() {
        columnType = getIntent().getStringExtra("columntype");
        minFlingVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        categoryPager.setAdapter(pagerAdapter);
        categoryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                syncRankPage(position);
            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page gets a header offset matching the current state: 0 when
                // collapsed, filterHeight when expanded.
                CategoryFragment fragment = getFragmentAt(categoryPager.getCurrentItem());
                if (fragment == null) {
                    return;
                }
                if (collapsed) {
                    fragment.setHeaderOffset(0.0f);
                } else {
                    fragment.setHeaderOffset(filterHeight);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps up to five pages on each side of the current one alive, so their fragments and
        // fling listeners are reused when swiping back.
        categoryPager.setOffscreenPageLimit(5);

        rankAdapter = new RankAdapter(this);
        rankAdapter.bindPager(categoryPager);
        rankPager.setAdapter(rankAdapter);
        loadCategories();

    }

    private void showLoadingState() {
        errorView.setVisibility(View.GONE);
        stateView.showEmpty();
    }

    /**
     * Replaces the list and computes pageCount by rounding up: 30 categories give 30 / 14 = 2 plus
     * 1 for the remainder 2, so 3 pages; 14 give 1; 0 give 0.
     */
    private void bindCategories() {
        categories.clear();
        categories.addAll(categoryData.filter.condition);
        pagerAdapter.notifyDataSetChanged();
        pageCount = ListUtils.size(categories) / 14;
        if (ListUtils.size(categories) % 14 > 0) {
            pageCount++;
        }
        // With one page or none, the indicator is not made visible and the category pager gets 80
        // dp of top padding instead.
        if (pageCount > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setCount(pageCount);
            pageIndicator.setIndex(0);
        } else {
            categoryPager.setPadding(0, Utils.dipToPx(this, 80.0f), 0, 0);
        }
        // Keeps every rank page alive at once.
        rankPager.setOffscreenPageLimit(pageCount);
        rankAdapter.setPageInfo(pageCount, 14);
        rankAdapter.setCategories(categories);
        // Preselects the first category whose value, as text, equals columnType; if none matches
        // or the extra is absent, the pager stays on page 0.
        for (int i = 0; i < categories.size(); i++) {
            if (TextUtils.equals(columnType, categories.get(i).value + "")) {
                categoryPager.setCurrentItem(i);
                break;
            }
        }
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleView = (BoldTextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.wxmission_key37));
        titleView.getPaint().setFakeBoldText(false);
        backButton.setOnClickListener(this);

        closeButton = (ImageButton) findViewById(R.id.btn_bottom);
        toolbarTitle = (BoldTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.wxmission_key37));
        closeButton.setOnClickListener(this);

        errorView = (LinearLayout) findViewById(R.id.banner_error);
        // Retrying from the state view starts the whole load again.
        stateView = new ViewStateController(findViewById(R.id.result_view),
                findViewById(R.id.progress_layout), new ViewStateController.RetryListener() {
            @Override
            public void onRetry() {
                loadCategories();
            }
        });

        categoryPager = (ViewPager) findViewById(R.id.category_pager);
        headerFrame = (FrameLayout) findViewById(R.id.header_frame);
        filterLayout = (LinearLayout) findViewById(R.id.cartoon_filter_layout);

        rankPager = (ViewPager) findViewById(R.id.rank_pager);

        pageIndicator = (PagerIndicator) findViewById(R.id.pager_indicator);
        pageIndicator.setColor(getResources().getColor(R.color.color_ffcf3b), getResources().getColor(R.color.color_dddddd));
        pageIndicator.setRadius(Utils.dipToPx(this, 3.0f));
        pageIndicator.setSpace(Utils.dipToPx(this, 7.0f));
        // The indicator follows the rank pager only when there is more than one page.
        rankPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageIndicator != null && pageCount > 1) {
                    pageIndicator.setIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CartoonCategoryActivity.class));
    }

    /**
     * columntype is read back in setupPagers to choose the first page shown.
     */
    public static void startWithColumn(Context context, String columnType, String moduleName) {
        Intent intent = new Intent(context, CartoonCategoryActivity.class);
        intent.putExtra("columntype", columnType);
        intent.putExtra("modulename", moduleName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cartoon_category);
        requestHelper = new NetRequest();
        initView();
        setupPagers();
        initAnimations();
        updateTopView(findViewById(R.id.cartoon_root_view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared CartoonLoader instance when this screen is destroyed.
        CartoonLoader.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One CategoryFragment per entry in categories; getCount is 0 until bindCategories fills the
     * list, so getItem never runs before categoryData is set.
     */
    private class CategoryPagerAdapter extends com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter {

        private CategoryPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            CategoryFragment fragment = CategoryFragment.newInstance(categories.get(position), categoryData.rank.condition);
            fragment.setExpandListener(CartoonCategoryActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return ListUtils.size(categories);
        }

        /**
         * super.instantiateItem can return an existing fragment, so the fling listener and initial
         * header space are set only on the first pass, when no listener is attached yet.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final CategoryFragment fragment = (CategoryFragment) super.instantiateItem(container, position);
            if (fragment.getOnFlingListener() == null) {
                fragment.setOnFlingListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        // Only flings faster than the system minimum count; positive velocityY
                        // collapses an expanded header and negative velocityY expands a collapsed
                        // one, and returning false lets the list still fling normally.
                        if (Math.abs(velocityY) > minFlingVelocity) {
                            if (velocityY > 0 && !collapsed) {
                                collapsed = true;
                                hideSet.start();
                            } else if (velocityY < 0 && collapsed) {
                                collapsed = false;
                                showSet.start();
                            }
                        }
                        return false;
                    }
                });
                fragment.setHeaderSpace(filterHeight);
            }
            return fragment;
        }
    }

    /**
     * Looks the fragment up by the tag built from the pager id and position; returns null when
     * that page has not been created.
     */
    private CategoryFragment getFragmentAt(int position) {
        return (CategoryFragment) getSupportFragmentManager().findFragmentByTag(
                com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter.makeFragmentTag(categoryPager.getId(), position));
    }

    /**
     * Called by a fragment to show the filter header again; it does nothing when the header is
     * already expanded.
     */
    @Override
    public void expandFilter() {
        if (collapsed) {
            collapsed = false;
            if (showSet != null) {
                showSet.start();
            }
        }
    }

    /**
     * Each animator and set runs for 200 ms; the hide animator makes headerFrame invisible when it
     * ends.
     */
    public void initAnimations() {
        collapsed = false;
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                filterLayout.setTranslationY(value);
            }
        });
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                headerFrame.setVisibility(View.INVISIBLE);
            }
        });

        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                filterLayout.setTranslationY(value);
            }
        });
        // If a hide is still running, the show starts from the hide's current value so the layout
        // does not jump, and the hide is cancelled; cancelling fires its end listener, which hides
        // headerFrame, so the frame is made visible again only after that.
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
                if (hideAnimator.isRunning()) {
                    showAnimator.setIntValues((Integer) hideAnimator.getAnimatedValue(), 0);
                    if (hideAnimator != null) {
                        hideAnimator.cancel();
                    }
                } else {
                    showAnimator.setIntValues(-filterHeight, 0);
                }
                headerFrame.setVisibility(View.VISIBLE);
            }
        });

        // Header space is filterHeight + value, so it shrinks from filterHeight to 0; with
        // filterHeight 132, a value of -66 halfway through leaves 66.
        ValueAnimator hideListViewAnimator = ValueAnimator.ofInt(0, -filterHeight);
        hideListViewAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            CategoryFragment fragment = getFragmentAt(categoryPager.getCurrentItem());
            if (fragment != null) {
                fragment.setHeaderSpace(filterHeight + value);
            }
        });
        hideSet.setDuration(200);
        hideSet.play(hideAnimator).with(hideListViewAnimator);

        // The reverse of the hide case: header space grows from 0 back to filterHeight.
        ValueAnimator showListViewAnimator = ValueAnimator.ofInt(-filterHeight, 0);
        showListViewAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            CategoryFragment fragment = getFragmentAt(categoryPager.getCurrentItem());
            if (fragment != null) {
                fragment.setHeaderSpace(filterHeight + value);
            }
        });
        showSet.setDuration(200);
        showSet.play(showAnimator).with(showListViewAnimator);
    }

    /**
     * Shows the error banner and picks the state view's mode according to whether the network is
     * connected.
     */
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
        if (NetworkUtils.isConnected(this)) {
            stateView.showContent();
        } else {
            stateView.showLoading();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button and the bottom button both close the screen.
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_bottom:
                finish();
                break;
        }
    }

}
