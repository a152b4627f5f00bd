/*
 * Shows one cartoon category as a paged three-column grid, with a horizontal row of type tabs
 * above it and a footer row below it for loading more. loadArguments reads the category and its
 * types from the arguments and picks the starting type. lazyLoad requests the first page. Every
 * request goes through loadData, which sets the page number and bumps a sequence counter; its
 * callback drops the response if the fragment is detached or a newer request has started. Page-1
 * loads (first load, tab change, pull refresh, empty-state retry) replace the list or show the
 * empty state. Scroll-triggered loads append items, and on failure they turn the footer into a
 * retry button.
 */
package com.baidu.shucheng91.bookread.cartoon;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.CartoonCategoryBean;
import com.baidu.netprotocol.CartoonCategoryDataBean;
import com.baidu.shucheng.modularize.view.NestedRecyclerView;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.common.EmptyStateHelper;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng91.bookread.cartoon.adapter.CartoonCategoryTabAdapter;
import com.baidu.shucheng91.bookread.cartoon.adapter.CartoonGridAdapter;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.bookread.cartoon.common.SpaceItemDecoration;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.view.HeaderRefreshListener;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.DensityUtils;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class CartoonCategoryPageFragment extends LazyBaseFragment {

    /**
     * Stored so that a value set before the view exists is applied to refreshGroup in
     * onViewCreated.
     */
    private float translationY;

    /**
     * Taken from category.value and sent with typeId in every request URL.
     */
    private int categoryId;

    /**
     * Key of the selected tab; starts as the first type or the one marked "active", and tab clicks
     * change it.
     */
    private int typeId;

    private Context context;

    private View rootView;

    private View headView;
    private RecyclerView headRecyclerView;
    private CartoonCategoryTabAdapter headAdapter;

    /**
     * category and types come from the arguments; loadData sends no request while either is
     * missing or types is empty.
     */
    private CartoonCategoryBean.Category category;
    private ArrayList<CartoonCategoryBean.Type> types;

    private RefreshGroup refreshGroup;
    /**
     * Held so a listener set before onViewCreated is still attached to the recycler once it
     * exists.
     */
    private RecyclerView.OnFlingListener flingListener;
    private NestedRecyclerView recyclerView;

    private NetRequest dataLoader;

    private EmptyStateHelper emptyStateHelper;

    /**
     * 21 items make seven full rows of the three-column grid; the scroll listener also uses this
     * value to tell whether the loaded items fill whole pages.
     */
    private int pageSize = 21;
    /**
     * 1-based number of the last requested page: incremented for next-page loads, reset to 1 for
     * page-1 loads, and decremented when a next-page load fails so the retry asks for the same
     * page again.
     */
    private int page;
    /**
     * Set true only after a successful load that leaves fewer items than the server total; the
     * scroll listener clears it before requesting, so further scroll events start no duplicate
     * load.
     */
    private boolean hasMore;
    private boolean loadMoreFailed;
    /**
     * Incremented for each request; callbacks compare it with their captured value, so a pending
     * next-page response is dropped once, for example, a tab switch has started a newer request.
     */
    private int requestSeq;
    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;

    private CartoonGridAdapter gridAdapter;


    /**
     * Packs the category and types into the argument Bundle as parcelables under the keys
     * loadArguments reads back.
     */
    public static CartoonCategoryPageFragment newInstance(CartoonCategoryBean
                                                                  .Category category, ArrayList<CartoonCategoryBean.Type> types) {
        CartoonCategoryPageFragment categoryPageFragment = new
                CartoonCategoryPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        args.putParcelableArrayList("types", types);
        categoryPageFragment.setArguments(args);
        return categoryPageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        dataLoader = new NetRequest();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cartoon_category_page,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        refreshGroup = (RefreshGroup) findChildView(R.id.pull_layout);
        recyclerView = (NestedRecyclerView) findChildView(R.id.recycler);

        final CartoonViewPool pool = CartoonViewPool.getInstance();
        // Sets the shared pool to keep no recycled views for view types 200000 and 100000 before
        // it is attached to this list.
        pool.setMaxRecycledViews(200000, 0);
        pool.setMaxRecycledViews(100000, 0);
        recyclerView.setRecycledViewPool(pool);

        final GridLayoutManager layoutManager = new
                GridLayoutManager(context, 3);
        // Returns the children to the pool when the RecyclerView is detached from its window.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup
                () {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows span all three columns, and each grid item takes one.
                if (gridAdapter != null &&
                        (gridAdapter.isFooterPosition(position) || gridAdapter
                                .isHeaderPosition(position))) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0,
                DensityUtils.dip2px(context, 12.0F)));
        gridAdapter = new CartoonGridAdapter(context);
        recyclerView.setAdapter(gridAdapter);
        // May attach null here if setFlingListener has not been called yet; setFlingListener
        // applies it later.
        recyclerView.setOnFlingListener(flingListener);
        refreshGroup.setTranslationY(translationY);
        refreshGroup.setMode(3);
        refreshGroup.setOnHeaderViewRefreshListener(new
                HeaderRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads page 1 and replaces the list, and the callback ends the
                // refresh animation.
                loadData(true, false);
            }

            @Override
            public void onHeaderReset() {

            }

            @Override
            public void onHeaderPull(int status) {
                // Forwards every header pull event to the host, whatever the status.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });

        // Must run before emptyStateHelper is built, which takes views from headView and
        // loadMoreView. It must also run before loadArguments, which fills headAdapter.
        initHeader();

        emptyStateHelper = new EmptyStateHelper(headView.findViewById(R.id
                .layout_no_data), loadMoreView, new EmptyStateHelper
                .EmptyStateListener
                () {

            @Override
            public void onRetry() {
                // Retrying from the empty state reloads page 1 behind the loading view.
                loadData(false, true);
            }
        });

        initScrollListener();
        loadArguments();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * With no category or no types it shows the empty state and leaves both ids at zero. Otherwise
     * the first type whose is_default is "active" wins: for types A, B(active), C, typeId becomes
     * B's key and tab 1 is selected. With none marked, the first type is used.
     */
    private void loadArguments() {
        category = getArguments().getParcelable("category");
        types = getArguments().getParcelableArrayList("types");
        if (category == null || CollectionUtil.size(types) == 0) {
            showEmptyState();
            return;
        }
        categoryId = category.value;
        headAdapter.setData(types);
        typeId = types.get(0).key;
        for (int i = 0; i < CollectionUtil.size(types); i++) {
            if (TextUtils.equals("active", types.get(i).is_default)) {
                typeId = types.get(i).key;
                headAdapter.setSelected(i);
                break;
            }
        }
    }

    private void initHeader() {
        // Inflated without a parent and added as the adapter's header, so the tab row scrolls with
        // the grid.
        headView = hostActivity.getLayoutInflater().inflate(R.layout
                .item_cartoon_category_head, null);
        headRecyclerView = (RecyclerView) headView.findViewById(R.id.head_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager
                (context, LinearLayoutManager.HORIZONTAL, false);
        headRecyclerView.setLayoutManager(linearLayoutManager);
        headAdapter = new CartoonCategoryTabAdapter(context);
        headRecyclerView.setAdapter(headAdapter);
        headAdapter.setOnTabClickListener(new CartoonCategoryTabAdapter
                .OnTabClickListener() {
            @Override
            public void onTabSelected(int position, int key) {
                // A tab click stores the new key and reloads page 1 behind the loading view.
                typeId = key;
                loadData(false, true);
            }
        });

        gridAdapter.addHeaderView(headView);
        loadMoreView = hostActivity.getLayoutInflater().inflate(R.layout
                .item_load_more, null);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id
                .load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id
                .load_more_text);
        // The footer is inflated without a parent, so it is given full width and a fixed 50dp
        // height here; hideLoadMore makes it INVISIBLE, so it keeps its space.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px
                        (context, 50.0F));
        loadMoreView.setLayoutParams(layoutParams);
        gridAdapter.addFooterView(loadMoreView);
        hideLoadMore();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int
                    newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No scroll-triggered loading once the end is reached or after a failed next-page
                // load.
                if (!hasMore || loadMoreFailed) {
                    return;
                }
                if (dy > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView
                            .getLayoutManager();
                    // The cast holds because GridLayoutManager extends LinearLayoutManager.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                            layoutManager;
                    int lastVisibleItemPosition = linearLayoutManager
                            .findLastVisibleItemPosition();
                    List items = gridAdapter.getItems();
                    // Integer division runs before Math.ceil, so pageCount is the number of whole
                    // pages: 42 items give 2, and 50 items also give 2.
                    int pageCount = (int) Math.ceil(items.size() / pageSize);
                    // Load the next page only near the end and only when the loaded items fill whole pages
                    if (lastVisibleItemPosition >= gridAdapter.getItemCount() -
                            3
                            && pageSize * pageCount == items.size() && items
                            .size() != 0
                            ) {
                        // Cleared before the request so later scroll events do nothing until the
                        // response sets it again.
                        hasMore = false;
                        loadData(false, false);
                        // Called after loadData because loadData's resetLoading hides the footer;
                        // in the other order the spinner would vanish at once.
                        showLoadMoreLoading();
                    }
                }
            }
        });
    }

    /**
     * Clears the list and shows the no-data or no-network state.
     */
    public void showEmptyState() {
        if (gridAdapter != null) {
            // Passing null clears the grid; the cast selects the ArrayList overload of setData.
            gridAdapter.setData((ArrayList) null);
        }
        if (refreshGroup != null) {
            refreshGroup.setBackgroundColor(context.getResources().getColor
                    (R.color.gray60));
        }
        // Current connectivity decides between the no-data and network-error views.
        if (NetworkUtils.isConnected(context)) {
            emptyStateHelper.showNoData();
        } else {
            emptyStateHelper.showNetworkError();
        }
    }

    /**
     * Runs at the start of every request: restores the white background, hides the empty state and
     * footer, and clears loadMoreFailed.
     */
    private void resetLoading() {
        if (refreshGroup != null) {
            refreshGroup.setBackgroundColor(context.getResources().getColor
                    (R.color.white));
        }
        emptyStateHelper.hide();
        hideLoadMore();
        loadMoreFailed = false;
    }

    /**
     * isCickTop is true for a pull refresh, and needScrollToTop is true for the first load, tab
     * changes and empty-state retries; both false means next page. From page 2, a next-page load
     * requests 3, and a tab change requests 1.
     */
    private void loadData(final boolean isCickTop, final boolean needScrollToTop) {
        if (category == null || CollectionUtil.size(types) == 0) {
            emptyStateHelper.showNoData();
            return;
        }
        if (isCickTop) {
            page = 1;
        } else {
            page++;
        }

        if (needScrollToTop) {
            page = 1;
            showLoading(false, 0);
        }

        resetLoading();
        // Captured so the callbacks can recognise a response from a superseded request.
        final int seq = ++requestSeq;


        String url = UrlBuilder.getCategoryUrl(categoryId, typeId, page,
                pageSize);

        dataLoader.load(url, ApiResponse.class, new PullCallback() {
            @Override
            public void onPulled(int id, Object result, NetRequest.ResponseInfo
                    responseType) {
                handleResult(id, (ApiResponse) result, responseType);
            }

            public void handleResult(int id, ApiResponse result, NetRequest
                    .ResponseInfo responseType) {
                // The indicators are ended before the isAdded and sequence checks, so even a
                // dropped response stops the spinner or refresh animation.
                if (needScrollToTop) {
                    hideLoading();
                } else {
                    stopRefresh();
                }
                if (!isAdded()) {
                    return;
                }
                if (seq != requestSeq) {
                    return;
                }
                // Only code 0 with a non-empty body counts as success; every other case falls
                // through to the failure handling at the end.
                if (result != null && result.getCode() == 0) {
                    String response = result.getResult();
                    if (!TextUtils.isEmpty(response)) {
                        CartoonCategoryDataBean data =
                                CartoonCategoryDataBean.getIns(response);
                        // An unparsable body or an empty list means nothing to show for page-1
                        // loads, or the end of the list for next-page loads.
                        if (data == null) {
                            if (isCickTop || needScrollToTop) {
                                showEmptyState();
                            } else {
                                hasMore = false;
                                showNoMore();
                            }
                            return;
                        }
                        if (CollectionUtil.size(data.data) == 0) {
                            if (isCickTop || needScrollToTop) {
                                showEmptyState();
                            } else {
                                hasMore = false;
                                showNoMore();
                            }
                            return;
                        }
                        // Page-1 loads replace the grid's items; next-page loads append to them.
                        if (isCickTop || needScrollToTop) {
                            if (gridAdapter != null) {
                                gridAdapter.setData(data.data);
                            }
                        } else {
                            if (gridAdapter != null) {
                                gridAdapter.appendData(data.data);
                            }
                        }
                        hideLoadMore();
                        // The loaded count is compared with the server total: with a total of 50,
                        // two pages (42 items) leave more to load, and the third page reaches 50
                        // and shows the no-more footer.
                        if (gridAdapter != null && gridAdapter.getDataCount()
                                < data.total) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                            showNoMore();
                        }
                        return;
                    }
                }
                // A null result, a non-zero code or an empty body ends here.
                if (isCickTop || needScrollToTop) {
                    showEmptyState();
                } else {
                    showLoadMoreFailed();
                }
            }

            @Override
            public void onError(int id, int error, NetRequest.ResponseInfo
                    type) {
                // Network errors are handled like failed responses, with the same indicator,
                // detach and sequence checks.
                if (needScrollToTop) {
                    hideLoading();
                } else {
                    stopRefresh();
                }
                if (!isAdded()) {
                    return;
                }
                if (seq != requestSeq) {
                    return;
                }
                if (isCickTop || needScrollToTop) {
                    showEmptyState();
                } else {
                    showLoadMoreFailed();
                }
            }
        });
    }

    private View findChildView(int id) {
        return rootView.findViewById(id);
    }

    private RefreshListener refreshListener;

    /**
     * Delegates to lazyLoad, so every base-class load request goes through shouldLoad.
     */
    @Override
    protected void loadData() {
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Marks dataLoaded, then requests page 1 behind the loading view.
        if (shouldLoad()) {
            dataLoaded = true;
            loadData(false, true);
        }
    }


    /**
     * Stores the listener and applies it at once if the recycler already exists.
     */
    public void setFlingListener(RecyclerView.OnFlingListener flingListener) {
        this.flingListener = flingListener;
        if (recyclerView != null) {
            recyclerView.setOnFlingListener(flingListener);
        }
    }

    public RecyclerView.OnFlingListener getFlingListener() {
        return flingListener;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        if (this.refreshGroup != null) {
            this.refreshGroup.setTranslationY(translationY);
        }
    }

    public void setTranslationYIfChanged(float translationY) {
        // Skips the view update when the offset is unchanged.
        if (this.translationY != translationY) {
            this.translationY = translationY;
            if (this.refreshGroup != null) {
                this.refreshGroup.setTranslationY(translationY);
            }
        }
    }


    /**
     * Ends the pull-to-refresh animation if it is running.
     */
    public void stopRefresh() {
        // Ends the pull animation only if one is running, so calling it after a tab-change load
        // does nothing.
        if (refreshGroup.isRefreshing()) {
            refreshGroup.onRefreshComplete();
        }
    }

    private void showLoadMore() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadMore() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoMore() {
        // With three or fewer items, a single row, the footer is hidden instead of showing the
        // no-more text.
        if (gridAdapter != null && gridAdapter.getDataCount() <= 3) {
            hideLoadMore();
            return;
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(R.string.no_more_content);
        }
    }

    public void showLoadMoreFailed() {
        showLoadMore();
        // Undoes the increment from loadData: a failed request for page 3 leaves page at 2, and
        // the retry's increment requests 3 again.
        page--;
        // While set, scrolling starts no further loads; only a footer click retries, and
        // each new request clears it.
        loadMoreFailed = true;
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(R.string.load_more_fail);
        // Makes the footer a retry button; showLoadMoreLoading removes the listener again.
        loadMoreView.setOnClickListener(retryListener);
    }

    /**
     * Shows the footer in its loading state.
     */
    private void showLoadMoreLoading() {
        showLoadMore();
        // Cleared here as well, so scroll loading can resume once the retried request is in
        // flight.
        loadMoreFailed = false;
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.load_more);
        loadMoreView.setOnClickListener(null);
    }

    /**
     * Uses the same order as the scroll listener: request first, then show the loading footer so
     * resetLoading does not hide it.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false, false);
            showLoadMoreLoading();
        }
    };

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Implemented by the host, which is told about each header pull event.
     */
    public interface RefreshListener {

        void onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the grid's child views and releases the adapter; onViewCreated builds a new
        // adapter if the view is created again.
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        if (gridAdapter != null) {
            gridAdapter.release();
        }
    }
}
