/*
 * Base screen for a paged comment list. Subclasses provide the adapter and loadData(). onCreate
 * sets the layout, finds the views, installs the scroll listener and the recycler with its footer,
 * then loads the first page. The scroll listener adds up vertical offset to fade the title in.
 * When hasMore is set and loading is clear, it also requests the next page once the last items
 * come into view. The footer shows a loading state or a tappable no-more state.
 */
package com.baidu.shucheng.ui.comment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.util.Utils;

public abstract class BaseCommentActivity extends SlidingBackActivity implements BookDetailCallback.BookDetailListener {
    protected RecyclerView recyclerView;
    protected View footerView;
    protected ModuleUtils.ModularAdapter adapter;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * Set by subclasses through setHasMore; cleared as soon as a page load fires, so one scroll
     * triggers one load until a subclass sets it again.
     */
    private boolean hasMore;
    /**
     * Auto-paging runs only while this is false; showNoMore sets it true and showLoading clears
     * it.
     */
    private boolean loading;
    private TextView emptyView;
    View.OnClickListener footerClickListener;
    View.OnClickListener clickListener;
    /**
     * Running sum of every scroll dy since creation, used for the title fade.
     */
    private int scrollY;
    /**
     * Scroll distance over which the title fades in; a value of zero or less is replaced by 300 on
     * the first scroll event.
     */
    protected float scrollThreshold;
    private TextView titleView;
    private boolean fadeEnabled;
    private View topBar;
    protected NetRequest netRequest;

    public BaseCommentActivity() {
        this.loading = false;
        this.netRequest = new NetRequest();
        // Shows the loading footer and reloads; attached only in the no-more state and detached
        // again by showLoading.
        this.footerClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                BaseCommentActivity.this.showLoading();
                BaseCommentActivity.this.loadData();
            }
        };
        // One listener serves both the back button (close screen) and the retry button (reload).
        this.clickListener = v -> {
            switch (v.getId()) {
                case R.id.base_comment_back:
                    BaseCommentActivity.this.finish();
                    break;
                case R.id.retry_button:
                    BaseCommentActivity.this.loadData();
                    break;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_comment);
        // onPreInit runs after the layout is set but before views are looked up; initView must
        // come before the listener and recycler setup, which use recyclerView, and loadData comes
        // after the adapter exists.
        this.onPreInit();
        this.initView();
        this.setupScrollListener();
        this.setupRecycler();
        this.loadData();
        this.updateTopViewForFixedHeight(this.findViewById(R.id.title_bar));
    }

    protected void onPreInit() {
    }

    private void setupScrollListener() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                BaseCommentActivity.this.scrollY += dy;
                if (BaseCommentActivity.this.scrollThreshold <= 0) {
                    BaseCommentActivity.this.scrollThreshold = 300.0f;
                }
                // Alpha is scrollY over threshold: at scrollY 150 with threshold 300 the title is
                // at 0.5; past the threshold, or with fading off, it is fully opaque.
                if (((float) BaseCommentActivity.this.scrollY) <= BaseCommentActivity.this.scrollThreshold && BaseCommentActivity.this.fadeEnabled) {
                    BaseCommentActivity.this.titleView.setAlpha((((float) BaseCommentActivity.this.scrollY) / BaseCommentActivity.this.scrollThreshold));
                } else {
                    BaseCommentActivity.this.titleView.setAlpha(1.0f);
                }
                // Paging is checked only on downward scrolls.
                if (BaseCommentActivity.this.hasMore && !BaseCommentActivity.this.loading && dy > 0) {
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int total = BaseCommentActivity.this.adapter.getItemCount();
                    // The integer division happens before the cast, so page is total/10 rounded
                    // down: 25 items gives 2, and 20 is not 25, so no load; 30 items gives 3, and
                    // 30 equals 30, so the next page loads.
                    int page = (int) Math.ceil((double) (total / 10));
                    // Load the next page only near the end and when the item count is a full multiple of the page size
                    if (lastVisibleItem >= BaseCommentActivity.this.adapter.getItemCount() - 3 && page * 10 == total && total != 0) {
                        // Cleared before loadData so further scroll events cannot trigger a second
                        // request.
                        BaseCommentActivity.this.hasMore = false;
                        BaseCommentActivity.this.loadData();
                        BaseCommentActivity.this.showFooter();
                    }
                }
            }
        });
    }

    private void initTopBar() {
        this.topBar = this.findViewById(R.id.loading_toolbar);
        this.findViewById(R.id.retry_button).setOnClickListener(this.clickListener);
    }

    private void setupRecycler() {
        this.adapter = this.createAdapter();
        // Inflated with no parent, so its layout params are set explicitly below.
        this.footerView = this.getLayoutInflater().inflate(R.layout.base_comment_footer, null);
        this.footerProgress = this.footerView.findViewById(R.id.base_comment_footer_progress);
        this.footerText = this.footerView.findViewById(R.id.base_comment_footer_text);
        // Full width and 50 dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPx(this, 50.0f));
        this.footerView.setLayoutParams(params);
        // The footer starts hidden and appears only when paging or a footer state is shown.
        hideFooter();
        this.adapter.addFooterView(this.footerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        this.recyclerView.setAdapter(adapter);
    }

    private void initView() {
        this.findViewById(R.id.base_comment_back).setOnClickListener(this.clickListener);
        recyclerView = findViewById(R.id.base_comment_list);
        titleView = findViewById(R.id.book_notify_name);
        initTopBar();
    }

    protected void setFadeEnabled(boolean enable) {
        this.fadeEnabled = enable;
    }

    protected void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    protected void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void hideTopBar() {
        this.topBar.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the footer's 50 dp space in the list rather than collapsing it.
     */
    protected void hideFooter() {
        if (this.footerView != null) {
            this.footerView.setVisibility(View.INVISIBLE);
        }
    }

    protected void showLoading() {
        this.showFooter();
        this.loading = false;
        // The progress spinner is shown, and the click handler is removed so taps cannot start a
        // second load.
        this.footerProgress.setVisibility(View.VISIBLE);
        this.footerText.setText(R.string.base_comment_loading);
        this.footerView.setOnClickListener(null);
    }

    public void showNoMore() {
        this.showFooter();
        // Blocks auto-paging and makes the footer tappable to try loading again.
        this.loading = true;
        this.footerProgress.setVisibility(View.GONE);
        this.footerText.setText(R.string.base_comment_no_more);
        this.footerView.setOnClickListener(this.footerClickListener);
    }

    /**
     * The empty view is built and added to the adapter only on the first call; later calls just
     * make it visible again.
     */
    protected void showEmptyView() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView = new TextView(this);
            this.emptyView.setText(R.string.base_comment_empty);
            this.emptyView.setTextSize(14.0f);
            this.emptyView.setTextColor(this.getResources().getColor(R.color.file_added_text));
            this.emptyView.setBackgroundResource(R.color.white);
            this.emptyView.setGravity(Gravity.CENTER);
            // Sizes are read from the recycler once, at creation, so it should already be laid
            // out; the height leaves 500 px free.
            this.emptyView.setHeight(this.recyclerView.getHeight() - 500);
            this.emptyView.setWidth(this.recyclerView.getWidth());
            this.adapter.addEmptyView(this.emptyView);
        }
    }

    protected abstract ModuleUtils.ModularAdapter createAdapter();

    protected void showTopBar() {
        this.topBar.setVisibility(View.VISIBLE);
    }

    protected void showFooter() {
        if (this.footerView != null) {
            this.footerView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void loadData();

    /**
     * Empty URLs are ignored, and the loaded drawable is applied only when DrawableUtils accepts
     * it.
     */
    protected void loadImage(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            new ImageLoader().loadDrawable(-1, null, url, 0, 0, new ImageLoader.ImageLoadCallback() {
                public void onImageLoaded(int loadType, Drawable drawable, String address) {
                    if (!DrawableUtils.isInvalid(drawable)) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            });
        }
    }
}
