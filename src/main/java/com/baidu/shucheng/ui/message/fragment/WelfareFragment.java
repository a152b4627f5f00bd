/*
 * Shows one user's welfare messages from a local message table and keeps that table in step with
 * the server. When the view is created it loads live cached rows (not deleted, not expired), then
 * counts them and reads the newest id. That id result (type 2) starts a network pull, whose items
 * are inserted and read back (type 4) to replace the list. Every database result arrives in the
 * single onResult method, keyed by an integer request type, and each type writes into the same
 * details list that the adapter renders. Deleting an item goes through a confirm dialog and then
 * refreshes the message center entry with the newest remaining row.
 */
package com.baidu.shucheng.ui.message.fragment;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.Room;
import com.baidu.netprotocol.UserMessageBean;
import com.baidu.netprotocol.WelfareDetail;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.ui.common.EmptyViewHelper;
import com.baidu.shucheng.ui.common.LoadMoreHelper;
import com.baidu.shucheng.ui.message.MessageCenter;
import com.baidu.shucheng.ui.message.adapter.MessageAdapter;
import com.baidu.shucheng.ui.message.db.MessageDao;
import com.baidu.shucheng91.DataCallback;
import com.baidu.shucheng91.DbResultCallback;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that is also the DataCallback for its own queries, so the first argument of each query
 * call picks the onResult branch that handles its rows.
 */
public class WelfareFragment extends BaseMsgDetailFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessageAdapter.AdapterListener, DataCallback<WelfareDetail> {

    private ListView listView;
    private View loadMoreView;
    private MessageAdapter adapter;
    private DataPullover requestManager;
    /**
     * Kept oldest first (queries sort by id desc and every branch reverses); the adapter is built
     * on this same list object, so changes show after notifyDataSetChanged.
     */
    private List<WelfareDetail> details;
    private EmptyViewHelper stateView;
    private LoadMoreHelper loadMoreController;
    private MessageDao dbHelper;
    /** 是否存在老的消息 , 即通过“查看更早的消息”查看出来的消息 */
    private volatile boolean hasOlderPage = false;
    /** 是否正在显示查看更早的消息 */
    private volatile boolean loadingOlder = false;
    /** 当前的消息列表中是否已包含查看更早消息的项 */
    private volatile boolean loadMoreShown = false;
    /**
     * Holds the id of the first list item, which is the oldest shown message; stays -1 until the
     * list is first non-empty on a data change.
     */
    private long lastMessageId = -1L;

    /**
     * Runs on every adapter data change and leaves lastMessageId unchanged when the list is null
     * or empty.
     */
    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            List<WelfareDetail> details = WelfareFragment.this.details;
            if (details == null || details.isEmpty()) {
                return;
            }
            lastMessageId = details.get(0).getId();
        }
    };

    /**
     * Puts the user id and name into the argument bundle under "user_id" and "user_name".
     */
    public static WelfareFragment newInstance(int userId, String userName) {
        Bundle bundle = new Bundle();
        WelfareFragment frag = new WelfareFragment();
        bundle.putInt("user_id", userId);
        bundle.putString("user_name", userName);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welfare, container, false);
    }

    @Override
    public void onViewCreated(final View root, Bundle savedInstaceState) {
        super.onViewCreated(root, savedInstaceState);
        new MessageDao(getActivity(), false, getUserKey());
        // Must run before initViews, which uses listView and loadMoreView.
        initListView(root);
        initViews(root);
    }

    private void initListView(View root) {
        // initialize list view
        listView = (ListView) root.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        // load-more item handed to the adapter
        loadMoreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_load_more_aflter_click, listView, false);
        // The footer starts with its history entry hidden; the adapter only shows the footer when
        // showLoadMore() is true.
        loadMoreView.findViewById(R.id.view_history_container).setVisibility(View.GONE);
        loadMoreView.findViewById(R.id.view_history).setVisibility(View.INVISIBLE);
    }

    private void initViews(View root) {
        requestManager = new DataPullover();
        details = new ArrayList<WelfareDetail>();
        String userKey = this.getUserKey();
        dbHelper = new MessageDao(getActivity(), userKey);
        // Request type 1 reads at most 1000 rows (limit "0,1000" is offset 0, count 1000), newest
        // first, whose expire_time is later than now formatted with UrlUtil.DATE_FORMAT.
        dbHelper.query(1, null, "is_delete=? AND expire_time>?", new String[]{"0", UrlUtil.DATE_FORMAT.format(new Date())}, null, null, "id desc", "0,1000", WelfareFragment.this);

        adapter = new MessageAdapter(getActivity(), details, new ImageLoader()) {
            @Override
            public boolean showLoadMore() {
                // The load-more row appears only while an older page is known to exist and
                // loadingOlder is set.
                return loadingOlder && hasOlderPage;
            }
            @Override
            protected View getLoadMoreView(ViewGroup parent) {
                return loadMoreView;
            }
        };
        adapter.setAdapterListener(this);
        adapter.registerDataSetObserver(dataObserver);
        // Registered before setAdapter so the first data change scrolls to the newest message; the
        // observer removes itself after one use.
        scrollToBottomWhenReady(false);
        listView.setAdapter(adapter);
        loadMoreController = new LoadMoreHelper(listView, adapter, loadMoreView, false, true) {
            @Override
            public void requestMore() {
                WelfareFragment.this.onLoadMore();
            }
            @Override
            public void onLoading(View container, View progress, TextView text) {
                progress.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoaded(final boolean hasNext, final View container, View progress,
                    TextView text) {
                // Returns unless there is no further page and the history row is showing; then the
                // row is hidden and loadMoreShown is cleared.
                if (hasNext || !loadMoreShown) return;
                text.setVisibility(View.VISIBLE);
                container.findViewById(R.id.view_history_container).setVisibility(View.GONE);
                loadMoreShown = false;
            }
        };
        loadMoreController.setLoadEnabled(true);
        // Retry runs the same path as the first load, including the waiting indicator when nothing
        // is cached.
        stateView = new EmptyViewHelper(getActivity(), root.findViewById(R.id.layout_has), new EmptyViewHelper.RetryListener() {
            @Override
            public void onRetry() {
                WelfareFragment.this.loadMessages(true);
            }
        });
        ((ProgressBar)root.findViewById(R.id.retry_image)).setIndeterminateDrawable(getResources().getDrawable(R.drawable.no_data_gif));
        ((TextView) root.findViewById(R.id.load_error_text_1)).setText(R.string.no_notification);
        root.findViewById(R.id.load_error_text_2).setVisibility(View.GONE);
        stateView.setEmptyText(R.string.no_announcement);
        loadMessages(true);
    }

    /**
     * Counts live rows first; the waiting indicator shows only when refreshIfEmpty is set and the
     * count is zero. The newest-id query (type 2) runs either way, and its result starts the
     * network sync.
     */
    private void loadMessages(final boolean refreshIfEmpty) {
        dbHelper.count(0,
                "is_delete=? AND expire_time>?", new String[]{"0", UrlUtil.DATE_FORMAT.format(new Date())}, new DbResultCallback() {
                    @Override
                    public void onComplete(int resultType, long value) {
                        if (refreshIfEmpty && value <= 0) showWaitingIndicator(false, 0);
                        dbHelper.query(2, new String[] {"id"}, null, null, null, null, "id desc", "0,1", WelfareFragment.this);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when UrlUtil.canClick(500) returns false.
        if (!UrlUtil.canClick(500)) return;
        switch (v.getId()) {
            case R.id.view_history_container:
                if (loadMoreController.isLoadEnabled()) {
                    // Loading is turned off before onLoadMore so a second click cannot start
                    // another load.
                    loadMoreController.setLoadEnabled(false);
                    onLoadMore();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged "load_more" are handled; other item clicks do nothing.
        if ("load_more".equals(view.getTag(R.id.tag))) {
            if (loadMoreController.isLoadEnabled()) {
                loadMoreController.setLoadEnabled(false);
                onLoadMore();
            }
            return;
        }
    }

    private void onLoadMore() {

    }

    @Override
    public void onDeleteItem(WelfareDetail message) {
        // Nothing happens for a null message or while the fragment is being removed.
        if (message == null) return;
        final FragmentActivity activity = getActivity();
        if (isRemoving()) return;
        new AlertDialogBuilder.Builder(activity)
                .setTitle(getString(R.string.delete_chat_content))
                .setMessage(getString(R.string.sure_to_delete_content))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbHelper.deleteById(6, message.getId(), new DbResultCallback() {
                            @Override
                            public void onComplete(int resultType, long value) {
                                // A positive value is the number of deleted rows; zero means the
                                // delete failed and a toast is shown.
                                if (value > 0) {
                                    // The row is already gone from the table here, so the query in
                                    // reloadLatest finds the next newest row.
                                    reloadLatest(message);
                                    details.remove(message);
                                    // Time labels depend on neighbours, so they are recomputed
                                    // after the removal.
                                    assignReceivedTimes(details);
                                    adapter.notifyDataSetChanged();
                                    if (details == null || details.isEmpty()) {
                                        onEmpty();
                                    }
                                } else {
                                    ToastUtil.show(activity.getString(R.string.delete_chat_content_fail));
                                }
                            }
                        });
                    }
                }).show();
    }

    private void onEmpty() {
    }

    private void reloadLatest(final WelfareDetail latest) {
        dbHelper.queryNow(null, "is_delete=?", new String[]{"0"}, null, null, "id desc", "0,1");
        // Request type 0 reads the single newest live row.
        dbHelper.query(0, null, "is_delete=? AND expire_time>?", new String[]{"0", UrlUtil.DATE_FORMAT.format(new Date())}, null, null, "id desc", "0,1",
                new DataCallback<WelfareDetail>() {
            @Override
            public void onResult(int resultType, List<WelfareDetail> details) {
                // With no live rows left, the deleted message is sent with its content and create
                // time cleared, so the message center entry is blanked rather than left with the
                // deleted text.
                if (details == null || details.isEmpty()) {
                    latest.setContent(null);
                    latest.setCreate_time(null);
                    addToMessageCenter(latest);
                } else {
                    addToMessageCenter(details.get(0));
                }
            }
        });
    }

    /**
     * Copies id, other user id, content, create time and expire time into a UserMessage with user
     * id 0, converts it and hands it to MessageCenter.update.
     */
    private void addToMessageCenter(WelfareDetail latest) {
        if (latest == null) return;
        UserMessageBean.UserMessage userMessage = new UserMessageBean.UserMessage();
        userMessage.setId(latest.getId());
        userMessage.setOther_user_id(latest.getOther_user_id());
        userMessage.setUser_id(0);
        userMessage.setContent(latest.getContent());
        userMessage.setCreate_time(latest.getCreate_time());
        userMessage.setExpire_time(latest.getExpire_time());
        MessageCenter.getInstance().update(null, MessageCenter.MessageConverter.convert(userMessage));
    }

    @Override protected void onMessagesDeleted(List<String> params) {
        super.onMessagesDeleted(params);
        // Removes the same ids from the local table after the base class handles them; the
        // callback only logs the row count.
        dbHelper.deleteByIds(0, params, new DbResultCallback() {
            @Override
            public void onComplete(int resultType, long value) {
                Logger.debug("xxxxxx", "deleteFromDB line = " + value);
            }
        });
    }

    // 1: cached messages, 2: latest id known, start the network sync,
    // 4: messages reloaded after the sync, 5: an older page
    @Override
    public void onResult(int resultType, final List<WelfareDetail> details) {
        // Cache rows come newest first; reversing puts the oldest at the top and the newest at the
        // bottom, where the list is scrolled.
        if (resultType == 1) {
            if (details != null) {
                onLoadStart();
                Collections.reverse(details);
                this.details.clear(); // the cache load may come after the sync's reload (worker threads)
                this.details.addAll(details);
                // Called on the reversed parameter list; it holds the same objects as
                // this.details, so the labels reach the adapter.
                assignReceivedTimes(details);
                adapter.notifyDataSetChanged();
                stateView.hide();
            }
        } else if (resultType == 2) {
            // The list passed with type 2 is not read; its arrival only starts the pull for the
            // current userId.
            String url = LoginUrlBuilder.build(true, "" + userId, null, null);
            requestManager.pull(DataPullover.ActionType.ACT, 7001,
                    url, LoginResponse.class,
                    null, null, new ActionCallback() {
                        @Override
                        public void onPulled(int requestCustomId, Object responseObject,
                                             DataPullover.ResponseInfo responseInfo) {
                            handlePulled(requestCustomId, (LoginResponse) responseObject, responseInfo);
                        }

                        public void handlePulled(int requestCustomId,
                                              final LoginResponse respObj, DataPullover.ResponseInfo responseInfo) {
                            // Results for a fragment being removed are dropped without hiding the
                            // waiting indicator.
                            if (WelfareFragment.this.isRemoving()) return;
                            WelfareFragment.this.hideHostWaiting();
                            // Only a response with code 0, non-empty content, a parsed Room and a
                            // non-empty item list is stored; every other outcome falls through to
                            // onEmpty.
                            if (respObj != null && respObj.getCode() == 0) {
                                String content = respObj.getContent();
                                if (!TextUtils.isEmpty(content)) {
                                    final Room room = Room.getIns(content);
                                    if (room != null) {
                                        List<WelfareDetail> latestNetList = WelfareDetail.from(room);
                                        if (latestNetList != null && !latestNetList.isEmpty()) {
                                            if (WelfareFragment.this.details != null) {
                                                // The shown list is emptied before the insert, and
                                                // the type 4 read-back fills it again.
                                                WelfareFragment.this.details.clear();
                                                adapter.notifyDataSetChanged();
                                            }
                                            dbHelper.insert(3, latestNetList, new DbResultCallback() {
                                                @Override
                                                public void onComplete(int resultType, long value) {
                                                    // The read-back runs whatever the insert reports,
                                                    // using the same filter and 1000-row limit as the
                                                    // cache load.
                                                    dbHelper.query(4, null, "is_delete=? AND expire_time>?", new String[]{"0", UrlUtil.DATE_FORMAT.format(new Date())}, null, null, "id desc", "0,1000", WelfareFragment.this);
                                                    Logger.debug("xxxxxx", "rowId = " + value);
                                                }
                                            });
                                            // Skips the onEmpty call meant for responses with
                                            // nothing to store.
                                            return;
                                        }
                                    }
                                }
                            }
                            WelfareFragment.this.onEmpty();
                        }

                        @Override
                        public void onError(int errorKey, int errorCode, DataPullover.ResponseInfo detail) {
                            WelfareFragment.this.hideHostWaiting();
                            WelfareFragment.this.onLoadFailed();
                        }
                    }, true);
        } else if (resultType == 4) {
            if (details != null) {
                onLoadStart();
                Collections.reverse(details);
                this.details.clear(); // a late cache load may have filled the list after the sync cleared it
                this.details.addAll(details);
                assignReceivedTimes(details);

                if (this.details != null && !this.details.isEmpty()) {
                    // After the reversal the last item is the newest, which becomes the message
                    // center summary.
                    addToMessageCenter(this.details.get(this.details.size() - 1));
                }
                adapter.notifyDataSetChanged();
                stateView.hide();
            }
            // Checked even when details is null, since the sync cleared the list before the
            // insert.
            if (this.details.isEmpty()) {
                onEmpty();
            }
        } else if (resultType == 5) {
            if (details != null) {
                // A full page of exactly 1000 rows means older ones may remain; 999 rows means the
                // oldest has been reached.
                hasOlderPage = details.size() == 1000;
                Collections.reverse(details);
                // Older rows go in front of the current list, so every label is recomputed across
                // the whole list.
                this.details.addAll(0, details);
                assignReceivedTimes(this.details);
                final ListView listView = this.listView;
                int position = listView.getFirstVisiblePosition();
                // Read before loadingOlder is cleared, so it tells whether the load-more row was
                // at the top before this update.
                final boolean showModeLoadMore = adapter.showLoadMore();
                loadingOlder = false;
                adapter.notifyDataSetChanged();
                // Keeps the same message at the top: with position 3, 1000 new rows and the
                // load-more row showing, selection moves to 3 + 1000 + 1 = 1004.
                listView.setSelection(position + details.size() + (showModeLoadMore ? 1 : 0));
                listView.post(new Runnable() {
                    @Override public void run() {
                        // Two posts delay the check until the list has laid out after the
                        // selection change; the adapter is notified only if loadingOlder changed.
                        listView.post(new Runnable() {
                            @Override public void run() {
                                boolean pre = loadingOlder;
                                loadingOlder = !loadMoreShown;
                                if (pre != loadingOlder) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
                stateView.hide();
            } else {
                // A null page means there are no older messages.
                hasOlderPage = false;
                adapter.notifyDataSetChanged();
            }
            if (loadMoreController != null) {
                loadMoreController.loadFinished();
            }
        }
    }

    private void onLoadStart() {

    }

    private void onLoadFailed() {

    }

    /**
     * The first item is always labelled; each later item gets a label only when its create time is
     * more than five minutes after the previous item's. For times 10:00, 10:03 and 10:10 the first
     * and third are labelled; a gap of exactly five minutes or a negative gap gives none.
     */
    public void assignReceivedTimes(List<WelfareDetail> details) {
        if (details == null || details.isEmpty()) return;
        int size = details.size();
        long now = System.currentTimeMillis();
        WelfareDetail latest = details.get(0);
        latest.setReceivedTime(UrlUtil.formatTime(now,
                UrlUtil.parseTime(latest.getCreate_time()), latest.getCreate_time()));
        if (size > 1) {
            final long fiveMinutes = TimeUnit.MINUTES.toMillis(5);
            for (int i = 1 ; i < details.size(); i++) {
                WelfareDetail prev = details.get(i - 1);
                WelfareDetail cur = details.get(i);
                // Labels are cleared first so values from an earlier pass do not remain.
                cur.setReceivedTime(null);
                String time = cur.getCreate_time();
                long prevLong = UrlUtil.parseTime(prev.getCreate_time());
                long curLong = UrlUtil.parseTime(time);
                long interval = curLong - prevLong;
                if (interval > fiveMinutes) {
                    cur.setReceivedTime(UrlUtil.formatTime(now, curLong, time));
                }
            }
        }
    }

    /**
     * Registers a one-shot observer that unregisters itself on the next data change and then
     * scrolls.
     */
    private void scrollToBottomWhenReady(final boolean showModeLoadMore) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                adapter.unregisterDataSetObserver(this);
                scrollToBottom(showModeLoadMore);
            }
        });
    }

    private void scrollToBottom(final boolean showModeLoadMore) {
        final ListView listView = this.listView;
        if (listView == null) return;
        // Selects the last row, which holds the newest message in the oldest-first list.
        listView.setSelection(listView.getCount() - 1);
        // When set, loadingOlder is re-derived from loadMoreShown after layout, and the adapter is
        // notified only on a change.
        if (showModeLoadMore) {
            listView.post(new Runnable() {
                @Override public void run() {
                    boolean pre = loadingOlder;
                    loadingOlder = !loadMoreShown;
                    if (pre != loadingOlder) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // dataObserver is removed here; the one-shot scroll observer removes itself when it
            // first fires.
            adapter.unregisterDataSetObserver(dataObserver);
        }
        // Runs each time the view is destroyed, after the observer is detached.
        trimExpired();
    }

    private void trimExpired() {
        // Deletes every row whose expire_time is earlier than now, whether or not it is marked
        // deleted; the callback only logs the count.
        dbHelper.delete(0, "expire_time<?", new String[]{UrlUtil.DATE_FORMAT.format(new Date())}, new DbResultCallback() {
            @Override
            public void onComplete(int resultType, long value) {
                Logger.debug("xxxxxx", "trimIfOverdue " + value);
            }
        });
    }
}
