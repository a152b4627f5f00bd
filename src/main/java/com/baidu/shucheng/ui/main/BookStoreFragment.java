/*
 * Builds a store screen as a tab strip and a pager of page fragments, one per navigation entry
 * from the home config (at most ten), created lazily the first time the view exists and the
 * fragment is visible. loadData drives setup: it reloads the config, sizes the per-page top bar
 * states, binds views and then attaches the adapter. A fast vertical fling on a page slides the
 * top container out or back and records that state for the page. Selecting another page replays
 * that page's stored state after a short delay. The search box and category button open other
 * screens, and back steps through web view history.
 */
package com.baidu.shucheng.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.ConfigBean;
import com.baidu.shucheng.ad.AdLoader;
import com.baidu.shucheng.modularize.PageFragment;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.view.linearlayout.TabContainer;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.home.HomeConfigHelper;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.zone.SearchActivity;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.adapter.BaseFragmentPagerAdapter;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;
import cn.computron.stat.Analytics;

import java.util.List;

public class BookStoreFragment extends LazyBaseFragment implements View.OnClickListener, AdLoader.OnPullAdListener {
    /**
     * Indexed by pager position; onKeyDown reads it only when it is non-null and longer than the
     * current item index.
     */
    private List<View> webViews;
    /**
     * Holds at most ten entries and sets the tab count, the page count and the length of
     * pageStates, so all three agree.
     */
    private List<ConfigBean.NavConfig> navConfigs;
    private PagerSlidingTabStrip tabStrip;
    private String searchHint;
    private int overflingDistance;
    private int minFlingVelocity;
    private View topBar;
    private View topContainer;
    /**
     * Assigned in bindViews, so it stays null until loadData has run.
     */
    ViewPagerCompat pager;

    public static BookStoreFragment newInstance() {
        return new BookStoreFragment();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookstore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void loadData() {
        // shouldLoad is true only once per created view, so the pager is not rebuilt when both
        // onViewCreated and a visibility change call this method.
        if (!shouldLoad()) {
            return;
        }
        // The pager must be bound here before the adapter is set, and the adapter must be set
        // before setViewPager so the strip sees the real page count.
        initBookStore();
        BookStoreFragment.PageAdapter pagerAdapter = new BookStoreFragment.PageAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
        pager.setCurrentItem(0);
        dataLoaded = true;
    }

    private void initViews(View view) {
        // The config is read before the tab provider is installed, because the provider reads
        // navConfigs for the tab count and titles.
        loadNavConfigs();
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.nv_tabs_bookstore);
        tabStrip.setTabProvider(new PagerSlidingTabStrip.TabProvider() {

            @Override
            public View createTabView(ViewGroup parent, int position) {
                View tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.psts_tab, null, false);
                TextView title = (TextView) tabView.findViewById(R.id.psts_tab_title);
                if (title != null) {
                    title.setText(navConfigs.get(position).title);
                }

                return tabView;
            }

            @Override
            public int getTabCount() {
                return navConfigs.size();
            }
        });
    }

    private void initBookStore() {
        // Runs only after the view exists because getView() must be non-null; navConfigs is
        // reloaded first because setupAnimators sizes pageStates from it.
        loadNavConfigs();
        loadSearchHint();
        overflingDistance = ViewConfiguration.get(getView().getContext()).getScaledOverflingDistance();
        minFlingVelocity = ViewConfiguration.get(getView().getContext()).getScaledMinimumFlingVelocity();
        setupAnimators();
        bindViews(getView());
    }

    private void bindViews(View parent) {
        topBar = parent.findViewById(R.id.topBar);
        parent.findViewById(R.id.input_container).setOnClickListener(this);
        TextView category = (TextView) parent.findViewById(R.id.right_view);
        category.setVisibility(View.VISIBLE);
        category.setOnClickListener(this);

        pager = (ViewPagerCompat) parent.findViewById(R.id.nv_pager_bookstore);
        // Keeps pages within five positions of the current one attached, so getPageFragment can
        // find them by tag during animations.
        pager.setOffscreenPageLimit(5);
        topContainer = parent.findViewById(R.id.top_container);
        ((BaseActivity) getHostActivity()).updateTopView(topContainer, pager);
        // The host activity must be a BaseActivity, or this cast throws.
        tabStrip = (PagerSlidingTabStrip) parent.findViewById(R.id.nv_tabs_bookstore);

        tabStrip.setOnTabSelectedListener(createTabListener());
        tabStrip.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Any pending run is cancelled before reposting, so only the last selection within
                // 300 ms changes the bar. A quick swipe from page 0 to 1 to 2 applies only page
                // 2's state.
                pager.removeCallbacks(topBarRunnable);
                topBarRunnable.setPosition(position);
                pager.postDelayed(topBarRunnable, 300L);
                pager.post(homeTabRunnable);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // The shown page id is logged once each time scrolling settles.
                    case ViewPagerCompat.SCROLL_STATE_IDLE:
                        if (pager != null) {
                            try {
                                // If the lookup throws, the error is logged and dropped so the
                                // scroll callback does not fail.
                                StatUtil.logEvent(ApplicationInit.appContext, "menu", navConfigs.get(pager.getCurrentItem()).pageId);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                        break;
                }
            }
        });
        // Sets the same provider again, now reading the navConfigs list refreshed by
        // initBookStore.
        tabStrip.setTabProvider(new PagerSlidingTabStrip.TabProvider() {
            @Override
            public View createTabView(ViewGroup parent, int position) {
                View tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.psts_tab, null, false);
                TextView title = (TextView) tabView.findViewById(R.id.psts_tab_title);
                if (title != null) {
                    title.setText(navConfigs.get(position).title);
                }

                return tabView;
            }

            @Override
            public int getTabCount() {
                return navConfigs.size();
            }
        });
    }

    // Top bar state remembered for each page
    private int[] pageStates;
    /**
     * Values stored in pageStates; setupAnimators starts every page as shown, and flings switch a
     * page between shown and hidden.
     */
    private int STATE_INIT = 0;
    private int STATE_SHOWN = 1;
    private int STATE_HIDDEN = 2;

    /**
     * The distance, in pixels, that the top container slides; at a density of 3 it is about 168
     * px.
     */
    int topBarHeight = UrlUtil.dipToPx(ApplicationInit.appContext, 56.0F);

    /**
     * Field initializers run in order, so topBarHeight is already computed here; declared after
     * these lines, it would still be 0.
     */
    private ValueAnimator hideAnimator = ValueAnimator.ofInt(0, -topBarHeight);
    private ValueAnimator showAnimator = ValueAnimator.ofInt(-topBarHeight, 0);
    private AnimatorSet hideSet = new AnimatorSet();
    private AnimatorSet showSet = new AnimatorSet();
    TopBarRunnable topBarRunnable = new TopBarRunnable();

    /**
     * Needs navConfigs loaded first. It marks every page as shown, then wires the hide and show
     * animators to translate topContainer. It pairs each with an animator that moves the current
     * page's content, so both slide over the same 200 ms.
     */
    public void setupAnimators() {
        pageStates = new int[navConfigs.size()];
        for (int i = 0; i < pageStates.length; i++) {
            pageStates[i] = STATE_SHOWN;
        }
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topContainer.setTranslationY((Integer) animation.getAnimatedValue());
            }
        });

        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding ends with the bar invisible, and TopBarRunnable reads that visibility as
                // the hidden state.
                topBar.setVisibility(View.INVISIBLE);
            }
        });

        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topContainer.setTranslationY((Integer) animation.getAnimatedValue());
            }
        });
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
                // If a hide is still running, the show starts from the hide's current value (for
                // example -60 to 0 rather than -168 to 0), so the bar does not jump; then the hide
                // is cancelled.
                if (hideAnimator.isRunning()) {
                    showAnimator.setIntValues((Integer) hideAnimator.getAnimatedValue(), 0);
                    if (hideAnimator != null) {
                        hideAnimator.cancel();
                    }
                } else {
                    showAnimator.setIntValues(-topBarHeight, 0);
                }

                topBar.setVisibility(View.VISIBLE);
            }
        });
        // Moves the current page's content together with the top bar
        ValueAnimator hideTabAnimator = ValueAnimator.ofInt(0, -topBarHeight);
        hideTabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer obj = (Integer) animation.getAnimatedValue();
                PageFragment pageFragment = getPageFragment(pager.getCurrentItem());
                // Offset is the animated value plus topBarHeight. With a 168 px bar, values 0 to
                // -168 give offsets 168 to 0, so the content top follows the bar's lower edge. The
                // current page fragment must exist, or this line fails.
                pageFragment.setScrollOffset((float) (obj.intValue() + topBarHeight));
            }
        });

        hideSet.setDuration(200);
        hideSet.play(hideAnimator).with(hideTabAnimator);

        ValueAnimator showTabAnimator = ValueAnimator.ofInt(-topBarHeight, 0);
        showTabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer obj = (Integer) animation.getAnimatedValue();
                PageFragment pageFragment = getPageFragment(pager.getCurrentItem());
                // Runs in the opposite direction to the hide: values -168 to 0 give offsets 0 to
                // 168, putting the content back below the bar.
                pageFragment.setScrollOffset((float) (obj.intValue() + topBarHeight));
            }
        });

        showSet.setDuration(200);
        showSet.play(showAnimator).with(showTabAnimator);
    }

    private void loadNavConfigs() {
        navConfigs = HomeConfigHelper.getNavConfigs();
        if (navConfigs.size() > 10) {
            // Entries after the tenth are dropped; subList returns a view backed by the list from
            // the helper.
            navConfigs = navConfigs.subList(0, 10);
        }
    }

    private void loadSearchHint() {
        searchHint = HomeConfigHelper.getSearchHint();
        // An empty hint leaves the field's layout text in place, but searchHint is still passed to
        // the search screen as it is.
        if (!TextUtils.isEmpty(searchHint)) {
            ((TextView) getView().findViewById(R.id.input)).setText(searchHint);
        }
    }

    @Override
    public void onPullAd() {
        Logger.e("BookStoreFragment onPullAd");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the current page's web view can go back. Otherwise this
        // returns false without calling super. Menu is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = false;
            if (webViews != null && pager != null && webViews.size() > pager.getCurrentItem()) {
                View webContainer = webViews.get(pager.getCurrentItem());
                if (webContainer != null) {
                    BaseWebView webView = (BaseWebView) webContainer.findViewById(R.id.book_store_webview);
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        handled = true;
                    }
                }
            }
            return handled;

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Brings the top bar in line with the state stored for the selected page
    class TopBarRunnable implements Runnable {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Compares the page's stored state with the bar's current visibility and animates only
            // when they differ. For example, page 2 stored as hidden while the bar is visible
            // starts hideAnimator. Only the bar moves here; the page content offset is not
            // changed.
            int state = pageStates[position];
            int currentState = topBar.getVisibility() == View.VISIBLE ? STATE_SHOWN : STATE_HIDDEN;
            if (state == currentState) {
                return;
            }
            pageStates[position] = state;
            if (state == STATE_SHOWN) {
                showAnimator.start();
            } else {
                hideAnimator.start();
            }
        }
    }

    public PagerSlidingTabStrip.OnTabSelectedListener createTabListener() {
        return new PagerSlidingTabStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
            }

            @Override
            public void onTabClicked(int position) {
                // Only a click on the tab at index 5 logs the search-button analytics event.
                if (position == 5) {
                    Analytics.onEvent(getHostActivity(), "bookStore_searchBtn_click");
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_view:
                StatUtil.logEvent(ApplicationInit.appContext, "menu", "fenlei");
                CommWebViewActivity.start((Context) getActivity(), ServerConfig.getUrl(5));
                Analytics.onEvent(getHostActivity(), "store_category");
                break;
            case R.id.input_container:
                Analytics.onEvent(getHostActivity(), "search_store_click");
                SearchActivity.start(v.getContext(), null, searchHint);
                break;
            default:
                break;
        }
    }

    private PageFragment getPageFragment(int position) {
        // Looks up the fragment by the tag the adapter gives to this pager id and position; the
        // result is null if that page was never instantiated.
        return (PageFragment) getChildFragmentManager().findFragmentByTag(BaseFragmentPagerAdapter.makeFragmentName(pager.getId(), position));
    }

    /**
     * Posted on every page selection. If the parent is a HomeFragment whose pager is not on index
     * 1, it moves that pager and its tab container to index 1. With any other parent it does
     * nothing.
     */
    Runnable homeTabRunnable = new Runnable() {
        @Override
        public void run() {
            Fragment hostFragment = getParentFragment();
            if (hostFragment instanceof HomeFragment) {
                ViewPagerCompat pager = ((HomeFragment) hostFragment).getViewPager();
                if (pager != null && pager.getCurrentItem() != 1) {
                    pager.setCurrentItem(1);
                    TabContainer tabContainer = ((HomeFragment) hostFragment).getTabContainer();
                    if (tabContainer != null) {
                        tabContainer.selectTab(1);
                    }
                }
            }
        }
    };

    private class PageAdapter extends BaseFragmentPagerAdapter {
        private PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the pageId at the same index in navConfigs.
            return PageFragment.newInstance(navConfigs.get(position).pageId);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            PageFragment object = (PageFragment) super.instantiateItem(container, position);
            // The FragmentManager can hand back an existing fragment, so the listener and the
            // starting offset are applied only once per fragment instance.
            if (object.getScrollListener() == null) {
                object.setScrollListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        // Flings at or below the system minimum velocity are ignored. A positive
                        // velocity hides the bar and a negative one shows it, only when the page's
                        // state actually changes. Returning false lets the list still perform its
                        // own fling.
                        if (Math.abs(velocityY) <= minFlingVelocity) {
                            return false;
                        }
                        int state = pageStates[position];
                        if (velocityY > 0 && state != STATE_HIDDEN) {
                            pageStates[position] = STATE_HIDDEN;
                            hideSet.start();
                        } else if (velocityY < 0 && state != STATE_SHOWN) {
                            pageStates[position] = STATE_SHOWN;
                            showSet.start();
                        }
                        return false;
                    }
                });
                // A new page starts offset by the full bar height, so its content begins below the
                // shown bar.
                object.setScrollOffset(topBarHeight);
            }

            return object;
        }

        @Override
        public int getCount() {
            return navConfigs.size();
        }
    }
}
