/*
 * Toggles a main view and the panels of the no-data layout: the empty_view container, loading_view
 * with its retry button, and content_view with a text and a progress image. Only showContent,
 * showLoading and showEmpty change visibility, and every other show, hide or reset method forwards
 * to one of them. showContent and showLoading make the main view INVISIBLE and show empty_view
 * with one panel, while showEmpty shows the main view and hides empty_view. After each switch the
 * optional StateListener hears which of the three ran.
 */
package com.baidu.shucheng.ui.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

/**
 * Switches visibility between a main view and the states of the no-data layout.
 */
public class ViewStateController {

    private View emptyView;
    private LinearLayout loadingView;
    private LinearLayout contentView;
    private RetryListener retryListener;
    private StateListener stateListener;

    private View mainView;

    /**
     * Gated by Utils.isClickAllowed(500) and ignored when there is no RetryListener; showEmpty
     * runs first, so the panels are gone and the main view is back before onRetry starts its work.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utils.isClickAllowed(500) && retryListener != null) {
                showEmpty();
                retryListener.onRetry();
            }
        }
    };

    /**
     * Throws for a null activity or a missing empty_view; loading_view, its retry button and
     * content_view are looked up without checks.
     */
    public ViewStateController(Activity activity, View mainView, RetryListener listener) {
        if (activity == null) {
            throw new IllegalStateException("activity为空");
        }
        emptyView = activity.findViewById(R.id.empty_view);
        if (emptyView == null) {
            throw new IllegalStateException("请检查当前Activity中是否包含R.layout.layout_no_data");
        }
        retryListener = listener;
        loadingView = (LinearLayout) activity.findViewById(R.id.loading_view);
        View retryButton = loadingView.findViewById(R.id.retry);
        retryButton.setOnClickListener(retryClickListener);
        contentView = (LinearLayout) activity.findViewById(R.id.content_view);
        this.mainView = mainView;
    }

    /**
     * Same wiring as the activity form, but every lookup is made under rootView.
     */
    public ViewStateController(View rootView, View mainView, RetryListener listener) {
        emptyView = rootView.findViewById(R.id.empty_view);
        if (emptyView == null) {
            throw new IllegalStateException("请检查当前View中是否包含R.layout.layout_no_data");
        }
        retryListener = listener;
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading_view);
        View retryButton = loadingView.findViewById(R.id.retry);
        retryButton.setOnClickListener(retryClickListener);
        contentView = (LinearLayout) rootView.findViewById(R.id.content_view);
        this.mainView = mainView;
    }

    /**
     * INVISIBLE keeps the main view's layout space while the message panel covers it; empty_view
     * stays VISIBLE because it contains both panels.
     */
    public void showContent() {
        if(null!=mainView) mainView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        if (stateListener != null) {
            stateListener.onContentShown();
        }
    }

    public void showLoading() {
        if(null!=mainView) mainView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);

        if (stateListener != null) {
            stateListener.onLoadingShown();
        }
    }

    /**
     * Hiding empty_view hides both panels with it, whatever their own visibility.
     */
    public void showEmpty() {
        if (null != mainView) {
            mainView.setVisibility(View.VISIBLE);
        }
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (stateListener != null) {
            stateListener.onEmptyShown();
        }
    }


    /** The message panel (content_view, with the text setMessageText set) over the main view. */
    public void showFailed() {
        showContent();
    }

    /** The retry panel (loading_view) over the main view. */
    public void showNetworkError() {
        showLoading();
    }

    /** = showFailed. */
    public void showError() {
        showFailed();
    }

    /** = showNetworkError. */
    public void showRetry() {
        showNetworkError();
    }

    /** = reset. */
    public void hide() {
        reset();
    }

    /** Back to the main view, no panel. */
    public void reset() {
        showEmpty();
    }

    /**
     * The ProgressBar with id image inside content_view takes the drawable, loaded through the
     * application context rather than an activity.
     */
    public void setLoadingIcon(int resId) {
        ProgressBar bar = (ProgressBar) contentView.findViewById(R.id.image);
        Resources resources = ApplicationInit.baseContext.getResources();
        Drawable drawable = resources.getDrawable(resId);
        bar.setIndeterminateDrawable(drawable);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * False when no main view was given.
     */
    public boolean isMainViewVisible() {
        return mainView != null && mainView.getVisibility() == View.VISIBLE;
    }

    /**
     * The text lives in content_view, so it appears with showContent and showFailed.
     */
    public void setMessageText(int resId) {
        TextView itemTextView = (TextView) contentView.findViewById(R.id.text);
        itemTextView.setText(resId);
    }

    public interface RetryListener {
        void onRetry();
    }

    public interface StateListener {
        void onEmptyShown();

        void onLoadingShown();

        void onContentShown();
    }

}
