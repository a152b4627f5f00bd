package com.baidu.shucheng.ui.common;

import android.view.View;

import com.baidu.shucheng91.R;

/**
 * The empty state of a list that shows the no-data layout (layout_no_data) inside its header:
 * "no data", or a load failure with a retry button. While either shows, the list's load-more
 * footer is hidden.
 */
public class EmptyStateHelper {

    public interface EmptyStateListener {
        void onRetry();
    }

    private final View stateView;
    private final View loadMoreView;
    private final View noDataView;
    private final View errorView;

    public EmptyStateHelper(View stateView, View loadMoreView, final EmptyStateListener listener) {
        this.stateView = stateView;
        this.loadMoreView = loadMoreView;
        noDataView = stateView.findViewById(R.id.content_view);
        errorView = stateView.findViewById(R.id.loading_view);
        stateView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    public void showNoData() {
        show(noDataView, errorView);
    }

    public void showError() {
        showNetworkError();
    }

    public void showNetworkError() {
        show(errorView, noDataView);
    }

    public void hide() {
        stateView.setVisibility(View.GONE);
    }

    private void show(View shown, View hidden) {
        stateView.setVisibility(View.VISIBLE);
        shown.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.GONE);
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }
}
