/*
 * Shows one rank category: a condition list on one side picks which ranking to show, and a paged
 * content list with a title header and a load-more footer shows its entries. Arguments carry the
 * category data and an optional rank/condition key pair that picks the starting condition, and
 * loadData then fetches page 1 for it. Each fetch records requestedKey so responses for a
 * condition the user has since left are dropped, and the first page of each condition goes into
 * pageCache so reselecting it shows the list without a request. page, hasMore and loadFailed are
 * shared by the scroll listener, the fetch callbacks and the footer retry.
 */
package com.baidu.shucheng.ui.rank;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.RankCategoryListBean;
import com.baidu.netprotocol.RankDataBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.net.url.CartoonUrls;
import com.baidu.shucheng.ui.common.EmptyStateHelper;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng.ui.main.SharedViewPool;
import com.baidu.shucheng.ui.rank.adapter.ConditionAdapter;
import com.baidu.shucheng.ui.rank.adapter.RankListAdapter;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.DensityUtils;
import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.util.CollectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RankCommonFragment extends LazyBaseFragment implements ConditionAdapter.OnConditionSelectedListener {

    private FrameLayout noDataLayout;
    private EmptyStateHelper emptyStateHelper;
    /**
     * Condition whose first page failed or came back empty, stored by setFilter; the empty-state
     * retry reloads it.
     */
    private String pendingMasterKey;
    private String pendingConditionKey;
    private boolean pendingComment;
    private ConditionAdapter categoryAdapter;
    private RecyclerView categoryRecycler;
    private RecyclerView contentRecycler;
    private RankListAdapter contentAdapter;
    /**
     * Index into categoryData.condition of the shown condition, set from the arguments and then by
     * onSelected.
     */
    private int selectedIndex;
    private TextView titleView;
    /**
     * Page number of the last request; load-more increments it before the request and
     * showLoadFailed steps it back.
     */
    private int page = 1;

    /**
     * Entries per page; a response with exactly this many entries means another page may follow.
     */
    private int pageSize = 50;
    private View headerView;
    private View rootView;
    private RankCategoryListBean.Data categoryData;
    private Context context;
    private NetRequest dataPuller;

    public static RankCommonFragment newInstance(RankCategoryListBean.Data data, String rankKey, String conditionKey) {
        RankCommonFragment fragment = new RankCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putString(RankActivity.EXTRA_RANK_KEY, rankKey);
        bundle.putString(RankActivity.EXTRA_CONDITION_KEY, conditionKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        dataPuller = new NetRequest();
        // Keyed by condition key and holding only first pages, since pages loaded by scrolling are
        // appended to the adapter but never cached.
        pageCache = new LinkedHashMap<>();
    }

    /**
     * Set by a failed load-more. It blocks scroll-triggered paging until the footer retry or a
     * switch to another condition clears it.
     */
    private boolean loadFailed;

    @Override
    protected void loadData() {
        // requestData reads categoryData and selectedIndex, which readArguments sets up.
        if (shouldLoad()) {
            requestData(false);
            dataLoaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        rootView = view;

        categoryRecycler = (RecyclerView) findViewById(R.id.category_rv);
        contentRecycler = (RecyclerView) findViewById(R.id.content_rv);
        noDataLayout = (FrameLayout) findViewById(R.id.layout_no_data);
        noDataLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        findViewById(R.id.retry_container).setBackgroundColor(context.getResources().getColor(R.color.white));
        findViewById(R.id.no_data_container).setBackgroundColor(context.getResources().getColor(R.color.white));

        SharedViewPool pool = SharedViewPool.getInstance();
        // Only the condition list uses the shared view pool; the content list keeps its own.
        categoryRecycler.setRecycledViewPool(pool);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(context));
        contentRecycler.setLayoutManager(new LinearLayoutManager(context));
        categoryAdapter = new ConditionAdapter(context);
        categoryAdapter.setOnConditionSelectedListener(this);
        categoryRecycler.setAdapter(categoryAdapter);

        contentAdapter = new RankListAdapter(context);
        initHeader();
        // The footer starts invisible until a page answer decides between no-more, loading or
        // failure.
        hideLoadMore();
        contentRecycler.setAdapter(contentAdapter);
        // Retry reloads the condition stored by setFilter as a fresh first page.
        emptyStateHelper = new EmptyStateHelper(noDataLayout, contentRecycler,
                new EmptyStateHelper.EmptyStateListener() {
                    @Override
                    public void onRetry() {
                        loadRankPage(pendingMasterKey, pendingConditionKey, pendingComment, false);
                    }
                });

        // readArguments has to follow initHeader because it writes the header title and sets
        // adapter modes.
        readArguments();
        initScrollListener();
        super.onViewCreated(view, savedInstanceState);
    }

    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private boolean hasMore;

    /**
     * Header and footer are added to the content adapter before it is attached; both are fixed
     * 50dp rows, and the header's text follows the selected condition.
     */
    public void initHeader() {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.rank_content_head, null);
        titleView = (TextView) headerView.findViewById(R.id.content_title_tv);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(context, 50.0F)
        );
        headerView.setLayoutParams(params);
        contentAdapter.addHeaderView(headerView);

        // 底部加载更多
        loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.item_load_more, null);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);

        LinearLayout.LayoutParams loadMoreParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(context, 50.0F)
        );
        loadMoreView.setLayoutParams(loadMoreParams);
        contentAdapter.addFooterView(loadMoreView);
    }

    private void readArguments() {
        rankKey = getArguments().getString(RankActivity.EXTRA_RANK_KEY);
        conditionKey = getArguments().getString(RankActivity.EXTRA_CONDITION_KEY);
        categoryData = (RankCategoryListBean.Data) getArguments().getSerializable("data");

        // Without conditions nothing is selected and the title is left unset.
        if (categoryData == null || CollectionUtil.getSize(categoryData.condition) <= 0) {
            return;
        }

        categoryAdapter.setConditions(categoryData.condition);
        for (int i = 0; i < CollectionUtil.getSize(categoryData.condition); i++) {
            // The default is the last condition with selected == 1. A condition whose key equals
            // conditionKey overrides it, but only when rankKey equals master_key. The loop stops at
            // a key match, so a later flagged condition does not replace it.
            if (categoryData.condition.get(i).selected == 1
            ) {
                selectedIndex = i;
            }

            if (!TextUtils.isEmpty(rankKey) && rankKey.equals(categoryData.master_key)) {
                if (!TextUtils.isEmpty(conditionKey) && conditionKey.equals(categoryData.condition.get(i).key)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // selectedIndex stays 0 when no condition is flagged and no key matches.
        categoryAdapter.setSelectedIndex(selectedIndex);
        titleView.setText(categoryData.condition.get(selectedIndex).desc);

        // The master key audio switches the content list into listen mode.
        if ("audio".equals(categoryData.master_key) && contentAdapter != null) {
            contentAdapter.setListenMode(true);
        }

        if (contentAdapter != null) {
            // Stats use the condition's title, while the header shows its desc.
            contentAdapter.setStatsParams(categoryData.master_key, categoryData.condition.get(selectedIndex).title);
        }
    }

    private void initScrollListener() {
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // loadFailed stops scroll paging after a failed page so the footer retry is the
                // only way on; hasMore is cleared before each request so further scroll events
                // wait for its answer.
                if (hasMore && !loadFailed) {
                    if (dy > 0) { //检测向下滚动
                        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        List<RankDataBean> realData = contentAdapter.getData();
                        // Integer division runs before ceil, giving full pages: 100 entries with
                        // size 50 is 2, and 120 is also 2.
                        int pageCount = (int) Math.ceil(realData.size() / pageSize);

                        //获取倒数3项
                        if (lastVisibleItem >= contentAdapter.getItemCount() - 3) {
                            // Only a list that is an exact multiple of pageSize asks for more: 100
                            // == 2 * 50 requests the next page, while 120 != 100 does not.
                            if (pageCount * pageSize == realData.size() && realData.size() != 0) {
                                hasMore = false;
                                requestData(true);
                                showLoadingMore();
                            }
                        }
                    }
                }
            }
        });
    }

    private void requestData(boolean loadMore) {
        // Only the key comment sets the isComment flag that is passed on to setRankData.
        boolean isComment = "comment".equals(categoryData.condition.get(selectedIndex).key);
        loadRankPage(categoryData.master_key, categoryData.condition.get(selectedIndex).key, isComment, loadMore);
    }

    public void loadRankPage(String masterKey, String key, boolean isComment, boolean loadMore) {
        emptyStateHelper.hide();
        // Recorded before the request so any answer for an earlier key is recognised as stale.
        requestedKey = key;
        if (loadMore) {
            // Load-more takes the next page; a fresh load resets to page 1, clears loadFailed,
            // hides the footer and shows the waiting indicator.
            page++;
        } else {
            page = 1;
            loadFailed = false;
            hideLoadMore();
            showWaiting(false, 0);
        }
        // The period argument is month for the ticket key and week for every other key.
        String url = CartoonUrls.getRankUrl(masterKey, key, "ticket".equals(key) ? "month" : "week", page, pageSize);
        dataPuller.pull(url, ApiResponse.class, new PullCallback() {
            @Override
            public void onPulled(int id, Object result, NetRequest.ResponseInfo pullResult) {
                handleResult(id, (ApiResponse) result, pullResult);
            }

            public void handleResult(int requestType, ApiResponse result, NetRequest.ResponseInfo from) {
                // The waiting indicator is hidden for any fresh-load answer, stale or not, before
                // the key check.
                if (!loadMore) {
                    hideLoading();
                }
                // A different requestedKey means the user switched condition after this request,
                // so its data is discarded.
                if (!TextUtils.equals(key, requestedKey)) {
                    return;
                }
                if (result != null && result.getCode() == 0) {
                    String data = result.getData();
                    if (!TextUtils.isEmpty(data)) {
                        ArrayList<RankDataBean> list = RankDataBean.getIns(data);
                        if (CollectionUtil.getSize(list) > 0) {
                            // A first page replaces the list, scrolls to the top, shows the title
                            // and is cached under its key; a later page is only appended.
                            if (!loadMore) {
                                if (contentAdapter != null) {
                                    contentAdapter.setRankData(list, isComment);
                                    if (contentRecycler != null) {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager) contentRecycler.getLayoutManager();
                                        layoutManager.scrollToPositionWithOffset(0, 0);
                                    }
                                    titleView.setVisibility(View.VISIBLE);
                                }
                                pageCache.put(key, list);
                            } else if (contentAdapter != null) {
                                contentAdapter.appendData(list);
                            }
                            hideLoadMore();
                            // Exactly pageSize entries (50) keeps paging open; 37 entries means
                            // this was the last page, and the footer says so.
                            if (CollectionUtil.getSize(list) == pageSize) {
                                hasMore = true;
                                return;
                            }
                            hasMore = false;
                            showNoMore();
                            return;
                        }
                        // An empty later page ends paging with no-more; an empty first page falls
                        // through to setFilter, which shows the no-data view.
                        if (loadMore) {
                            hasMore = false;
                            showNoMore();
                            return;
                        }
                    }
                }
                // Reached on a bad code or null or empty data: a first page shows the empty state,
                // a later page the footer retry.
                if (!loadMore) {
                    setFilter(masterKey, key, isComment);
                } else {
                    showLoadFailed();
                }
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo pullResult) {
                // Stale errors are dropped as well, but a fresh load still hides its waiting
                // indicator.
                if (!TextUtils.equals(key, requestedKey)) {
                    if (!loadMore) {
                        hideLoading();
                    }
                    return;
                }
                if (!loadMore) {
                    hideLoading();
                    setFilter(masterKey, key, isComment);
                } else {
                    showLoadFailed();
                }
            }
        });
    }

    /**
     * Stores the failed condition for the empty-state retry, clears the list and picks the view:
     * no data when the network is up, the error view with retry when it is down.
     */
    public void setFilter(String masterKey, String conditionKey, boolean isComment) {
        pendingMasterKey = masterKey;
        pendingConditionKey = conditionKey;
        pendingComment = isComment;

        // The pending keys are stored even when the views are not ready yet.
        if (contentAdapter == null || emptyStateHelper == null) {
            return;
        }

        contentAdapter.setRankData(null, false);

        if (NetworkUtils.isNetworkAvailable()) {
            emptyStateHelper.showNoData();
        } else {
            emptyStateHelper.showError();
        }

        titleView.setVisibility(View.INVISIBLE);
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    private LinkedHashMap<String, ArrayList<RankDataBean>> pageCache;
    private String rankKey = "";
    private String conditionKey = "";
    /** The condition whose list the page shows or waits for; answers for another are dropped. */
    private String requestedKey;

    /**
     * Switches the shown condition: a cached first page is shown at once, with page reset to 1 and
     * paging state rebuilt from its size, and otherwise a fresh load runs; either way requestedKey
     * becomes the new key, so in-flight answers for the old one are ignored.
     */
    @Override
    public void onSelected(int position) {
        selectedIndex = position;
        String masterKey = categoryData.master_key;
        String key = categoryData.condition.get(selectedIndex).key;
        String title = categoryData.condition.get(selectedIndex).desc;
        titleView.setText(title);

        boolean isComment = "comment".equals(key);

        // 缓存机制
        if (pageCache.size() > 0 && pageCache.get(key) != null) {
            if (contentAdapter != null) {
                page = 1;
                requestedKey = key;
                emptyStateHelper.hide();
                contentAdapter.setRankData(pageCache.get(key), isComment);
                titleView.setVisibility(View.VISIBLE);
                if (contentRecycler != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) contentRecycler.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
                hideLoadMore();
                if (CollectionUtil.getSize(pageCache.get(key)) == pageSize) {
                    hasMore = true;
                } else {
                    hasMore = false;
                    showNoMore();
                }

                loadFailed = false;
            }
        } else {
            loadRankPage(masterKey, key, isComment, false);
        }

        if (contentAdapter != null) {
            contentAdapter.setStatsParams(categoryData.master_key, categoryData.condition.get(selectedIndex).title);
        }
    }

    private void showLoadMore() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the footer's 50dp space in the list.
     */
    private void hideLoadMore() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoMore() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(R.string.no_more_content);
        }
    }

    /**
     * Steps page back so the retry, which increments it again, asks for the same page: a failed
     * page 3 leaves page at 2, and the retry requests 3.
     */
    public void showLoadFailed() {
        showLoadMore();
        page--;
        loadFailed = true;
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(R.string.load_more_fail);
        loadMoreView.setOnClickListener(onRetryClick);
    }

    /**
     * Footer tap after a failure; showLoadingMore clears loadFailed and removes this listener
     * before the request, so repeated taps start only one request.
     */
    View.OnClickListener onRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showLoadingMore();
            // 网络请求
            requestData(true);
        }
    };

    /**
     * Shared by scroll paging and the failure retry; it clears loadFailed and the footer click
     * listener while a page is in flight.
     */
    private void showLoadingMore() {
        showLoadMore();
        loadFailed = false;
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.load_more);
        loadMoreView.setOnClickListener(null);
    }

}
