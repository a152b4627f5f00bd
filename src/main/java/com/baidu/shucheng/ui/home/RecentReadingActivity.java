/*
 * Shows a grid of the books a user is reading, loaded when the page opens and again on retry.
 * onCreate builds the views, then either shows the retry state when there is no network or calls
 * loadData. loadData shows the loading view and sends the request with a ResultCallback around
 * RecentReadingHandler. The handler sends success to onRecentLoaded, which stores the parsed bean
 * and refreshes the adapter, and failure to showRetryState. The inner adapter reads readingData on
 * each call, and tapping a cover opens that book's detail page.
 */
package com.baidu.shucheng.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.netprotocol.RecentReadingBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;

import java.lang.ref.WeakReference;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.net.model.ApiResponse;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * 最近在读
 */
public class RecentReadingActivity extends SlidingBackActivity implements View.OnClickListener {
    /**
     * Holds the activity weakly, so a reply that arrives after the page closes is dropped.
     */
    private RecentReadingHandler handler;
    private TextView titleView;
    private GridView gridView;
    private View retryView;
    private View loadingView;
    private View emptyView;
    private ImageLoader imageLoader;

    private NetRequest requestManager;
    private RecentReadingAdapter adapter;
    private String uid;
    /**
     * Last parsed response. It is null until the first success, and the adapter then reports zero
     * items.
     */
    private RecentReadingBean readingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_reading);
        requestManager = new NetRequest();
        imageLoader = new ImageLoader();
        handler = new RecentReadingHandler(this);
        uid = getIntent().getStringExtra("uid");

        // initView must run before loadData, because showWaiting touches emptyView, gridView and
        // loadingView.
        initView();
        updateTopView(findViewById(R.id.top_bar));
        // Without a network no request is sent, and the retry button later calls loadData.
        if (!NetworkUtils.isNetworkAvailable()) {
            showRetryState();
            return;
        }
        loadData();
    }

    private void loadData() {
        showWaiting(0);
        // RecentReadingHandler routes 18221 to onRecentLoaded and 18222 to showRetryState.
        requestRecent(UrlBuilder.getRecentReadingUrl(uid), 18221, 18222);
    }

    /**
     * 打开页面
     *
     * @param context 上下文
     * @param uid     uid
     */
    public static void launchWithUid(Context context, String uid) {
        Intent intent = new Intent(context, RecentReadingActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * 初始化空数据界面
     *
     * @return 空数据页面
     */
    private View initEmptyView() {
        // The grid shows this view in its own place whenever the adapter reports zero items, such
        // as a null response or an empty book list.
        emptyView = findViewById(R.id.download_history_empty);
        TextView textView = emptyView.findViewById(R.id.download_history_empty_text);
        textView.setText(R.string.recent_reading_empty);
        return emptyView;
    }

    /**
     * 初始化重试界面
     */
    private void initRetryView() {
        // Inflation can succeed only once. A failure is logged and retryView stays null.
        ViewStub stub = (ViewStub) findViewById(R.id.error_stub);
        try {
            retryView = stub.inflate();
            retryView.findViewById(R.id.retry_button).setOnClickListener(this);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void showWaiting(int color) {
        super.showWaiting(color);
        // The empty view is hidden while loading, so the no-books text does not show before the
        // first reply.
        emptyView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWaiting() {
        super.hideWaiting();
        // Shows the grid again. If it has no items, the grid's empty view takes over on the next
        // data change.
        gridView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void initView() {
        titleView = findViewById(R.id.share_set_title_text);
        findViewById(R.id.file_browser_close_button).setOnClickListener(this);
        gridView = findViewById(R.id.recent_reading_grid);
        gridView.setEmptyView(initEmptyView());
        adapter = new RecentReadingAdapter();
        gridView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading_view);
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(200)) {
            return;
        }
        switch (v.getId()) {
            case R.id.file_browser_close_button:
                finish();
                break;
            case R.id.retry_button:
                loadData();
                break;
            default:
        }
    }

    /**
     * 显示错误界面
     */
    private void showRetryState() {
        // Both a failed reply and a missing network end here. The loading view goes away, and the
        // title shows the network message until a later success resets it.
        hideWaiting();
        if (retryView == null) {
            initRetryView();
        }
        titleView.setText(R.string.network_unavailable);
        // retryView stays visible while a retry is loading and is hidden only by onRecentLoaded.
        retryView.setVisibility(View.VISIBLE);
    }

    /**
     * 请求最近阅读数据
     *
     * @param url         url 地址
     * @param successCode 响应成功 code
     * @param failCode    响应失败 code
     */
    private void requestRecent(String url, int successCode, int failCode) {
        requestManager.request(NetRequest.RequestType.ACT, 7001,
                url, ApiResponse.class, null, null,
                new ResultCallback(handler, successCode, failCode), true);
    }

    /**
     * 响应成功
     *
     * @param response 结果数据
     */
    private void onRecentLoaded(RecentReadingBean response) {
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
        // Restores the title that showRetryState replaced.
        titleView.setText(getString(R.string.recent_reading_title));
        hideWaiting();
        // The bean is stored before notifyDataSetChanged, so the adapter reads the new list and
        // the grid can switch to its empty view when the list is empty.
        this.readingData = response;
        adapter.notifyDataSetChanged();
    }

    static class RecentReadingHandler extends Handler {
        private WeakReference<RecentReadingActivity> activityRef;

        RecentReadingHandler(RecentReadingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecentReadingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 18221:
                    // The reply body arrives as a String in msg.obj and is parsed by
                    // RecentReadingBean.getIns.
                    activity.onRecentLoaded(RecentReadingBean.getIns((String) msg.obj));
                    break;
                case 18222:
                    activity.showRetryState();
                    break;
                default:
                    break;
            }
        }
    }

    private class RecentReadingAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            if (readingData == null || readingData.getBooksInfo() == null) {
                return 0;
            }
            return readingData.getBooksInfo().size();
        }

        @Override
        public Object getItem(int position) {
            if (readingData == null || readingData.getBooksInfo() == null) {
                return null;
            }
            return readingData.getBooksInfo().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a holder tag is inflated fresh instead of reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(RecentReadingActivity.this)
                        .inflate(R.layout.item_recent_reading, parent, false);
                holder = new ViewHolder();
                holder.cover = convertView.findViewById(R.id.search_book_cover);
                holder.title = convertView.findViewById(R.id.search_book_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // readingData is set here because getCount returns 0 until it is, so no rows are
            // requested before then.
            RecentReadingBean.BooksInfoBean bookInfo = readingData.getBooksInfo().get(position);
            holder.title.setText(bookInfo.getBookName());
            ImageLoader2.loadImage(imageLoader, bookInfo.getBookCover(), holder.cover, R.drawable.recent_reading_cover_default);
            // The book is kept under R.id.tag, apart from the holder in the default tag, so the
            // click handler can find it.
            convertView.setTag(R.id.tag, bookInfo);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (!Utils.isClickAllowed(200)) {
                return;
            }
            // Reads the book that getView stored; a view without one is ignored.
            RecentReadingBean.BooksInfoBean bookInfo = (RecentReadingBean.BooksInfoBean) v.getTag(R.id.tag);
            if (bookInfo == null) {
                return;
            }
            // Opens the detail page by the book's id and type.
            BaseBookDetailActivity.openBookDetail(v.getContext(), bookInfo.getBookId(), null, bookInfo.getBookType());
        }

        private class ViewHolder {
            RoundImageView cover;
            TextView title;
        }
    }
}
