/*
 * Triggers paging from list scrolling: the scroll listener fires onLoadMore once the list reaches
 * the bottom, or the top when loadAtBottom is false, provided no load is running, the list has
 * rows and the adapter reports hasMore. The loading flag is set before onLoadMore and is cleared
 * only through setLoading(false) or resetState, so a subclass must call one of them when its load
 * ends or no further load will start. setFinished and resetState update the footer's progress and
 * message views, then call an overridable hook.
 */
package com.baidu.shucheng.ui.common;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.view.listview.ObservableListView;
import com.baidu.shucheng91.R;

/**
 * 一个上拉加载更多管理器，监听ListView滑动事件，并加载更多数据。
 * 必须配合LoadMoreAdapter使用。
 *
 */
public abstract class LoadMoreController {

    private ListView listView;

    private LoadMoreAdapter adapter;

    private View footerView;

    private View progressView;

    private TextView messageView;

    private volatile boolean loading = false;

    private volatile boolean finished = false;

    private volatile boolean loadAtBottom = true;

    public LoadMoreController(ListView listView, LoadMoreAdapter adapter, View footerView) {
        this(listView, adapter, footerView, true, false);
    }

    public LoadMoreController(ListView listView, LoadMoreAdapter adapter, View footerView, boolean loadAtBottom, boolean loading) {
        this.listView = listView;
        this.adapter = adapter;
        this.footerView = footerView;

        progressView = footerView.findViewById(R.id.footer_progress);
        messageView = (TextView) footerView.findViewById(R.id.footer_message);

        this.loading = loading;
        this.loadAtBottom = loadAtBottom;

        // An ObservableListView takes the listener alongside others; a plain ListView has a single
        // slot, so this replaces any listener set earlier.
        if (listView instanceof ObservableListView) {
            ((ObservableListView) listView).addOnScrollListener(scrollListener);
        } else {
            listView.setOnScrollListener(scrollListener);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void resetState() {
        loading = false;
        finished = false;
        progressView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.msg_load_more);
        onFooterBound(footerView, progressView, messageView);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        progressView.setVisibility(finished ? View.GONE : View.VISIBLE);
        messageView.setText(finished ? R.string.msg_load_complete : R.string.msg_load_more);
        onFinishedChanged(finished, footerView, progressView, messageView);
    }

    public boolean isFinished() {
        return finished;
    }

    public abstract void onLoadMore();

    public void onFooterBound(View footerView, View progress, TextView message) {
    }

    public void onFinishedChanged(boolean finished, View footerView, View progress, TextView message) {
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // At the bottom: first 10, visible 5, total 15 gives 15 >= 15, so a load starts. At
            // the top the first visible row must be index 0.
            boolean needLoadMore = loadAtBottom ?
                    (firstVisibleItem + visibleItemCount >= totalItemCount) :
                    (firstVisibleItem == 0);

            // totalItemCount > 0 keeps an empty list, whose first and last positions trivially
            // match, from starting a load.
            if (!loading && totalItemCount > 0 && needLoadMore && adapter.hasMore()) {
                loading = true;
                onLoadMore();
            }
        }
    };
}
