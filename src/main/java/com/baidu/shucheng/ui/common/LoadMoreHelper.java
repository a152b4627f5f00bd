package com.baidu.shucheng.ui.common;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.R;

/**
 * LoadMoreController under the names the message screens use: loading is enabled or not
 * (setEnabled = setLoadMoreEnabled = setLoadEnabled), a finished page ends the load and marks the
 * footer finished when the adapter has no more (onLoadFinished = onLoadDone = loadFinished). The
 * screens override the hooks by their names: requestMore (= onLoadMore), showFooter /
 * onFooterShown / onLoading (the footer shown) and updateFooter / onFooterChanged / onLoaded (the
 * footer after a change; the flag tells whether more can be loaded).
 */
public class LoadMoreHelper extends LoadMoreController {

    private final LoadMoreAdapter adapter;
    private final View footerView;
    private boolean loadFailed;

    public LoadMoreHelper(ListView listView, LoadMoreAdapter adapter, View footerView) {
        this(listView, adapter, footerView, true, false);
    }

    public LoadMoreHelper(ListView listView, LoadMoreAdapter adapter, View footerView, boolean loadAtBottom,
                          boolean loading) {
        super(listView, adapter, footerView, loadAtBottom, loading);
        this.adapter = adapter;
        this.footerView = footerView;
    }

    @Override
    public void onLoadMore() {
        requestMore();
    }

    public void requestMore() {
    }

    @Override
    public void onFooterBound(View footerView, View progress, TextView message) {
        showFooter(footerView, progress, message);
    }

    public void showFooter(View footerView, View progress, TextView message) {
        onFooterShown(footerView, progress, message);
    }

    public void onFooterShown(View footerView, View progress, TextView message) {
        onLoading(footerView, progress, message);
    }

    public void onLoading(View footerView, View progress, TextView message) {
    }

    @Override
    public void onFinishedChanged(boolean finished, View footerView, View progress, TextView message) {
        updateFooter(!finished, footerView, progress, message);
    }

    public void updateFooter(boolean hasMore, View footerView, View progress, TextView message) {
        onFooterChanged(hasMore, footerView, progress, message);
    }

    public void onFooterChanged(boolean hasMore, View footerView, View progress, TextView message) {
        onLoaded(hasMore, footerView, progress, message);
    }

    public void onLoaded(boolean hasMore, View footerView, View progress, TextView message) {
    }

    public void setEnabled(boolean enabled) {
        setLoading(!enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setLoadEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public boolean isEnabled() {
        return !isLoading();
    }

    public boolean canLoadMore() {
        return isEnabled();
    }

    public boolean isLoadEnabled() {
        return isEnabled();
    }

    /**
     * A page has come: loading is enabled again, and a footer with the controller's views
     * (footer_progress, footer_message) is marked finished when there is no more.
     */
    public void onLoadFinished() {
        setLoading(false);
        if (footerView.findViewById(R.id.footer_progress) != null) {
            setFinished(!adapter.hasMore());
        }
    }

    public void onLoadDone() {
        onLoadFinished();
    }

    public void loadFinished() {
        onLoadFinished();
    }

    public void loadComplete() {
        onLoadFinished();
    }

    /** A failed page is remembered (isLoadFailed); loading is enabled again. */
    public void setLoadFailed(boolean failed) {
        loadFailed = failed;
        if (failed) {
            setLoading(false);
        }
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }
}
