package com.baidu.shucheng.ui.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.common.BaseRecyclerAdapter;
import com.baidu.shucheng.ui.main.BaseWebFragment;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A list page of the book service: the subclass gives the URL of a page (buildRequestUrl), turns
 * the answer's data into items (parseResponse; null data when the request failed) and binds each
 * row (bindItemView in the layout getLayoutResId). The first page loads when the fragment is shown;
 * further pages load at the list's end while the last page was full, unless the load-more mode is 3
 * (no more pages). An empty list shows the subclass's empty view (showEmptyView). Footers go below
 * the rows.
 */
public abstract class BaseCategoryFragment<T> extends BaseWebFragment {

    public static final String KEY_CATEGORY_TYPE = "category_type";
    public static final String KEY_CATEGORY_ID = "category_id";
    /** The other form's argument keys: the category (column) type, and the fee filter of a VIP list. */
    protected static final String callback = KEY_CATEGORY_TYPE;
    protected static final String numberInput = "fee";

    /** No more pages are asked for. */
    public static final int LOAD_MORE_NONE = 3;

    protected Activity activity;
    /** The page's root: the list and its footers, and the empty view when there is no row. */
    protected FrameLayout container;

    private RecyclerView recyclerView;
    private LinearLayout footers;
    private final List<T> items = new ArrayList<>();
    private Adapter adapter;
    private final NetRequest request = new NetRequest();
    private int pageSize = 20;
    private int pageIndex;
    private int loadMoreMode;
    private boolean lastPageFull;
    private boolean loading;

    private int currentPage;
    /** The position of the row being bound, for the other form's bindItem. */
    private int bindPosition;

    /** The URL of a page; the other form's subclasses give it as getCacheKey(pageSize, page). */
    protected String buildRequestUrl(int currentPage, int pageIndex) {
        return getCacheKey(pageSize, pageIndex);
    }

    /** The items of a page's data (null when the request failed); the other form: parseBooks. */
    protected List<T> parseResponse(String response) {
        return parseBooks(response);
    }

    /** Binds a row; the other form: bindItem. */
    protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder<T> holder, T item, int type) {
        bindItem(holder, item, bindPosition);
    }

    /** The row layout; the other form: getItemLayoutId. */
    protected int getLayoutResId(int itemType) {
        return getItemLayoutId(itemType);
    }

    protected String getCacheKey(int pageSize, int page) {
        throw new UnsupportedOperationException("buildRequestUrl or getCacheKey");
    }

    protected List<T> parseBooks(String data) {
        throw new UnsupportedOperationException("parseResponse or parseBooks");
    }

    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder<T> holder, T item, int position) {
        throw new UnsupportedOperationException("bindItemView or bindItem");
    }

    protected int getItemLayoutId(int viewType) {
        throw new UnsupportedOperationException("getLayoutResId or getItemLayoutId");
    }

    /** The list's layout manager: one column unless a subclass lays the rows out otherwise. */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /** Drops the shown content before a reload (nothing by default). */
    protected void clearContent() {
    }

    protected void setCurrentPage(int page) {
        currentPage = page;
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        container = new FrameLayout(inflater.getContext());
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setId(R.id.category_recycler);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new Adapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1) && loadMoreMode != LOAD_MORE_NONE && lastPageFull && !loading) {
                    requestPage(pageIndex + 1);
                }
            }
        });
        page.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footers = new LinearLayout(inflater.getContext());
        footers.setOrientation(LinearLayout.VERTICAL);
        page.addView(footers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = container;
        return container;
    }

    @Override
    protected void loadData() {
        if (canLoadData()) {
            dataLoaded = true;
            requestPage(1);
        }
    }

    public int getCategoryType() {
        return getArguments() != null ? getArguments().getInt(KEY_CATEGORY_TYPE) : 0;
    }

    public int getCategoryId() {
        return getArguments() != null ? getArguments().getInt(KEY_CATEGORY_ID) : 0;
    }

    protected void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    protected void setLoadMoreMode(int mode) {
        this.loadMoreMode = mode;
    }

    protected void addFooter(View footer) {
        if (footers != null) {
            footers.addView(footer);
        }
    }

    /** Shows the page's empty view; true when the subclass has put one up. */
    protected boolean showEmptyView() {
        return false;
    }

    /** The item may have changed on the server: its page is asked for again. */
    protected void updateItem(T item) {
        requestPage(1);
    }

    protected void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    private void requestPage(final int page) {
        loading = true;
        String url = buildRequestUrl(page, page);
        request.pull(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                onPage(page, response != null && response.getCode() == 0 ? response.getData() : null);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                onPage(page, null);
            }
        }, true);
    }

    private void onPage(int page, String data) {
        loading = false;
        if (!isAdded() || container == null) {
            return;
        }
        List<T> pageItems = parseResponse(data);
        if (page == 1) {
            items.clear();
        }
        if (pageItems != null) {
            items.addAll(pageItems);
        }
        pageIndex = page;
        lastPageFull = pageItems != null && pageItems.size() >= pageSize;
        notifyDataChanged();
        if (items.isEmpty()) {
            showEmptyView();
        }
    }

    private class Adapter extends BaseRecyclerAdapter<T> {

        Adapter(List<T> items) {
            super(items);
        }

        @Override
        protected int getViewType(int position, T item) {
            return getLayoutResId(0);
        }

        @Override
        protected BaseViewHolder<T> createViewHolder(View rootView, final int viewType) {
            return new BaseViewHolder<T>(rootView) {
                @Override
                protected void onBindItem(T data, int position) {
                    bindPosition = position;
                    bindItemView(this, data, 0);
                }
            };
        }
    }
}
