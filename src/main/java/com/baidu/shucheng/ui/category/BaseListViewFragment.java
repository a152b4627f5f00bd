/*
 * Shows a paged list in a RecyclerView with a load-more footer, fetching pages over the network
 * through subclass hooks. buildUrl makes each page URL, parseItems turns the response data into
 * items, and getItemLayoutRes plus bindItem draw each row. The first page loads lazily when the
 * fragment should load and holds no items. Later pages are requested from the scroll listener once
 * the user nears the end and the list holds only full pages. The shared items list backs the
 * adapter, and its size alone decides the next page number, while EmptyStateHelper covers the list
 * when nothing has loaded.
 */
package com.baidu.shucheng.ui.category;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.modularize.common.AdapterWrappers;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.common.EmptyStateHelper;
import com.baidu.shucheng.ui.common.BaseRecyclerAdapter;
import com.baidu.shucheng.ui.main.LazyBaseFragment;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.DensityUtils;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表基础Fragment，已配置好通用的逻辑：
 * 无数据、请求失败、加载更多
 *
 * 每个Item配置后须配置点击事件
 */
public abstract class BaseListViewFragment<T> extends LazyBaseFragment {

    private RecyclerView recyclerView;

    private AdapterWrappers.HeaderFooterWrapper adapter;
    /**
     * Backs the inner ItemAdapter directly and is only appended to in this class, so the adapter
     * sees every new page without being rebuilt.
     */
    private List<T> items = new ArrayList<>();

    protected Context context;
    protected NetRequest dataPuller;

    /**
     * Items per page, sent in the URL and compared against the list size to decide whether another
     * full page may exist; set it through setPageSize before the first request, since page numbers
     * come from items.size() / pageSize.
     */
    private int pageSize = 20;
    protected abstract String buildUrl(int pageNo, int pageSize);
    protected abstract List<T> parseItems(String data);
    protected abstract int getItemLayoutRes();
    protected abstract void bindItem(BaseRecyclerAdapter.BaseViewHolder<T> holder, T itemData);

    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * Footer state read by updateLoadMoreState: 0 hides the text, 1 means no more content, 2 means
     * the last load failed; showNoMoreContent and showLoadMoreFailed set it.
     */
    private int loadMoreState = 0;

    /**
     * True only after a full page came back; the scroll listener clears it before asking for the
     * next page, so one scroll burst cannot start duplicate requests.
     */
    private boolean hasMore;
    private EmptyStateHelper emptyStateHelper;
    private View rootView;
    private RefreshGroup refreshGroup;

    @Override
    protected void lazyLoad() {
        // The size check keeps a fragment that already has items from fetching page one again when
        // it becomes visible; dataLoaded is the superclass flag marking the load as started.
        if (shouldLoad() && items.size() == 0) {
            showLoading(0);
            requestPage();
            dataLoaded = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        dataPuller = new NetRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_base_category_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        initRecyclerView();
        initLoadMoreView();
        addScrollListener();
    }

    /**
     * ItemAdapter is wrapped so the load-more footer can be appended, which means the wrapper's
     * item count includes the footer.
     */
    private void initRecyclerView () {
        adapter = new AdapterWrappers.HeaderFooterWrapper<>(new ItemAdapter(items));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshGroup = (RefreshGroup) rootView.findViewById(R.id.pull_layout);
        refreshGroup.setMode(0);
        // Retry from the empty or error view is only reachable while the list is empty, so
        // getPageCount is 0 and page 1 is requested again.
        emptyStateHelper = new EmptyStateHelper(rootView.findViewById(R.id.layout_no_data), recyclerView,
                new EmptyStateHelper.EmptyStateListener() {
                    @Override
                    public void onRetry() {
                        showLoading(0);
                        requestPage();
                    }
                });
    }

    /**
     * Depends on the order in onViewCreated: the adapter created by initRecyclerView must exist
     * before addFooterView below.
     */
    private void initLoadMoreView () {
        loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.item_load_more, null);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        loadMoreProgress.setVisibility(View.GONE);
        // loadMoreState is still 0 here, so this only hides the footer text until a request
        // finishes.
        updateLoadMoreState();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(context, 50.0F));
        loadMoreView.setLayoutParams(params);
        adapter.addFooterView(loadMoreView);
    }

    private void addScrollListener () {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls with hasMore set can trigger paging; hasMore starts false
                // and becomes true only after a full page.
                if (hasMore && dy > 0) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                    int lastVisiablePos = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible position is within the last three adapter
                    // positions, footer included; with 20 items plus the footer (21 positions)
                    // that is position 18 or later.
                    if (lastVisiablePos >= adapter.getItemCount() - 3) {
                        int pageCount = getPageCount();
                        // Asks for more only when the list is an exact multiple of pageSize: 40
                        // items with size 20 gives 2 pages and 40 == 40, so page 3 is requested,
                        // while 35 items gives 1 * 20 != 35 and nothing happens.
                        if (pageCount * pageSize == items.size() && items.size() != 0) {
                            hasMore = false;
                            requestPage();
                            showLoadingMore();
                        }
                    }
                }
            }
        });
    }

    private int getPageCount() {
        // Integer division runs before Math.ceil, so this is the count of full pages: 45 items
        // with size 20 gives 2, 40 gives 2, an empty list gives 0.
        return (int) Math.ceil(items.size() / pageSize);
    }

    /**
     * 请求网络
     */
    protected void requestPage() {
        // The requested page is one past the full pages held, which is 1 for an empty list.
        String url = buildUrl(getPageCount() + 1, pageSize);
        dataPuller.pull(url, ApiResponse.class, new PullCallback() {
            @Override
            public void onPulled(int id, Object result, NetRequest.ResponseInfo pullResult) {
                handleResult(id, (ApiResponse) result, pullResult);
            }

            public void handleResult(int requestType, ApiResponse result, NetRequest.ResponseInfo from) {

                // Callbacks can arrive after the fragment is detached; returning early keeps them
                // from touching views or resources then.
                if (!isAdded()) {
                    return;
                }

                hideLoading();
                showNoMoreContent();
                emptyStateHelper.hide();

                // Success needs a non-null response with code 0 and non-empty data that parses to
                // at least one item; every other outcome falls through to the empty or no-more
                // handling below.
                if (result != null && result.getCode() == 0) {

                    String data = result.getData();

                    if (!TextUtils.isEmpty(data)) {

                        List<T> moreData = parseItems(data);

                        if (moreData != null && moreData.size() > 0) {

                            // 已有数据，刷新数据
                            items.addAll(moreData);
                            adapter.notifyDataSetChanged();

                            // After appending, a list that is again an exact multiple of pageSize
                            // (20 + 20 = 40) re-enables paging, while a short page (20 + 13 = 33)
                            // ends it.
                            if (items.size() == pageSize * getPageCount()) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            return;
                        }
                    }
                }

                // An empty or unparseable answer with nothing loaded shows the no-data view; with
                // items already shown, the footer reports no more content.
                if (items.size() == 0) {
                    emptyStateHelper.showNoData();
                } else {
                    showNoMoreContent();
                }
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo pullResult) {

                if (!isAdded()) {
                    return;
                }

                hideLoading();

                // A failure on the first page shows the error view with its retry; after that the
                // footer becomes a tap-to-retry control, and hasMore stays false so scrolling does
                // not retry on its own.
                if (items.size() == 0) {
                    emptyStateHelper.showError();
                } else {
                    showLoadMoreFailed();
                }
            }
        });
    }

    private void updateLoadMoreState () {
        switch (loadMoreState) {
            case 0:
                loadMoreText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                if (items.size() == 0) {
                    loadMoreText.setVisibility(View.INVISIBLE);
                } else {
                    showNoMoreContent();
                }
                break;
            case 2:
                showLoadMoreFailed();
                break;
        }
    }

    /**
     * Guarded because loadMoreView is null until initLoadMoreView has run.
     */
    private void showNoMoreContent() {
        if (loadMoreView != null) {
            loadMoreState = 1;
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.VISIBLE);
            loadMoreText.setText(R.string.no_more_content);
        }
    }

    public void showLoadMoreFailed() {
        loadMoreState = 2;
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.load_more_fail);
        // The retry repeats the same page number because nothing was appended on failure;
        // showLoadingMore then removes this listener so taps cannot stack requests.
        loadMoreView.setOnClickListener(v -> {
            showLoadingMore();
            // 网络请求
            requestPage();
        });
    }

    private void showLoadingMore() {
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.load_more);
        loadMoreView.setOnClickListener(null);
    }

    /**
     * Meant for subclasses; the value changes both the page size in the URL and the full-page
     * checks.
     */
    protected void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * getViewType returns the subclass layout id for every position, so all rows share one view
     * type and one layout.
     */
    private class ItemAdapter extends BaseRecyclerAdapter<T> {

        public ItemAdapter(List<T> list) {
            super(list);
        }

        @Override
        protected BaseViewHolder<T> createViewHolder(View view, int viewType) {
            return new ItemHolder(view);
        }

        @Override
        protected int getViewType(int position, T item) {
            return getItemLayoutRes();
        }
    }

    /**
     * Forwards binding to the subclass bindItem with this holder, which leaves row content and
     * click handling to the subclass.
     */
    private class ItemHolder extends BaseRecyclerAdapter.BaseViewHolder<T> {

        public ItemHolder(View view) {
            super(view);
        }

        @Override
        protected void onBindItem(T item, int position) {
            bindItem(this, item);
        }
    }

}
