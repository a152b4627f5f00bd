/*
 * Shows announcement messages in a list that is filled from a local MessageDao table and refreshed
 * from the server. On view creation it shows up to three of the newest non-deleted local rows
 * (query tag 1). It then asks the table for its newest id (tag 2), pulls newer entries from the
 * server, stores them and re-reads the newest three (tag 4). Scrolling or tapping the history
 * footer loads older pages of five (tag 5), pulling from the server first when fewer than five
 * older rows are stored locally. Results for tags 1, 2, 4 and 5 all return through onData, which
 * dispatches on the tag, while a DataSetObserver keeps lastId pointing at the oldest shown row;
 * deletions and the newest entry are mirrored into MessageCenter, and the table is trimmed when
 * the view is destroyed.
 */
package com.baidu.shucheng.ui.message.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netprotocol.AnnouncementBean;
import com.baidu.netprotocol.Room;
import com.baidu.netprotocol.UserMessageBean;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.EmptyViewHelper;
import com.baidu.shucheng.ui.common.LoadMoreHelper;
import com.baidu.shucheng.ui.message.MessageCenter;
import com.baidu.shucheng.ui.message.adapter.AnnouncementAdapter;
import com.baidu.shucheng.ui.message.db.MessageDao;
import com.baidu.shucheng91.DataCallback;
import com.baidu.shucheng91.DbResultCallback;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener, row-click listener, adapter delete listener and DataCallback for
 * every tagged query that passes this; the paging flags below are volatile.
 */
public class AnnouncementFragment extends BaseMsgDetailFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AnnouncementAdapter.DeleteListener, DataCallback<AnnouncementBean> {
    private DataPullover dataPullover;
    /**
     * True until the footer has switched once from the history entry to plain loading text; after
     * that the history entry is never shown again.
     */
    private volatile boolean showHistoryFooter = true;
    private View loadMoreView, historyContainer;
    private ListView listView;
    private AnnouncementAdapter adapter;
    private List<AnnouncementBean> announcements;
    private LoadMoreHelper loadMoreHelper;
    /**
     * Turns false when an older page returns fewer than five rows, returns null, or when there is
     * no lastId to page from.
     */
    private volatile boolean hasMoreOlder = true;
    /**
     * Combined with hasMoreOlder in the adapter's hasMore(), so it decides whether the footer row
     * is part of the list.
     */
    private volatile boolean loadingMore = true;
    private MessageDao messageDao;
    private EmptyViewHelper emptyViewHelper;
    /**
     * Id of the first, and therefore oldest, entry in announcements, kept current by
     * adapterObserver; -1 means nothing is loaded yet, and loadMoreOlder then stops paging.
     */
    private long lastId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new MessageDao(getActivity(), false, currentUserId());
        // setupList must run first because setupViews hands listView and loadMoreView to the
        // adapter and to LoadMoreHelper.
        setupList(view);
        setupViews(view);
    }

    private void setupList(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        Button button = (Button) view.findViewById(R.id.comm_problem);
        button.setOnClickListener(this);
        // This one footer view is given both to the adapter as its footer and to LoadMoreHelper;
        // its history entry stays invisible until showHistoryEntry reveals it.
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more_aflter_click,
                listView, false);
        historyContainer = loadMoreView.findViewById(R.id.view_history_container);
        historyContainer.setClickable(true);
        loadMoreView.findViewById(R.id.view_history).setVisibility(View.INVISIBLE);
    }

    private void setupViews(View view) {
        dataPullover = new DataPullover();

        announcements = new ArrayList<>();
        String uid = currentUserId();
        messageDao = new MessageDao(getActivity(), uid);
        // Tag 1 reads up to three non-deleted rows, newest first ("0,3" means offset 0, count 3);
        // onData reverses them so the list runs from oldest to newest.
        messageDao.queryAsync(1, null, "is_delete=?",
                new String[]{"0"}, null, null, "id desc", "0,3", this);

        adapter = new AnnouncementAdapter(getActivity(), announcements, new ImageLoader()) {
            @Override
            public boolean hasMore() {
                // The footer appears only while both flags are true, so clearing either one
                // removes it on the next notify.
                return loadingMore && hasMoreOlder;
            }

            @Override
            protected View createFooterView(ViewGroup root) {
                return loadMoreView;
            }
        };
        adapter.setDeleteListener(this);
        // adapterObserver is registered before the one-shot scroll observer; both react to the
        // first notify caused by the tag 1 result.
        adapter.registerDataSetObserver(adapterObserver);
        observeAdapterOnce(false);
        listView.setAdapter(adapter);

        loadMoreHelper = new LoadMoreHelper(listView, adapter, loadMoreView, false, true) {
            @Override
            public void onLoadMore() {
                loadMoreOlder();
            }

            @Override
            public void onFooterShown(View badRoot, View footer, TextView textView) {
                footer.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFooterChanged(boolean loadingMore, View badRoot, View footer, TextView textView) {
                // This runs the first time loading stops while the history footer is still
                // showing; it swaps the history container for the text and clears the flag, so it
                // never runs a second time.
                if (!loadingMore && showHistoryFooter) {
                    textView.setVisibility(View.VISIBLE);
                    badRoot.findViewById(R.id.view_history_container)
                            .setVisibility(View.GONE);
                    showHistoryFooter = false;
                }
            }
        };
        loadMoreHelper.setLoadMoreEnabled(true);

        emptyViewHelper = new EmptyViewHelper(getActivity(), view.findViewById(R.id.layout_has),
                new EmptyViewHelper.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry repeats the full server refresh and shows the waiting indicator
                        // again when the table is empty.
                        loadLatest(true);
                    }
                });

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.retry_image);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.no_data_gif));
        TextView tip = (TextView) view.findViewById(R.id.load_error_text_1);
        tip.setText(R.string.no_notification);
        view.findViewById(R.id.load_error_text_2).setVisibility(View.GONE);
        emptyViewHelper.setEmptyText(R.string.no_announcement);

        // The server refresh starts alongside the local tag 1 query; the local rows can appear
        // first and are then replaced when tag 4 reloads.
        loadLatest(true);
    }

    private void loadLatest(final boolean waiting) {
        // The count callback's rowId carries the number of non-deleted rows; afterwards tag 2
        // reads only the id column of the newest row.
        messageDao.countAsync(0, "is_delete=?",
                new String[]{"0"}, new DbResultCallback() {
            @Override
            public void onResult(int what, long rowId) {
                // With an empty table (count 0) the waiting indicator is shown, because nothing
                // local is on screen; when rows exist the local list already fills the screen.
                if (waiting && rowId <= 0) {
                    showWaitingIndicator(false, 0);
                }
                messageDao.queryAsync(2, new String[]{"id"},
                        null, null, null, null, "id desc", "0,1", AnnouncementFragment.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch runs only when UrlUtil.isFastClick(500) returns true.
        if (UrlUtil.isFastClick(500)) {
            switch (v.getId()) {
                case R.id.comm_problem:
                    CommWebViewActivity.start((Context) hostActivity,
                            ServerConfig.getCommProblemUrl(), "");
                    break;
                case R.id.view_history_container:
                    // Load-more is switched off while this request runs; restoreLoadMore switches
                    // it back on when the server pull returns null.
                    if (loadMoreHelper.canLoadMore()) {
                        loadMoreHelper.setLoadMoreEnabled(false);
                        loadMoreOlder();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row is recognised by its "load_more" tag, so taps on ordinary rows do nothing
        // here.
        if ("load_more".equals(view.getTag(R.id.tag))) {
            if (loadMoreHelper.canLoadMore()) {
                loadMoreHelper.setLoadMoreEnabled(false);
                loadMoreOlder();
            }
        }
    }

    @Override
    public void onDeleteRequest(final AnnouncementBean bean) {
        // Null beans and a fragment that is being removed are ignored; the row is deleted only
        // after the user confirms the dialog.
        if (bean == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (isRemoving()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(getString(R.string.delete_chat_content));
        builder.setMessage(getString(R.string.sure_to_delete_content));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageDao.deleteByIdAsync(6, bean.getId(), new DbResultCallback() {
                    @Override
                    public void onResult(int what, long rowId) {
                        // A positive rowId means the local delete succeeded. refreshLatest reads
                        // the table, which no longer holds the row, and times are recomputed
                        // because each label depends on its neighbour.
                        if (rowId > 0) {
                            refreshLatest(bean);
                            announcements.remove(bean);
                            computeReceivedTimes(announcements);
                            adapter.notifyDataSetChanged();
                            if (announcements == null || announcements.isEmpty()) {
                                showNoData();
                            }
                        } else {
                            ToastUtil.show(activity.getString(R.string.delete_chat_content_fail));
                        }
                    }
                });
            }
        });
        builder.show();
    }

    private void refreshLatest(final AnnouncementBean bean) {
        messageDao.query(null, "is_delete=?", new String[]{"0"},
                null, null, "id desc", "0,1");
        // Tag 0 reads the newest non-deleted row still stored. If one exists it becomes the
        // MessageCenter entry; if none is left, the deleted bean is sent with its content and
        // create time cleared.
        messageDao.queryAsync(0, null, "is_delete=?",
                new String[]{"0"}, null, null, "id desc", "0,1",
                new DataCallback<AnnouncementBean>() {
                    @Override
                    public void onData(int what, List<AnnouncementBean> list) {
                        if (list != null && !list.isEmpty()) {
                            syncToMessageCenter(list.get(0));
                        } else {
                            bean.setContent(null);
                            bean.setCreate_time(null);
                            syncToMessageCenter(bean);
                        }
                    }
                });
    }

    @Override
    public void onData(int tag, List<AnnouncementBean> list) {
        // Local rows arrive newest first and are reversed before appending; received times are
        // computed only for this new batch.
        if (tag == 1) {
            if (list != null) {
                showHistoryEntry();
                Collections.reverse(list);
                announcements.addAll(list);
                computeReceivedTimes(list);
                adapter.notifyDataSetChanged();
                emptyViewHelper.hide();
            }
        } else if (tag == 2) {
            // This local string is separate from the lastId field. It stays empty when the table
            // has no rows and otherwise holds the newest stored id, for example 120 becomes "120".
            String lastId = "";
            AnnouncementBean firstMsg;
            if (list != null && !list.isEmpty() && (firstMsg = list.get(0)) != null) {
                lastId = firstMsg.getId() + "";
            }
            // The request asks for up to "3" entries relative to lastId with the first argument
            // true; older pages in loadMoreOlder pass false.
            String url = LoginUrlBuilder.buildMessageListUrl(true, userId + "", lastId, "3");
            dataPullover.pull(DataPullover.ActionType.ACT, 7001, url,
                    LoginResponse.class, null, null, new ActionCallback() {
                @Override
                public void onPulled(int which, Object suggest, DataPullover.ResponseInfo info) {
                    onResponse(which, (LoginResponse) suggest, info);
                }

                public void onResponse(int which, LoginResponse suggest, DataPullover.ResponseInfo info) {
                    // The response can arrive after the fragment has started being removed; in
                    // that case nothing is touched.
                    if (isRemoving()) {
                        return;
                    }

                    hideHostWaiting();
                    if (suggest != null && suggest.getCode() == 0) {
                        String data = suggest.getData();
                        if (!TextUtils.isEmpty(data)) {
                            Room room = Room.getIns(data);
                            if (room != null) {
                                List<AnnouncementBean> ans = AnnouncementBean.from(room);
                                if (ans != null && !ans.isEmpty()) {
                                    // A non-empty server result clears the in-memory list so that
                                    // the tag 4 query rebuilds it from the table; the return skips
                                    // showNoData.
                                    if (announcements != null) {
                                        announcements.clear();
                                    }
                                    // Tag 3 inserts the server rows; only after the insert
                                    // finishes does tag 4 read the newest three, so the new rows
                                    // are included.
                                    messageDao.insertAsync(3, ans, new DbResultCallback() {
                                        @Override
                                        public void onResult(int tag, long lineId) {
                                            messageDao.queryAsync(4, null,
                                                    "is_delete=?", new String[]{"0"},
                                                    null, null, "id desc",
                                                    "0,3", AnnouncementFragment.this);
                                            Logger.d("xxxxxx", "rowId = " + lineId);
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                    }
                    showNoData();
                }

                @Override
                public void onError(int which, int errCode, DataPullover.ResponseInfo info) {
                    hideHostWaiting();
                    onLoadFailed();
                }
            }, true);
        } else if (tag == 4) {
            // Handled like tag 1, but after the reversal the last element is the newest, and that
            // one is pushed to MessageCenter.
            if (list != null) {
                showHistoryEntry();
                Collections.reverse(list);
                announcements.addAll(list);
                computeReceivedTimes(list);
                if (announcements != null && !announcements.isEmpty()) {
                    syncToMessageCenter(announcements.get(announcements.size() - 1));
                }
                adapter.notifyDataSetChanged();
                emptyViewHelper.hide();
            }
            showNoData();
        } else if (tag == 5) {
            if (list != null) {
                int size = list.size();
                // Example: a full page of 5 rows keeps paging on; a page of 3 sets hasMoreOlder
                // false, and the footer goes away.
                hasMoreOlder = size == 5;
                Collections.reverse(list);
                // Older rows are inserted at index 0 so the list stays in oldest-to-newest order.
                announcements.addAll(0, list);
                computeReceivedTimes(list);
                final ListView listView = this.listView;
                // Example: first visible position 2, five prepended rows and a footer at the top
                // give setSelection(2 + 5 + 1 = 8). hasMore is read before loadingMore is cleared,
                // so the footer row is still counted.
                int top = listView.getFirstVisiblePosition();
                boolean hasMore = adapter.hasMore();
                // Clearing loadingMore removes the footer for this notify, which keeps the
                // selection offset steady.
                loadingMore = false;
                adapter.notifyDataSetChanged();
                // Keep the previously visible item in place after prepending older entries
                listView.setSelection(top + list.size() + (hasMore ? 1 : 0));
                // Two nested posts wait two UI passes after the selection. Then loadingMore
                // becomes !showHistoryFooter, and the adapter is notified only if that changed the
                // value, so the footer comes back once the history entry has been consumed.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean x = loadingMore;
                                loadingMore = !showHistoryFooter;
                                if (x != loadingMore) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
                emptyViewHelper.hide();
            } else {
                // A null page ends paging and removes the footer.
                hasMoreOlder = false;
                adapter.notifyDataSetChanged();
            }
            // onLoadDone is reached on both the data path and the null path.
            if (loadMoreHelper != null) {
                loadMoreHelper.onLoadDone();
            }
        }
    }

    /**
     * Copies id, other user id, content and create time into a UserMessage with user_id fixed at
     * 0; a null bean is ignored.
     */
    private void syncToMessageCenter(AnnouncementBean bean) {
        if (bean != null) {
            UserMessageBean.UserMessage msg = new UserMessageBean.UserMessage();
            msg.setId(bean.getId());
            msg.setOther_user_id(bean.getOther_user_id());
            msg.setUser_id(0);
            msg.setContent(bean.getContent());
            msg.setCreate_time(bean.getCreate_time());
            MessageCenter.getInstance().insert(null, MessageCenter.MessageConverter.convert(msg));
        }
    }

    @Override
    protected void onIdsRemoved(List<String> ids) {
        super.onIdsRemoved(ids);
        messageDao.deleteByIdsAsync(0, ids, new DbResultCallback() {
            @Override
            public void onResult(int what, long rowId) {
                Logger.d("xxxxxx", "deleteFromDB line = " + rowId);
            }
        });
    }

    private void showNoData() {
    }

    private void onLoadFailed() {
    }

    private void loadMoreOlder() {
        // lastId is copied before the worker runs, so later adapter changes cannot alter the page
        // boundary mid-request.
        final long lastIdValue = lastId;
        if (lastIdValue != -1) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Counts non-deleted local rows older than the current oldest shown row.
                    final int c = messageDao.countWhere("is_delete=? and id<?",
                            new String[]{"0", lastIdValue + ""});
                    boolean loadFinished = false;
                    // Fewer than a page stored locally: fetch older entries from the server first
                    if (c < 5) {
                        AnnouncementBean last;
                        // The server anchor is the lowest id in the whole table, deleted rows
                        // included, because this query has no where clause.
                        List<AnnouncementBean> first = messageDao.query(null, null, null, null, null, "id asc", "0,1");
                        if (first != null && !first.isEmpty()) {
                            last = first.get(0);
                            // The request asks only for the shortfall: with c = 2 local rows it
                            // asks for 5 - 2 = 3 entries.
                            String url = LoginUrlBuilder.buildMessageListUrl(false, userId + "",
                                    last.getId() + "", 5 - c + "");
                            LoginResponse loadOlder = dataPullover.pullSync(DataPullover.ActionType.ACT,
                                    7001, url, LoginResponse.class);
                            String data;
                            if (loadOlder != null && loadOlder.getCode() == 0 && !TextUtils.isEmpty((data = loadOlder.getData()))) {
                                Room room = Room.getIns(data);
                                if (room != null) {
                                    List<AnnouncementBean> ans = AnnouncementBean.from(room);
                                    if (ans != null) {
                                        int size = ans.size();
                                        AnnouncementBean bean;
                                        for (int i = 0; i < size; i++) {
                                            bean = ans.get(i);
                                            // Rows are inserted one by one and synchronously on
                                            // this worker thread, so the tag 5 query below already
                                            // sees them.
                                            messageDao.insert(bean);
                                        }
                                    }
                                }
                            } else if (loadOlder == null) {
                                loadFinished = true;
                            }
                        }
                    }

                    if (loadFinished) {
                        restoreLoadMore();
                    } else {
                        // Tag 5 reads up to five non-deleted rows older than the snapshot, newest
                        // first; onData reverses and prepends them.
                        messageDao.queryAsync(5, null,
                                "is_delete=? and id<?",
                                new String[]{"0", lastIdValue + ""},
                                null, null, "id desc", "0,5", AnnouncementFragment.this);
                    }
                }
            });
        } else {
            // Without a lastId there is nothing to page from, so paging stops and the footer is
            // removed.
            hasMoreOlder = false;
            adapter.notifyDataSetChanged();
        }
    }

    private void restoreLoadMore() {
        // Called from the worker thread, so the change is posted to the UI thread; it is skipped
        // when the fragment is detached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadMoreHelper.setLoadMoreEnabled(true);
                }
            });
        }
    }

    private void showHistoryEntry() {
        // The entry is shown only while showHistoryFooter is true; clicks on it reach onClick
        // through view_history_container.
        if (showHistoryFooter && loadMoreView != null && historyContainer != null) {
            historyContainer.setOnClickListener(this);
            loadMoreView.findViewById(R.id.view_history)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the list ordered oldest first. The first entry always gets a label computed from now
     * and its create time. Each later entry gets a label only when it is more than five minutes
     * after the previous entry, otherwise null. Example: entries at minutes 0, 3 and 10 give
     * labels on the first and third.
     */
    public void computeReceivedTimes(List<AnnouncementBean> baseEntities) {
        if (baseEntities != null && !baseEntities.isEmpty()) {
            int t = baseEntities.size();
            long CURRENTTIME = System.currentTimeMillis();

            AnnouncementBean beanFirst = baseEntities.get(0);
            long creatTime = UrlUtil.parseTime(beanFirst.getCreate_time());
            beanFirst.setReceivedTime(UrlUtil.computeReceivedTime(CURRENTTIME, creatTime, beanFirst.getCreate_time()));
            if (t > 1) {
                long SHOWCREATETIMEFORMAT = TimeUnit.MINUTES.toMillis(5);
                for (int i = 1; i < baseEntities.size(); i++) {
                    AnnouncementBean previous = baseEntities.get(i - 1);//上一条数据
                    AnnouncementBean current = baseEntities.get(i);//当前数据
                    current.setReceivedTime(null);

                    String createTime = current.getCreate_time();
                    String preCreateTime = previous.getCreate_time();
                    long previousTime = UrlUtil.parseTime(preCreateTime);
                    long currentTime = UrlUtil.parseTime(createTime);
                    if (currentTime - previousTime > SHOWCREATETIMEFORMAT) {
                        current.setReceivedTime(UrlUtil.computeReceivedTime(CURRENTTIME, currentTime, current.getCreate_time()));
                    }
                }
            }
        }
    }

    /**
     * On every adapter change, lastId is set to the id of the first, and therefore oldest, entry;
     * on an empty list the previous value is kept.
     */
    DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            List<AnnouncementBean> copy = announcements;
            if (copy != null && !copy.isEmpty()) {
                lastId = copy.get(0).getId();
            }
        }
    };

    private void observeAdapterOnce(final boolean bottom) {
        // One-shot observer: it removes itself on the first change and then scrolls to the last
        // row, passing bottom on as the cancel flag.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                adapter.unregisterDataSetObserver(this);
                scrollToBottom(bottom);
            }
        });
    }

    private void scrollToBottom(boolean cancel) {
        final ListView lv = listView;
        if (lv != null) {
            // Selects the last row. With cancel true it also resets loadingMore after a post, in
            // the same way as tag 5.
            lv.setSelection(lv.getCount() - 1);
            if (cancel) {
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean x = loadingMore;
                        loadingMore = !showHistoryFooter;
                        if (x != loadingMore) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The persistent observer is removed before trimming, so a later adapter change no
            // longer writes lastId.
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        trimOldMessages();
    }

    // Keeps the newest 30 records and, when online, purges deleted rows between the newest and oldest ids
    private void trimOldMessages() {
        messageDao.countAsync(0, "is_delete=?",
                new String[]{"0"}, new DbResultCallback() {
            @Override
            public void onResult(int what, final long rowId) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("xxxxxx", "trim line is " + rowId);
                        final String where = "is_delete=?";
                        final long t_time = 30;
                        // Example: with 45 non-deleted rows, the row at offset 30 (the 31st
                        // newest) is read, and non-deleted rows with an id at or below its id are
                        // deleted, leaving the newest 30.
                        if (rowId > t_time) {
                            List<AnnouncementBean> timeMsgs = messageDao.query(null,
                                    where, new String[]{"0"}, null, null, "id" + " desc",
                                    t_time + ",1");
                            if (timeMsgs != null && !timeMsgs.isEmpty()) {
                                AnnouncementBean baseEntity = timeMsgs.get(0);
                                int co = messageDao.deleteWhere(where + " and " + "id" + "<=?",
                                        new String[]{"0", String.valueOf(baseEntity.getId())});
                                Logger.d("xxxxxx", "清理" + co + "条记录");
                            }
                        }

                        if (NetworkUtil.isNetworkAvailable()) {
                            List<AnnouncementBean> maxs = messageDao.query(new String[]{"id"},
                                    null, null, null, null, "id" + " desc", "0,1");
                            if (maxs != null && !maxs.isEmpty()) {
                                long maxId = maxs.get(0).getId();
                                maxs = messageDao.query(new String[]{"id"},
                                        null, null, null, null, "id" + " asc", "0,1");
                                if (maxs != null && !maxs.isEmpty()) {
                                    long minId = maxs.get(0).getId();
                                    // Both bounds are exclusive, so the newest and oldest rows
                                    // survive even if they are flagged as deleted.
                                    messageDao.deleteWhere("id" + "<? and " + "id" + ">? and " + "is_delete" + "=?",
                                            new String[]{maxId + "", minId + "", "1"});
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The arguments are read by BaseMsgDetailFragment.onCreate; a negative userId makes that
     * screen finish straight away.
     */
    public static AnnouncementFragment newInstance(int userId, String userName) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        args.putString("user_name", userName);

        AnnouncementFragment fragment = new AnnouncementFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
