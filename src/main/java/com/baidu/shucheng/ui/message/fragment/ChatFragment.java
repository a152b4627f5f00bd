/*
 * Runs a one-to-one chat screen with the peer given by userId, backed by a local message table and
 * a chat server. On start it shows the newest 20 stored rows, then asks the server for anything
 * newer, stores each message that has no status-1 row with the same id, and starts a 60-second
 * polling timer. Typed text and gallery images are inserted locally with send status 2, appended
 * to the messages list on the UI thread, and then sent from a background task. A matching server
 * echo rewrites the row to status 1, and a failed send sets status 3. Async DAO queries return
 * through onResult, where an integer type tag picks the handler, and older history is paged in 20
 * rows at a time below the oldest shown id.
 */
package com.baidu.shucheng.ui.message.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.netprotocol.Room;
import com.baidu.netprotocol.UserMessageBean;
import com.baidu.shucheng.net.response.LoginResponse;
import com.baidu.shucheng.net.url.LoginUrlBuilder;
import com.baidu.shucheng.task.TaskExecutor;
import com.baidu.shucheng.ui.common.EmptyViewHelper;
import com.baidu.shucheng.ui.common.LoadMoreHelper;
import com.baidu.shucheng.ui.message.MessageCenter;
import com.baidu.shucheng.ui.message.MessageTimeComparator;
import com.baidu.shucheng.ui.message.MessageUtils;
import com.baidu.shucheng.ui.message.adapter.MessageAdapter;
import com.baidu.shucheng.ui.message.db.MessageDao;
import com.baidu.shucheng.ui.view.edittext.TouchEditText;
import com.baidu.shucheng.ui.view.framelayout.FrameLayoutSubClass;
import com.baidu.shucheng.ui.view.listview.DispatchTouchListenListView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.DataCallback;
import com.baidu.shucheng91.DbResultCallback;
import com.baidu.shucheng91.common.DrawableUtil;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.view.HorizontalListView;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.upload.FileUploader;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.util.file.FileUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.ScreenUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 私聊界面
 */

public class ChatFragment extends BaseMsgDetailFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MessageAdapter.ItemActionListener, MessageCenter.MessageListener, DataCallback<MessageDetail> {

    /**
     * Inflated once in initViews. The adapter returns this same view from createLoadMoreView, and
     * LoadMoreHelper drives it, so there is only one load-more row.
     */
    private View historyFooterView;
    /**
     * Made clickable in initViews, but it only gets a click listener in showHistoryFooter. That
     * click is handled by the view_history_container case of onClick.
     */
    private View viewHistoryContainer;

    /**
     * Used in two ways: blocking pull calls on TaskExecutor threads (ensureRoom, sendMessage,
     * history and sync fetches) and pullAsync calls (report, blacklist, polling).
     */
    private DataPullover netRequestHelper;

    private ImageLoader imageLoader;

    /**
     * Filled only once. initRoom and setRoom both assign only while it is null, so whichever runs
     * first stays. buildTextMessage copies its name and avatar fields into each outgoing message,
     * and ensureRoom requests one from the server when it is still null.
     */
    private Room room;
    /**
     * Backing list of the adapter, kept oldest first: every query result, which comes back newest
     * first, is reversed before it is added. Its element 0 feeds lastMessageId through
     * dataObserver.
     */
    private List<MessageDetail> messages;
    private MessageAdapter messageAdapter;

    private DispatchTouchListenListView messageListView;
    private TouchEditText inputEditText;
    private ImageButton sendImageButton;
    private ImageButton rightButton;
    private EmptyViewHelper emptyViewHelper;

    private MessageDao messageDao;
    /**
     * Projection for the type 1, 4 and 5 queries. rowid is included so each MessageDetail carries
     * its local row number, which later updates, resends and view matching (isSameMessageView)
     * rely on.
     */
    String[] messageColumns = {"rowid", "id", "name", "user_id", "other_user_id", "other_user_name",
            "other_user_avatar", "other_user_type", "flow_type",
            "content", "create_time", "is_delete",
            "send_status"};
    private LoadMoreHelper loadMoreHelper;
    /**
     * Set to false when a history page returns fewer than 20 rows or null, or when no oldest id is
     * known yet. Together with loadingHistory it decides the adapter's hasMore.
     */
    private volatile boolean hasMoreHistory = true;
    /**
     * Cleared during a type 5 page insert and then recomputed as !historyFooterVisible after two
     * posted layout passes.
     */
    private volatile boolean loadingHistory = true;
    /**
     * Goes from true to false once, in updateFooter, when the helper reports no more history.
     * After that showHistoryFooter returns early and the history container stays gone.
     */
    private volatile boolean historyFooterVisible = true;
    /**
     * Created by startPolling only while null, and cancelled and nulled in onDestroyView.
     */
    private Timer pollTimer;

    private PopupWindow moreOptionPopup;
    private Animation showOptionAnimation;
    private Animation hideOptionAnimation;
    /**
     * True while a touch or back press may start the hide animation. It goes false as soon as
     * hiding starts, so a second press does not restart the animation, and back to true 10 ms
     * after hiding ends.
     */
    private boolean optionAnimating = true;
    /**
     * 当前列表中第一条（最早）消息的id
     */
    private long lastMessageId = -1;

    /**
     * 软键盘是否显示
     */
    private boolean keyboardShown = false;

    /**
     * 会话模版类型
     */
    private int conversationTemplateType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is absent. initViews combines this value with
            // userId to decide whether the conversation is locked.
            conversationTemplateType = bundle.getInt("conversation_template_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of this layout must be a FrameLayoutSubClass, because initViews casts the
        // created view to that type to receive keyboard show and hide callbacks.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView.
        MessageCenter.getInstance().register(this);
        // initViews must come first: initData sets the adapter on messageListView and builds
        // LoadMoreHelper around historyFooterView, and both are created in initViews.
        initViews(view);
        initData(view);
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // Any other root type would throw ClassCastException here. The listener keeps
        // keyboardShown current and scrolls the list by the keyboard's overlay height.
        FrameLayoutSubClass layoutSubClass = (FrameLayoutSubClass) view;
        layoutSubClass.setSoftKeyboardListener(softKeyboardListener);

        // rightButton stays in its layout state when the conversation is locked. It gets the
        // more-options icon and a listener only on the unlocked path.
        rightButton = view.findViewById(R.id.right_view);
        // The more-options button and the image button appear only when the conversation is not locked.
        boolean conversationLocked = MessageUtils.isConversationLocked(conversationTemplateType, userId);
        if (!conversationLocked) {
            rightButton.setImageResource(R.drawable.icon_chat_more);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }
        messageListView = view.findViewById(R.id.listView);
        // The selector, divider and cache hint are all made transparent, so chat bubbles show no
        // row highlight or separator lines.
        messageListView.setDrawSelectorOnTop(false);
        messageListView.setScrollingCacheEnabled(false);
        messageListView.setSelector(getResources().getDrawable(R.color.transparent));
        messageListView.setDivider(getResources().getDrawable(R.color.transparent));
        messageListView.setDividerHeight(0);
        messageListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        messageListView.setFadingEdgeLength(0);
        messageListView.setOnItemClickListener(this);
        // On each touch-down on the list, listTouchListener hides the soft keyboard if
        // keyboardShown is set.
        messageListView.setOnDispatchTouchEventListener(listTouchListener);

        inputEditText = view.findViewById(R.id.input_message);
        // This listener stops the parent from intercepting touches between down and up/cancel, so
        // dragging inside the input field does not get taken over by an enclosing scroll.
        inputEditText.setOnDispatchTouchEventListener(createTouchListener());
        // editorActionListener validates the typed text and starts the send when the keyboard's
        // enter or send action fires.
        inputEditText.setOnEditorActionListener(editorActionListener);

        sendImageButton = view.findViewById(R.id.send_img);
        if(!conversationLocked) {
            sendImageButton.setOnClickListener(this);
        } else {
            // Locked conversations get no image button, so onClick can only reach send_img on the
            // unlocked path.
            sendImageButton.setVisibility(View.GONE);
        }
        // Inflated with the list as parent only so layout params resolve; attachToRoot is false
        // because the adapter itself returns this view as a row.
        historyFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more_aflter_click, messageListView, false);
        viewHistoryContainer = historyFooterView.findViewById(R.id.view_history_container);
        viewHistoryContainer.setClickable(true);
        View footerView = historyFooterView.findViewById(R.id.view_history);
        // The "view history" label stays INVISIBLE until showHistoryFooter runs after the first
        // local load or a poll delivers rows.
        footerView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化数据
     */
    private void initData(View view) {
        // Setup order matters: messages and messageDao must exist before the type 1 query below
        // can call back into onResult, and the adapter wraps this same messages list.
        imageLoader = new ImageLoader();
        netRequestHelper = new DataPullover();
        messages = new ArrayList<>();
        String currentUserId = getCurrentUserId();
        messageDao = new MessageDao(getActivity(), currentUserId);

        // 从数据库中读取最新的20条聊天记录
        messageDao.queryAsync(1, messageColumns,
                "is_delete=? and other_user_id=?", new String[] {"0", String.valueOf(userId)},
                null, null, "id desc,create_time desc", "0,20", this);

        // The anonymous adapter shows its load-more row only when hasMore is true, and that row is
        // the shared historyFooterView.
        messageAdapter = new MessageAdapter(getActivity(), messages, imageLoader) {

            @Override
            public boolean hasMore() {
                // Both flags must be true. A type 5 result clears loadingHistory while the new
                // page is inserted, so the row count used for setSelection is stable, and the
                // posted runnables later restore it.
                return loadingHistory && hasMoreHistory;
            }

            @Override
            protected View createLoadMoreView(ViewGroup parent) {
                return historyFooterView;
            }
        };
        messageAdapter.setItemActionListener(this);
        // Registered for the adapter's whole life, and removed in onDestroyView. On every notify
        // it copies the id of messages[0] into lastMessageId.
        messageAdapter.registerDataSetObserver(dataObserver);
        // Registered before setAdapter so the first data change, normally the type 1 result,
        // selects the newest message at the end of the list.
        scrollToBottomAfterLayout(false);
        messageListView.setAdapter(messageAdapter);
        // onLoadMore calls loadHistoryMessages. The click paths disable the helper before loading,
        // setLoadMoreEnabled turns it back on after a failed network fill, and each type 5 result
        // ends with onLoadFinished.
        loadMoreHelper = new LoadMoreHelper(messageListView, messageAdapter, historyFooterView, false, true) {
            @Override
            public void onLoadMore() {
                loadHistoryMessages();
            }

            @Override
            public void showFooter(View view, View footer, TextView text) {
                footer.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateFooter(boolean hasMore, View view, View footer, TextView text) {
                // Runs at most once: after the container is set to GONE, historyFooterVisible is
                // false and the condition cannot match again.
                if (!hasMore && historyFooterVisible) {
                    text.setVisibility(View.VISIBLE);
                    historyFooterVisible = false;
                    view.findViewById(R.id.view_history_container).setVisibility(View.GONE);
                }
            }
        };
        loadMoreHelper.setEnabled(true);

        // The retry action repeats only the count and server sync path; the local type 1 load from
        // initData is not run again.
        emptyViewHelper = new EmptyViewHelper(getActivity(), view.findViewById(R.id.layout_has), new EmptyViewHelper.RetryListener() {
            @Override
            public void onRetry() {
                loadLatestMessages(true);
            }
        });
        emptyViewHelper.setEmptyText(R.string.no_chat);

        // Two loads now run side by side: the local type 1 query started above fills the list
        // right away, and loadLatestMessages counts rows and then starts the type 2 server sync.
        loadLatestMessages(true);
    }

    /**
     * Counts the peer's non-deleted rows first. When reportEmpty is set and the count is zero or
     * less, showWaitingIndicator is called. In every case it then looks up the highest stored id.
     */
    private void loadLatestMessages(final boolean reportEmpty) {
        messageDao.countAsync(0, "is_delete=? and other_user_id=?", new String[] {"0", String.valueOf(userId)},
                null, new DbResultCallback() {
                    @Override
                    public void onResult(int type, long result) {
                        if (reportEmpty && result <= 0) {
                            showWaitingIndicator(false, 0);
                        }
                        // With "id desc" and limit "0,1" at most one row comes back, holding the
                        // largest id. onResult type 2 sends that id to the server as the point to
                        // fetch newer messages from, or an empty string when this peer has no
                        // rows.
                        messageDao.queryAsync(2, new String[] {"id"},
                                "is_delete=? and other_user_id=?",
                                new String[] {"0", String.valueOf(userId)}, null, null, "id desc,create_time desc",
                                "0,1", ChatFragment.this);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks that UrlUtil.isClickAllowed rejects for this view's hash code, with the argument
        // 500, are dropped before any case runs.
        if (!UrlUtil.isClickAllowed(v.hashCode(), 500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.send_img: {

                // The network is checked before opening the gallery, because a picked image is
                // uploaded straight away in sendPickedImage.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show(R.string.current_net_suck);
                    return;
                }

                // 从相册选择要发送的图片
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png,image/jpg,image/jpeg");
                    // Request code 100 is the only case onActivityResult handles.
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    // startActivityForResult throws ActivityNotFoundException when no app handles
                    // ACTION_PICK for images. That exception lands here, and the user gets the
                    // no-gallery toast.
                    Logger.w("$$$ No Gallery.");
                    ToastUtil.show(R.string.tip_no_gallery, Gravity.CENTER, 0);
                }
                break;
            }
            case R.id.view_history_container: {
                // The helper is disabled first so a second tap or scroll cannot start a parallel
                // page load. It is enabled again only by setLoadMoreEnabled on a network failure.
                if (loadMoreHelper.isEnabled()) {
                    loadMoreHelper.setEnabled(false);
                    loadHistoryMessages();
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.option_report: {
                // The popup is dismissed before the action runs, whether or not canOperate allows
                // it.
                if (moreOptionPopup != null) {
                    moreOptionPopup.dismiss();
                }
                // The option views exist only inside the popup built by showMoreOptions, which
                // registers this fragment as their click listener.
                if (canOperate()) {
                    // 举报
                    reportUser();
                }
                break;
            }
            case R.id.option_add_black_list: {
                if (moreOptionPopup != null) {
                    moreOptionPopup.dismiss();
                }
                if (canOperate()) {
                    // 加入黑名单
                    addToBlacklist();
                }
                break;
            }
            case R.id.right_view: {
                // 显示更多选项
                showMoreOptions();
                break;
            }
        }
    }

    /**
     * 显示更多选项
     */
    private void showMoreOptions() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A new option view and popup are built on every open, and moreOptionPopup always points
        // to the latest one.
        View optionView = View.inflate(activity, R.layout.layout_chat_more_option, null);
        optionView.findViewById(R.id.option_report).setOnClickListener(this);
        optionView.findViewById(R.id.option_add_black_list).setOnClickListener(this);

        // Animations are reloaded each time, so the hide listener always acts on the current
        // moreOptionPopup.
        initOptionAnimations();
        final View optionContainer = optionView.findViewById(R.id.option_container);

        int screenHeight = ScreenUtil.getScreenHeight(getActivity());
        View topBar = getView().findViewById(R.id.top_bar);
        int statusBarHeight = UrlUtil.getStatusBarHeight(getActivity());
        // The popup starts just under the top bar and fills the rest of the screen. For example,
        // screen height 1920, status bar 60 and top bar 120 give offsetY 180 and a popup height of
        // 1740.
        int offsetY = statusBarHeight + topBar.getHeight();
        // The last argument makes the popup focusable, which lets optionView's key listener
        // receive the back key.
        moreOptionPopup = new PopupWindow(optionView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - offsetY, true);
        moreOptionPopup.setOutsideTouchable(true);
        moreOptionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        moreOptionPopup.setAnimationStyle(R.style.PopupAlphaAnimation);
        moreOptionPopup.showAtLocation(topBar, Gravity.TOP | Gravity.RIGHT, 0, offsetY);
        optionContainer.startAnimation(showOptionAnimation);
        optionAnimating = true;
        // A touch-down anywhere on the overlay starts the hide animation. Returning false leaves
        // the event to the popup and its children, so option buttons still receive clicks.
        optionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (optionAnimating && event.getAction() == MotionEvent.ACTION_DOWN) {
                    optionContainer.startAnimation(hideOptionAnimation);
                }
                return false;
            }
        });
        optionView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key-down plays the hide animation, and returning false lets the popup
                // handle back as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && optionAnimating) {
                    optionContainer.startAnimation(hideOptionAnimation);
                }
                return false;
            }
        });
    }

    private void initOptionAnimations() {
        showOptionAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_jump_top_anim);
        showOptionAnimation.setDuration(200);
        hideOptionAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_jump_top_anim);
        hideOptionAnimation.setDuration(200);
        // fillAfter keeps the container in its hidden end state until the delayed dismiss runs, so
        // it does not jump back into view for a frame.
        hideOptionAnimation.setFillAfter(true);
        hideOptionAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Cleared as soon as hiding starts, so further touches or back presses are ignored
                // until the popup is gone.
                optionAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The Handler binds to the looper of the thread that runs animation callbacks. The
                // 10 ms delay dismisses the popup after the last animation frame has been drawn,
                // and nulling the field lets the next open build a fresh popup.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        optionAnimating = true;
                        if (moreOptionPopup != null && moreOptionPopup.isShowing()) {
                            moreOptionPopup.dismiss();
                            moreOptionPopup = null;
                        }
                    }
                }, 10);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged "load_more" under R.id.tag react. The helper is disabled before
        // loading, as in the history-container click.
        Object view_tag = view.getTag(R.id.tag);
        if ("load_more".equals(view_tag)) {
            if (loadMoreHelper.isEnabled()) {
                loadMoreHelper.setEnabled(false);
                loadHistoryMessages();
            }
        }
    }

    @Override
    public void onResend(final MessageDetail item) {
        if (item == null) {
            return;
        }
        // The message is marked status 2 with a new timestamp and redrawn at once. The database
        // update and the network send then run on TaskExecutor, because sendMessage blocks.
        item.setSend_status(2);
        item.setCreate_time(UrlUtil.TIME_FORMAT.format(new Date()));
        messageAdapter.notifyDataSetChanged();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                messageDao.update(item.getRowid(), item);
                // scrollToBottom is false, so a resend skips the 2-second minimum wait and the
                // scroll that a new send gets.
                sendMessage(item.getRowid(), item, false);
                Logger.d("xxxxxx", "resendMessage rawId = " + item.getRowid());
            }
        });
    }

    @Override
    public void onDelete(final MessageDetail item) {
        final FragmentActivity activity = getActivity();
        // Returning here skips showing a dialog for a detached or finishing fragment.
        if (isFinishing()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(R.string.delete_chat_content)
                .setMessage(R.string.sure_to_delete_content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 从数据库删除
                        messageDao.deleteAsync(6, item.getId(), item.getCreate_time(), new DbResultCallback() {
                            @Override
                            public void onResult(int type, long result) {
                                if (result > 0) {
                                    // Runs first so the conversation list shows the newest
                                    // remaining message, or an empty preview if none is left.
                                    refreshLastMessage(item);

                                    // Status 1 rows came back from the server, so they are removed
                                    // remotely. Other rows, status 2 or 3, also have their cached
                                    // image and local row (by rowid) removed.
                                    if (item.getSend_status() == 1) {
                                        // 从服务器删除
                                        deleteRemote(item.getId() + "");
                                    } else {
                                        deleteCachedImageAsync(item);
                                        if (item.getRowid() > 0) {
                                            messageDao.deleteAsync(0, item.getRowid(), new DbResultCallback() {
                                                @Override
                                                public void onResult(int tag, long line) {
                                                    Logger.d("xxxxxx", "deleteFromDB local data line = " + line);
                                                }
                                            });
                                        }
                                    }

                                    // The time labels are recomputed after removal, because
                                    // whether a message shows a time depends on the message just
                                    // before it.
                                    messages.remove(item);
                                    computeChatTimes(messages);
                                    messageAdapter.notifyDataSetChanged();
                                    if (null == messages || messages.isEmpty()) {
                                        onNoMoreMessages();
                                    }
                                } else {
                                    ToastUtil.show(activity.getString(R.string.delete_chat_content_fail));
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 删除删除消息时所选消息中的缓存图片
     * @param messageDetail 要删除的消息
     */
    private void deleteCachedImageAsync(final MessageDetail messageDetail) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (messageDetail != null) {
                    deleteCachedImage(messageDetail.getContent());
                }
            }
        });
    }

    /**
     *
     * 删除缓存图片
     *
     * @param content 内容
     */
    public static void deleteCachedImage(String content) {
        try {
            if (null != content && content.startsWith("[img]file://") && content.endsWith("[/img]")) {
                String fileName = content.substring("[img]file://".length(), content.length() - "[/img]".length());
                // The file is deleted only if its path resolves inside the app cache directory, so
                // image content that points anywhere else is left on disk.
                if (!TextUtils.isEmpty(fileName) && isInCacheDir(fileName) && new File(fileName).exists()) {
                    boolean delete = new File(fileName).delete();
                    Logger.d("xxxxxx", "删除缓存图片"+delete);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. For example, with
     * cache "/d/cache", "/d/cache/../f/x" becomes "/d/f/x" and gives false. Any exception also
     * gives false.
     */
    private static boolean isInCacheDir(String path) {
        try {
            File cacheDir = ApplicationInit.baseContext.getCacheDir();
            if (cacheDir == null) {
                return false;
            }
            // The trailing separator stops a sibling such as "/d/cache2/x" from passing the prefix
            // test for "/d/cache".
            String base = cacheDir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the newest remaining non-deleted row for this peer and sends it to updateConversation.
     * If none is left, the deleted item is sent with its content and time set to null, so the
     * conversation entry shows no last message.
     */
    private void refreshLastMessage(final MessageDetail item) {
        // 查询最新会话的一条消息的更新创建时间
        messageDao.queryAsync(0, null, "is_delete=? and other_user_id=?",
                new String[]{"0", String.valueOf(userId)}, null, null, "id desc,create_time desc", "0,1", new DataCallback<MessageDetail>() {
                @Override
                public void onResult(int type, List<MessageDetail> data) {
                    if (data != null && !data.isEmpty()) {
                        updateConversation(data.get(0));
                    } else {
                        item.setContent(null);
                        item.setCreate_time(null);
                        updateConversation(item);
                    }
                }
            });
    }

    /**
     * 确保房间已创建
     * @return 创建失败时返回true
     */
    private boolean ensureRoom() {
        // 请求创建房间
        if (room == null) {
            // Blocking network call, so this may only run off the UI thread. Both send paths call
            // it inside TaskExecutor runnables. Note the inverted result: true means no room could
            // be obtained.
            String ensureRoomUrl = LoginUrlBuilder.getChatListUrl(true, userId + "", "0", "1");
            LoginResponse response = netRequestHelper.pull(DataPullover.ActionType.ACT, 7001, ensureRoomUrl, LoginResponse.class);
            if (response != null && response.getCode() == 0) {
                String data = response.getData();
                if (!TextUtils.isEmpty(data)) {
                    setRoom(Room.getIns(data));
                }
            }
            // A room from a successful response, or one set earlier by initRoom, lets the send
            // continue; otherwise the user is told to check the network.
            if (room == null) {
                ToastUtil.show(R.string.send_fail_please_check_network);
                return true;
            }
        }
        return false;
    }

    private void scrollToBottom() {
        final ListView listView = messageListView;
        if (listView == null) {
            return;
        }
        // If more than 15 rows lie between the first visible row and the end, the list first jumps
        // to 15 rows before the end, so the smooth scroll covers a short distance. Example: count
        // 100 and first 10 give setSelection(85), then a smooth scroll after 30 ms.
        int firstVisiblePos = listView.getFirstVisiblePosition();
        final int count = listView.getCount();
        if (count - firstVisiblePos > 15) {
            listView.setSelection(count - 15);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(count);
            }
        }, 30);
    }

    /**
     * 更新会话列表中该会话的最新一条消息
     */
    private void updateConversation(MessageDetail data) {
        if (data == null) {
            return;
        }
        UserMessageBean.UserMessage userMessage = new UserMessageBean.UserMessage();
        userMessage.setId(data.getId());
        userMessage.setOther_user_id(data.getOther_user_id());
        userMessage.setUser_id(data.getUser_id());
        String content = data.getContent();
        // Any content wrapped in [img]...[/img], whether a local file or a remote url, is replaced
        // by the localized image label in the conversation preview.
        boolean isImage = null != content && (content.startsWith("[img]") || content.startsWith("[img]file://")) && content.endsWith("[/img]");
        if (isImage) {
            content = ApplicationInit.baseContext.getString(R.string.image_tag);
        }
        userMessage.setContent(content);
        userMessage.setCreate_time(data.getCreate_time());
        userMessage.setName(data.getName());
        userMessage.setOther_user_name(data.getOther_user_name());
        userMessage.setOther_user_avatar(data.getOther_user_avatar());
        userMessage.setOther_user_type(data.getOther_user_type());

        MessageCenter messageCenter = MessageCenter.getInstance();
        // While MessageCenter is ready the change is broadcast to its listeners; otherwise the
        // conversation row is written straight to the database by saveUserMessage.
        if (messageCenter.isReady()) {
            messageCenter.dispatch(this, MessageCenter.MessageConverter.of(userMessage));
        } else {
            saveUserMessage(userMessage);
        }
    }

    /**
     * Builds the argument bundle; onCreate reads conversation_template_type back from it.
     */
    public static ChatFragment newInstance(int userId, String userName, int conversationTemplateType) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        args.putString("user_name", userName);
        args.putInt("conversation_template_type", conversationTemplateType);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED goes on to the request-code switch.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 100: {
                if (data == null) {
                    return;
                }
                final Uri uri = data.getData();
                sendPickedImage(uri);
                break;
            }
        }
    }

    private void sendPickedImage(Uri pickedUri) {
        try {
            // 发送图片消息
            final FragmentActivity activity = getActivity();
            final long current = System.currentTimeMillis();
            // The EXIF rotation is read from the original file path before any copy is made.
            // getPathFromUri may return null for unusual URIs.
            final int rotation = DrawableUtil.getExifRotation(getPathFromUri(activity, pickedUri));
            Uri insertedUri = pickedUri;
            // On API 23 and higher the picked image is decoded fully and inserted into MediaStore
            // again, and the URI returned by that insert is read from then on. On IOException the
            // original URI is kept.
            if (Build.VERSION.SDK_INT >= 23) {
                // 将图片写入系统相册，改用新的Uri读取
                try {
                    ContentResolver contentResolver = activity.getContentResolver();
                    insertedUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver,
                            MediaStore.Images.Media.getBitmap(contentResolver, pickedUri), "", ""));
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
            final Uri uri = insertedUri;
            if (uri == null) {
                ToastUtil.show(R.string.get_photo_album_fail);
            } else {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on a background thread, because ensureRoom, compression, upload
                            // and sendMessage all block.
                            if(ensureRoom()) {
                                return;
                            }

                            // 压缩图片并拷贝缓存同时上传获取url
                            File externalStorageDirectory = activity.getCacheDir();
                            // At least 1048576 bytes (1 MiB) of usable space in the cache
                            // directory are needed before a temporary copy is written.
                            if (externalStorageDirectory != null && externalStorageDirectory.exists()
                                    && externalStorageDirectory.getUsableSpace() >= 1048576) {
                                Bitmap.CompressFormat format = getCompressFormat(activity, uri);
                                // Example: userId 42 and a PNG source give "42_" plus the current
                                // millis plus ".png"; anything not detected as PNG gets ".jpg".
                                final String fileName = "" + userId + "_" + System.currentTimeMillis() + (Bitmap.CompressFormat.PNG == format ? ".png" : ".jpg");
                                File tempDestFileDir = new File(externalStorageDirectory + File.separator + fileName);
                                // For 90 and 270 degree rotations, compressImage swaps width and
                                // height, so the size limits apply to the image as it will be
                                // shown.
                                String tempFileName = compressImage(activity, uri, tempDestFileDir.getAbsolutePath(),
                                        rotation == 90 || rotation == 270);
                                // The temp file is decoded once to check it is a readable image.
                                // For a non-zero rotation it is rewritten rotated, at quality 60,
                                // into the same file.
                                Bitmap load = BitmapFactory.decodeFile(tempFileName);
                                if (!TextUtils.isEmpty(tempFileName) && load != null) {
                                    if (rotation != 0) {
                                        FileOutputStream stream = new FileOutputStream(tempDestFileDir);
                                        try {
                                            Bitmap bitmap = DrawableUtil.rotateBitmap(load, rotation);
                                            bitmap.compress(format, 60, stream);
                                        } finally {
                                            stream.close();
                                        }
                                    }
                                    // 压缩图片为300k
                                    boolean compressedResult = DrawableUtil.compressToLimit(format, tempDestFileDir, 300*1024);
                                    if (compressedResult) {
                                        // The message first holds the local file path.
                                        // uploadCachedImageIfNeeded later swaps in the uploaded
                                        // url before the text goes to the server.
                                        final String content = "[img]file://" + tempDestFileDir.getAbsolutePath() + "[/img]";
                                        final MessageDetail imageMessage = buildTextMessage(activity, content);
                                        // The row is inserted before the UI add, so the list item
                                        // already carries its rowid, which later status updates
                                        // match on. The rowid is narrowed to int.
                                        long line = messageDao.insert(imageMessage);
                                        if (line > 0) {
                                            imageMessage.setRowid((int) line);

                                            runOnHostUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 把消息存入数据库成功后，刷新ListView
                                                    messages.add(messages.size(), imageMessage);
                                                    computeChatTimes(messages);
                                                    scrollToBottomAfterLayout(false);
                                                    messageAdapter.notifyDataSetChanged();
                                                    scrollToBottom();
                                                }
                                            });
                                            // The send runs on this same worker thread after the
                                            // UI add is queued, so the bubble shows up with status
                                            // 2 before the network call.
                                            sendMessage(line, imageMessage, true);
                                        } else {
                                            ToastUtil.show(R.string.send_picture_fail);
                                        }
                                    } else {
                                        ToastUtil.show(R.string.compress_picture_fail);
                                    }
                                } else {
                                    ToastUtil.show(R.string.send_picture_fail);
                                }
                            } else {
                                ToastUtil.show(R.string.storage_not_enough_can_not_send);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure before the background task starts, including a failed MediaStore insert,
            // ends with the no-gallery toast.
            Logger.w("$$$ No Gallery.");
            ToastUtil.show(R.string.tip_no_gallery, Gravity.CENTER, 0);
        }
    }

    /**
     * 上传压缩图片
     * @return 图片url，失败返回null
     */
    private String uploadImage(File file) {
        String imgUrl = null;
        try {
            String url = LoginUrlBuilder.getUploadUrl();
            String result = FileUploader.upload(file, url);
            // Expects a JSON reply with code 0 and result.img_url. An empty or missing url comes
            // back as "" or null, and the caller treats both as a failed upload.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("code") == 0) {
                JSONObject jsonResult = jsonObject.optJSONObject("result");
                if (jsonResult != null) {
                    imgUrl = jsonResult.optString("img_url");
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        return imgUrl;
    }

    /**
     * 构建本地聊天对象信息
     */
    private MessageDetail buildTextMessage(FragmentActivity activity, String content) {
        // Blocking database read, so this is only called from worker threads. The new message gets
        // the current highest stored id as its placeholder id until the server echo overwrites it.
        long lastId = getLastMessageId();
        final MessageDetail message = new MessageDetail();
        String uid = getCurrentUserId();
        message.setUser_id(UrlUtil.parseInt(uid, 0));
        message.setOther_user_id(userId);
        message.setContent(content);
        message.setCreate_time(UrlUtil.TIME_FORMAT.format(System.currentTimeMillis()));
        message.setId(lastId);
        // Status 2 marks the row as in progress. sendMessage changes it to 1 when the server echo
        // matches, or to 3 on failure.
        message.setSend_status(2);

        if (room != null) {
            message.setName(room.getName());
            message.setOther_user_name(room.getOther_user_name());
            message.setOther_user_avatar(room.getOther_user_avatar());
            message.setOther_user_type(room.getOther_user_type());
        }
        return message;
    }

    /**
     * 获得本地数据库中的最新一条消息的id，若无返回0
     */
    private long getLastMessageId() {
        List<MessageDetail> list = messageDao.query(null, "is_delete=? and other_user_id=?", new String[]{"0", String.valueOf(userId)}, null, null
                , "id desc", "0,1");
        // Returns 0 when this peer has no non-deleted rows.
        return list != null && !list.isEmpty() ? list.get(0).getId() : 0;
    }

    /**
     * 获取图片绝对路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            try {
                String scheme = uri.getScheme();
                // A URI without a scheme and a file: URI both use the path directly. A content:
                // URI is resolved through the DATA column. Any other scheme, or any exception,
                // gives null.
                if (scheme == null) {
                    filePath = uri.getPath();
                } else if ("file".equals(scheme)) {
                    filePath = uri.getPath();
                } else if ("content".equals(scheme)) {
                    String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                    Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                            if (columnIndex > -1) {
                                filePath = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * 压缩图片并拷贝到 destFile
     *
     * @param uri            图片Url
     * @param destFile       目标文件
     * @param rotate         图片是否需要旋转90度或270度
     * @return 压缩后的图片路径，失败返回null
     */
    public static String compressImage(Activity activity, Uri uri, String destFile, boolean rotate) throws FileNotFoundException, IOException {
        Logger.d("xxxxxx", "rotate=" + rotate);
        String targetFile = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        InputStream ins = activity.getContentResolver().openInputStream(uri);

        final BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        // First pass: with inJustDecodeBounds, only the size is read and no pixels are allocated.
        // The stream is closed and opened again below, because the first decode has consumed it.
        sizeOptions.inJustDecodeBounds = true;
        sizeOptions.inDither = true;
        sizeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The Bitmap doesn't really get decoded; only the size is returned
        BitmapFactory.decodeStream(ins, null, sizeOptions);
        ins.close();
        // With rotate, the stored height is treated as width, so the limits apply to the image as
        // displayed.
        int width = rotate ? sizeOptions.outHeight : sizeOptions.outWidth;
        int height = rotate ? sizeOptions.outWidth : sizeOptions.outHeight;

        // BitmapFactory leaves -1 in outWidth and outHeight when it cannot read the bounds; null
        // tells the caller the image is unreadable.
        if (width == -1 || height == -1) {
            return null;
        }

        // For unrotated input, landscape is capped at 1200 wide and portrait at 1600 high. With
        // rotate, the limits swap to 1600 and 1200.
        float imageMaxWidth = rotate ? 1600 : 1200;
        float imageMaxHeight = rotate ? 1200 : 1600;
        int sampleSize = 1;
        // The truncated ratio becomes the sample size. For example, 4000x3000 without rotation
        // gives (int)(4000/1200) = 3, and 3000x4000 gives (int)(4000/1600) = 2. A square image
        // never enters either branch and keeps 1.
        if (width > height) {
            if (width > imageMaxWidth) {
                sampleSize = (int) (width / imageMaxWidth);
            }
        } else if (width < height) {
            if (height > imageMaxHeight) {
                sampleSize = (int) (height / imageMaxHeight);
            }
        }
        // Casting a ratio below 1 can give 0, so the sample size is kept at least 1.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            outputStream = new FileOutputStream(destFile);
            // Output quality is 60, and the format follows the source extension from
            // getCompressFormat.
            bitmap.compress(getCompressFormat(activity, uri), 60, outputStream);
            targetFile = destFile;
        } finally {
            UrlUtil.closeQuietly(inputStream);
            UrlUtil.closeQuietly(outputStream);
        }
        return targetFile;
    }

    /**
     * 获取Bitmap的压缩格式
     */
    public static Bitmap.CompressFormat getCompressFormat(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String path = "";
        if (scheme == null) {
            path = uri.getPath();
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }

        // Only a path ending in ".png" or ".PNG" gives PNG. Every other path, including an empty
        // one, gives JPEG.
        boolean isPng = path.endsWith(".png") || path.endsWith(".PNG");
        return isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    /**
     * 发送消息
     * @param rowId 本地数据库中的行号
     * @param messageDetail 要发送的消息
     * @param scrollToBottom 是否至少等待2秒再刷新并滚动到底部
     */
    private void sendMessage(long rowId, final MessageDetail messageDetail, boolean scrollToBottom) {
        // The conversation preview is updated before the network call, so the list shows the
        // outgoing text or the image label right away.
        updateConversation(messageDetail);
        final String localContent = messageDetail.getContent();
        // For local images this uploads the file and swaps in the url. A true result means the
        // upload failed, and the row has already been set to status 3.
        if (uploadCachedImageIfNeeded(messageDetail)) {
            return;
        }
        // The highest stored id is sent along, so the server reply can include messages newer than
        // what is stored locally.
        long lastId = getLastMessageId();
        String sendUrl = LoginUrlBuilder.getSendMessageUrl(String.valueOf(userId), lastId, messageDetail.getContent());
        // Start time for the minimum 2-second delay applied when scrollToBottom is set.
        long startTime = System.currentTimeMillis();
        try {
            LoginResponse response = netRequestHelper.pull(DataPullover.ActionType.ACT, 7001, sendUrl, LoginResponse.class);
            // A non-zero code with a message shows the server text. The request still counts as
            // failed and falls through to status 3 below.
            if (response != null && response.getCode() != 0 && !TextUtils.isEmpty(response.getMsg())) {
                ToastUtil.show(response.getMsg());
            }
            if (response != null && response.getCode() == 0) {
                String data = response.getData();
                if (!TextUtils.isEmpty(data)) {
                    Room retroom = Room.getIns(data);
                    if (retroom != null) {
                        setRoom(retroom);
                        boolean has_retrieved_messages = false;
                        List<MessageDetail> retrievedMessages = new ArrayList<>();
                        // The reply carries a room with recent messages. The one whose id equals
                        // room.getMessage_id is the echo of this send, and its data, marked status
                        // 1, overwrites local row rowId.
                        List<MessageDetail> messageDetails = MessageDetail.from(retroom);
                        if (messageDetails != null && !messageDetails.isEmpty()) {
                            for (int i = 0; i < messageDetails.size(); i++) {
                                MessageDetail messageOnServer = messageDetails.get(i);
                                long newMessageId = messageOnServer.getId();
                                long roomMessageId = retroom.getMessage_id();
                                if (roomMessageId == newMessageId) {
                                    messageOnServer.setSend_status(1);
                                    if (messageDao.update(rowId, messageOnServer) > 0) {
                                        String retroContent = messageOnServer.getContent();
                                        // 已上传的本地图片移入图片缓存
                                        if (localContent.startsWith("[img]file://") && retroContent.startsWith("[img]")) {
                                            String localPath = localContent.substring("[img]file://".length(), localContent.length() - "[/img]".length());
                                            String retroPath = retroContent.substring("[img]".length(), retroContent.length() - "[/img]".length());
                                            if (!TextUtils.isEmpty(localPath) && isInCacheDir(localPath) && new File(localPath).exists()) {
                                                FileUtil.copy(localPath, imageLoader.getCachePath(null, retroPath));
                                                new File(localPath).delete();
                                            }
                                        }
                                        // The in-memory message shown in the list takes the
                                        // server's id, time and status, and the change is
                                        // broadcast so dispatchMessage can refresh its status
                                        // icon.
                                        messageDetail.copyFrom(messageOnServer);
                                        updateConversation(messageDetail);
                                        MessageCenter.getInstance().dispatch(ChatFragment.this, MessageCenter.MessageConverter.of(messageDetail));
                                    }
                                } else {
                                    // Other messages in the reply are stored only if no status-1
                                    // row with the same id exists yet, so repeated replies do not
                                    // create duplicates.
                                    int count = messageDao.count("id=? and send_status=? and other_user_id=?", new String[] {newMessageId + "", "1", String.valueOf(userId)}, null);
                                    if (count == 0) {
                                        long line = messageDao.insert(messageOnServer);
                                        if (line > 0) {
                                            messageOnServer.setRowid((int) line);
                                            retrievedMessages.add(messageOnServer);
                                            has_retrieved_messages = true;
                                        }
                                    }
                                }
                            }
                            int initialMessageCount = retrievedMessages.size();
                            // When scrollToBottom is set, the thread sleeps until at least 2000 ms
                            // have passed since the request started. For example, a 700 ms request
                            // sleeps 1300 ms more.
                            if (scrollToBottom) {
                                long currentTime = System.currentTimeMillis();
                                long delay = Math.abs(currentTime - startTime);
                                if (delay < 2000) {
                                    SystemClock.sleep(2000 - delay);
                                }
                            }
                            final boolean hasRetrievedMessages = has_retrieved_messages;
                            imageLoader.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Newly stored messages are merged on the UI thread with the
                                    // displayed ones and sorted by time. The UI list changes only
                                    // when at least one new message was stored. Otherwise it is
                                    // just redrawn with the updated status.
                                    if (initialMessageCount > 0) {
                                        messages.addAll(retrievedMessages);
                                        if (messages.size() > 1) {
                                            Collections.sort(messages, new MessageTimeComparator());
                                        }
                                        computeChatTimes(messages);
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                    if (hasRetrievedMessages) {
                                        scrollToBottom();
                                    }
                                }
                            });
                            // Returning here skips the failure path whenever the reply held a
                            // non-empty message list, even if none of them matched the room's
                            // message id.
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // Reached on a null response, a non-zero code, empty data, an unparsable room, an empty
        // message list or any exception. The row is set to status 3, saved and broadcast, and then
        // redrawn after the same minimum delay.
        messageDetail.setSend_status(3);
        long line = messageDao.update(rowId, messageDetail);
        MessageCenter.getInstance().dispatch(ChatFragment.this, MessageCenter.MessageConverter.of(messageDetail));
        if (line > 0) {
            if (scrollToBottom) {
                long currentTime = System.currentTimeMillis();
                long delay = Math.abs(currentTime - startTime);
                if (delay < 2000) {
                    SystemClock.sleep(2000 - delay);
                }
            }
            runOnHostUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void saveUserMessage(final UserMessageBean.UserMessage _userMessage) {
        if (_userMessage != null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Looks up the stored conversation row for this peer. An existing row is
                    // revived if it was marked deleted, keeps the larger of the two ids (stored 50
                    // and new 48 stay 50), gets its bubble count reset to 0 and takes the new
                    // content and time. Otherwise the new row is inserted.
                    UserMessageBean.UserMessage userMessage = messageDao.findByOtherUserId(_userMessage.getOther_user_id());
                    boolean hasExisted = userMessage != null;
                    long newId = _userMessage.getId();
                    if (hasExisted) {
                        boolean isDeleted = userMessage.getIsDelete() == 1;
                        if (isDeleted) {
                            userMessage.setIsDelete(0);
                        }
                        userMessage.setId(newId < userMessage.getId() ? userMessage.getId() : newId);
                        userMessage.setUser_id(_userMessage.getUser_id());
                        userMessage.setOther_user_id(_userMessage.getOther_user_id());
                        userMessage.setBubble(0);
                        userMessage.setContent(_userMessage.getContent());
                        userMessage.setCreate_time(_userMessage.getCreate_time());

                        messageDao.update(userMessage);
                    } else {
                        messageDao.insert(_userMessage);
                    }
                }
            });
        }
    }

    /**
     * 本地图片消息先上传图片，并把内容换成图片url
     * @return 上传失败时返回true
     */
    private boolean uploadCachedImageIfNeeded(MessageDetail data) {
        String localContent = data.getContent();
        // Only images still pointing at a local file are uploaded. Remote-url images and text pass
        // through unchanged and return false.
        boolean isImage = null != localContent && localContent.startsWith("[img]file://") && localContent.endsWith("[/img]");
        if (!isImage) {
            return false;
        }
        final String localPath = localContent.substring("[img]file://".length(), localContent.length() - "[/img]".length());
        String retroUrl = uploadImage(new File(localPath));
        if (TextUtils.isEmpty(retroUrl)) {
            data.setSend_status(3);
            messageDao.update(data.getRowid(), data);
            runOnHostUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }
        // Only the in-memory content changes here. The database row keeps the local path until the
        // server echo overwrites it in sendMessage.
        data.setContent("[img]" + retroUrl + "[/img]");
        return false;
    }

    @Override
    public void onResult(int type, List<MessageDetail> data) {
        // Type 1 is the initial local load. Rows arrive newest first, so data[0] is the newest row
        // and seeds the room before the list is reversed into oldest-first order.
        if (type == 1) {
            if (data != null) {
                if (!data.isEmpty()) {
                    initRoom(data.get(0));
                }
                showHistoryFooter();
                // Reversed before computeChatTimes, which compares each message with the one
                // before it in list order.
                Collections.reverse(data);
                computeChatTimes(data);

                messages.addAll(data);
                messageAdapter.notifyDataSetChanged();
                emptyViewHelper.onDataLoaded();
            }
        } else if (type == 2) {
            // Type 2 carries the highest stored id. An empty string asks the server without a
            // starting id.
            String maxId;
            if (data != null && !data.isEmpty()) {
                MessageDetail maxIdMsg = data.get(0);
                maxId = maxIdMsg == null ? "" : (maxIdMsg.getId() + "");
            } else {
                maxId = "";
            }
            final String lastId = maxId;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String url = LoginUrlBuilder.getChatListUrl(true, userId + "", lastId, "20");
                    LoginResponse response = netRequestHelper.pull(DataPullover.ActionType.ACT, 7001, url, LoginResponse.class);
                    runOnHostUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The waiting indicator is hidden on the UI thread whatever the
                            // response. The finishing check comes after, so a detached fragment
                            // still has its indicator cleared.
                            hideHostWaiting();
                        }
                    });
                    if (isFinishing()) {
                        return;
                    }
                    // Polling starts on both branches, so it runs even after a failed first sync;
                    // startPolling's null check keeps it to one timer.
                    if (response == null) {
                        startPolling();
                        onLoadFailed();
                    } else {
                        startPolling();
                        if (response != null && response.getCode() == 0) {
                            String data = response.getData();
                            if (!TextUtils.isEmpty(data)) {
                                Room retroom = Room.getIns(data);
                                if (retroom != null) {
                                    setRoom(retroom);
                                    List<MessageDetail> messageDetails = MessageDetail.from(retroom);
                                    if (messageDetails != null && !messageDetails.isEmpty()) {
                                        boolean has_retrieved_messages = false;
                                        for (int i = 0, size = messageDetails.size(); i < size; i++) {
                                            MessageDetail messageDetail = messageDetails.get(i);
                                            String condition = "id=? and send_status=? and other_user_id=?";
                                            String[] selectionArgs = {messageDetail.getId() + "", "1", String.valueOf(userId)};
                                            int count = messageDao.count(condition, selectionArgs, null);
                                            // Stored only when no status-1 row with this id
                                            // exists, so messages already confirmed locally are
                                            // not inserted twice.
                                            if (count == 0) {
                                                messageDao.insert(messageDetail);
                                                has_retrieved_messages = true;
                                            }
                                        }
                                        if (has_retrieved_messages) {
                                            // After new rows are stored, the newest 20 are read
                                            // again with tag 4, which replaces the whole displayed
                                            // list.
                                            messageDao.queryAsync(4, messageColumns,
                                                    "is_delete=? and other_user_id=?", new String[]{"0", String.valueOf(userId)},
                                                    null, null, "id desc,create_time desc", "0,20", ChatFragment.this);
                                        }
                                    } else {
                                        onNoMoreMessages();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else if (type == 4) {
            if (data != null) {
                showHistoryFooter();
                // Type 4 replaces the list with the newest 20 rows in oldest-first order, and the
                // newest of them becomes the conversation preview.
                messages.clear();
                Collections.reverse(data);
                computeChatTimes(data);
                messages.addAll(data);

                if (messages.size() > 0) {
                    updateConversation(messages.get(messages.size() - 1));
                }
                messageAdapter.notifyDataSetChanged();
                emptyViewHelper.onDataLoaded();
            }
            onNoMoreMessages();
        } else if (type == 5) {
            if (data != null) {
                // A full page of exactly 20 rows means more history may exist. 19 or fewer ends
                // paging, and so does a null result below.
                hasMoreHistory = data.size() == 20;
                Collections.reverse(data);
                // Older rows are put in front in oldest-first order, and then every time label is
                // recomputed, because the first old row now comes before the former first message.
                messages.addAll(0, data);
                computeChatTimes(messages);
                final ListView listView = messageListView;
                int first = listView.getFirstVisiblePosition();
                // old records whether the load-more row was in the adapter before loadingHistory
                // is cleared; if it was, it counts as one extra row. Example: first visible 0, 20
                // rows added and old true give setSelection(21).
                boolean old = messageAdapter.hasMore();
                loadingHistory = false;
                messageAdapter.notifyDataSetChanged();
                // 保持插入历史记录前的可见位置
                listView.setSelection(first + data.size() + (old ? 1 : 0));
                // Two nested posts wait until the list has laid out the new selection. Only then
                // is loadingHistory recomputed, and the list notified if it changed.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean wasLoadingHistory = loadingHistory;
                                loadingHistory = !historyFooterVisible;
                                if (wasLoadingHistory != loadingHistory) {
                                    messageAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
                emptyViewHelper.onDataLoaded();
            } else {
                hasMoreHistory = false;
                messageAdapter.notifyDataSetChanged();
            }
            // Tells the helper the page is done, on both the data and the null branch.
            if (loadMoreHelper != null) {
                loadMoreHelper.onLoadFinished();
            }
        }
    }

    private void showHistoryFooter() {
        // After updateFooter has hidden the container, nothing brings it back.
        if (!historyFooterVisible) {
            return;
        }
        if (viewHistoryContainer != null && historyFooterView != null) {
            // This is the only place the container gets its click listener, which routes to the
            // view_history_container case of onClick.
            viewHistoryContainer.setOnClickListener(this);
            View viewHistory = historyFooterView.findViewById(R.id.view_history);
            viewHistory.setVisibility(View.VISIBLE);
        }
    }

    private void onNoMoreMessages() {

    }

    private void onLoadFailed() {

    }

    /**
     * 计算聊天时间，相邻消息间隔超过5分钟才显示时间
     */
    private void computeChatTimes(List<MessageDetail> data) {
        // The first message always gets a time label. Each later one gets a label only when it is
        // more than 5 minutes after the message just before it. For example, times 10:00, 10:03
        // and 10:09 label the first and the third.
        if (data != null && !data.isEmpty()) {
            int size = data.size();
            long current = System.currentTimeMillis();
            long preTime = -1;
            String preTimeStr;
            MessageDetail first = data.get(0);
            preTimeStr = first.getCreate_time();
            preTime = UrlUtil.parseTime(preTimeStr);
            first.setChatTime(UrlUtil.getChatTime(current, preTime, preTimeStr));
            if (size > 1) {
                long interval5Min = TimeUnit.MINUTES.toMillis(5);
                for (int i = 1; i < data.size(); i++) {
                    MessageDetail previous = data.get(i - 1);
                    MessageDetail message = data.get(i);
                    // Labels are cleared first, so a message that an insert or delete has moved
                    // closer to its predecessor loses a label it no longer needs.
                    message.setChatTime(null);
                    String createTime = message.getCreate_time();
                    long previousTime = UrlUtil.parseTime(previous.getCreate_time());
                    long time = UrlUtil.parseTime(createTime);
                    if (time - previousTime > interval5Min) {
                        message.setChatTime(UrlUtil.getChatTime(current, time, createTime));
                    }
                }
            }
        }
    }

    @Override
    protected void deleteMessages(List<String> ids) {
        // After the base class handles the ids, the local rows with those ids are deleted
        // asynchronously; the result is only logged.
        super.deleteMessages(ids);
        messageDao.deleteAsync(0, ids, new DbResultCallback() {
            @Override
            public void onResult(int type, long line) {
                Logger.d("xxxxxx", "deleteFromDB line = " + line);
            }
        });
    }

    /**
     * 初始化房间
     */
    private void initRoom(MessageDetail item) {
        // A fallback room is built from a stored row. Because setRoom only fills a null room, a
        // Room built here stays in place even when a server reply later carries one.
        if (room == null && item != null) {
            room = new Room();
            room.setName(item.getName());
            room.setOther_user_name(item.getOther_user_name());
            room.setOther_user_avatar(item.getOther_user_avatar());
            room.setOther_user_type(item.getOther_user_type());
        }
    }

    public void setRoom(Room newRoom) {
        if (room == null && newRoom != null) {
            room = newRoom;
        }
    }

    HorizontalListView.OnDispatchTouchEventListener listTouchListener = new HorizontalListView.OnDispatchTouchEventListener() {

        @Override
        public void onDispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only touch-down is handled, and the keyboard is hidden only while
                    // keyboardShown reports it as visible.
                    if (keyboardShown) {
                        // 隐藏键盘
                        UrlUtil.hideKeyboard(inputEditText);
                        Logger.d("xxxxxx", "isKeyboardShow");
                    }
                    break;
                }
            }
        }
    };

    FrameLayoutSubClass.SoftKeyboardListener softKeyboardListener = new FrameLayoutSubClass.SoftKeyboardListener() {

        @Override
        public void onSoftKeyboardChanged(boolean isShow, final int keyboardOverlayHeight) {
            // Recorded on every change, so listTouchListener knows whether there is a keyboard to
            // hide.
            keyboardShown = isShow;
            if (isViewAlive()) {
                final ListView listView = messageListView;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the keyboard shows, the list scrolls up by the overlay height. When
                        // it hides, it scrolls back only if at least 3 rows lie below the last
                        // visible one. For example, count 50 with last visible 45 gives 4, so it
                        // scrolls back.
                        if (isShow) {
                            listView.smoothScrollBy(keyboardOverlayHeight, 0);
                        } else {
                            final int firstVisiblePos = listView.getCount() - 1 - listView.getLastVisiblePosition();
                            if (firstVisiblePos >= 3) {
                                listView.smoothScrollBy(-keyboardOverlayHeight, 0);
                            }
                        }
                    }
                });
            }
        }
    };


    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires only on key-down with IME_NULL (enter) or IME_ACTION_SEND, and returns true so
            // the editor does not also handle the key.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND)) {
                final FragmentActivity activity = getActivity();
                String data = inputEditText.getText().toString();
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show(R.string.current_net_suck);
                } else if (TextUtils.isEmpty(data) || TextUtils.isEmpty(data.trim())) {
                    ToastUtil.show(R.string.message_can_not_be_empty);
                } else if (data.length() > 500) {
                    ToastUtil.show(R.string.send_text_limit);
                } else {
                    UrlUtil.hideKeyboard(v);
                    // ensureRoom, buildTextMessage, the insert and sendMessage all block, so they
                    // run on TaskExecutor.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (ensureRoom()) {
                                return;
                            }
                            final MessageDetail item = buildTextMessage(activity, data);
                            long line = messageDao.insert(item);
                            if (line > 0) {
                                item.setRowid((int) line);

                                runOnHostUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The input is cleared only after the row was inserted, so
                                        // a failed insert leaves the typed text in place.
                                        inputEditText.setText("");

                                        // 把消息存入数据库成功后，刷新ListView
                                        messages.add(messages.size(), item);
                                        computeChatTimes(messages);
                                        scrollToBottomAfterLayout(false);
                                        messageAdapter.notifyDataSetChanged();
                                        scrollToBottom();
                                    }
                                });
                                // Passing true applies the 2-second minimum wait before the sent
                                // message is redrawn.
                                sendMessage(line, item, true);
                            } else {
                                ToastUtil.show(R.string.message_send_fail);
                            }
                        }
                    });
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 举报用户
     */
    public void reportUser() {
        String reportUrl = LoginUrlBuilder.getReportUrl(String.valueOf(userId));
        // Async request. Any parsed response shows the server's message if there is one; a null
        // response or an error shows the report-failure toast.
        netRequestHelper.pullAsync(DataPullover.ActionType.ACT, 7001, reportUrl, LoginResponse.class, null, null, new ActionCallback() {

            @Override
            public void onPulled(int type, Object data, DataPullover.ResponseInfo extraInfo) {
                handleResult(type, (LoginResponse) data, extraInfo);
            }

            @Override
            public void onError(int type, int statusCode, DataPullover.ResponseInfo extraInfo) {
                ToastUtil.show(R.string.report_fail);
            }

            public void handleResult(int requestType, LoginResponse retval, DataPullover.ResponseInfo extraInfo) {
                if (retval != null) {
                    String msg = retval.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(msg);
                    }
                } else {
                    ToastUtil.show(R.string.report_fail);
                }
            }
        }, true);
    }

    /**
     * 加入黑名单
     */
    public void addToBlacklist() {

        String blacklistUrl = LoginUrlBuilder.getBlacklistUrl(String.valueOf(userId));
        // Same flow as reportUser, with the blacklist url and its own failure text.
        netRequestHelper.pullAsync(DataPullover.ActionType.ACT, 7001, blacklistUrl, LoginResponse.class, null, null, new ActionCallback() {
            @Override
            public void onPulled(int type, Object data, DataPullover.ResponseInfo extraInfo) {
                handleResult(type, (LoginResponse) data, extraInfo);
            }

            @Override
            public void onError(int type, int statusCode, DataPullover.ResponseInfo extraInfo) {
                ToastUtil.show(R.string.add_blacklist_fail);
            }

            public void handleResult(int requestType, LoginResponse retval, DataPullover.ResponseInfo extraInfo) {
                if (retval != null) {
                    String msg = retval.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(msg);
                    }
                } else {
                    ToastUtil.show(R.string.add_blacklist_fail);
                }
            }
        }, true);
    }

    /**
     * 开始轮询
     */
    private void startPolling() {
        if (pollTimer == null) {
            pollTimer = new Timer();
            TimerTask task = createPollTask();
            // The first poll runs 60 seconds after start, then one runs every 60 seconds. The null
            // check keeps this to a single timer, and onDestroyView cancels it.
            pollTimer.scheduleAtFixedRate(task, 60000, 60000);
        }
    }

    /**
     * 创建轮询新消息的任务
     */
    public TimerTask createPollTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Unlike the other highest-id lookups, this one has no is_delete condition, so
                // rows marked deleted still count toward the id sent to the server.
                List<MessageDetail> list = messageDao.query(new String[]{"id"}, "other_user_id=?", new String[]{String.valueOf(userId)},
                        null, null, "id desc", "0,1");
                String lastId = "";
                MessageDetail maxIdMsg = null;
                if (list != null && !list.isEmpty()) {
                    maxIdMsg = list.get(0);
                    lastId = maxIdMsg == null ? "" : (maxIdMsg.getId() + "");
                }
                String pollUrl = LoginUrlBuilder.getChatListUrl(true, userId + "", lastId, "20");
                netRequestHelper.pullAsync(DataPullover.ActionType.ACT, 7001, pollUrl, LoginResponse.class,
                        null, null, new ActionCallback() {
                            @Override
                            public void onPulled(int requestType, Object data, DataPullover.ResponseInfo extraInfo) {
                                handlePoll(requestType, (LoginResponse) data, extraInfo);
                            }

                            public void handlePoll(int requestType, LoginResponse response, final DataPullover.ResponseInfo extraInfo) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (response != null && response.getCode() == 0) {
                                    String data = response.getData();
                                    if (!TextUtils.isEmpty(data)) {
                                        Room retroom = Room.getIns(data);
                                        if (retroom != null) {
                                            setRoom(retroom);
                                            List<MessageDetail> retnewmessages = MessageDetail.from(retroom);
                                            if (retnewmessages != null && !retnewmessages.isEmpty()) {
                                                List<MessageDetail> polled = new ArrayList<>();
                                                // The same polled list goes to batchInsert and to
                                                // the callback. The callback appends whatever polled
                                                // holds when tag 8 reports back.
                                                messageDao.batchInsert(8, polled, retnewmessages, createPollCallback(polled));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int requestType, int statusCode, DataPullover.ResponseInfo extraInfo) {
                                // A failed poll only hides the waiting indicator; the timer keeps
                                // running.
                                hideHostWaiting();
                            }
                        }, true);
            }
        };
    }

    private DbResultCallback createPollCallback(final List<MessageDetail> polled) {
        return new DbResultCallback() {
            @Override
            public void onResult(int type, long line) {
                if (type == 8) {
                    // Polled rows are sorted by MessageTimeComparator and appended at the end,
                    // after which labels, the conversation preview and the scroll to the newest
                    // message are updated.
                    if (!polled.isEmpty()) {
                        showHistoryFooter();
                        Collections.sort(polled, new MessageTimeComparator());
                        messages.addAll(polled);
                        computeChatTimes(messages);
                        if (messages.size() > 0) {
                            updateConversation(messages.get(messages.size() - 1));
                        }
                        scrollToBottomAfterLayout(false);
                        messageAdapter.notifyDataSetChanged();
                        emptyViewHelper.onDataLoaded();
                    } else {
                        Logger.d("xxxxxxx", "没有轮询到数据");
                    }
                }
            }
        };
    }

    /**
     * 加载聊天记录
     */
    private void loadHistoryMessages() {
        final long lastId = lastMessageId;
        // -1 means dataObserver has never seen a non-empty list, so there is no oldest id to page
        // from and paging stops.
        if (lastId == -1) {
            hasMoreHistory = false;
            messageAdapter.notifyDataSetChanged();
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 当前列表第一条之前的本地聊天记录数
                int currentScreenUpperCount = messageDao.count("is_delete=? and id<? and other_user_id=?",
                        new String[]{"0", lastId + "", String.valueOf(userId)}, "id desc");
                boolean loadFailed = false;
                // 本地不足20条时，先从服务器补取更早的记录
                if (currentScreenUpperCount < 20) {
                    // This smallest-id lookup also has no is_delete condition, so the server
                    // request starts below every stored row, deleted or not.
                    List<MessageDetail> list = messageDao.query(null, "other_user_id=?", new String[]{String.valueOf(userId)},
                            null, null, "id asc", "0,1");
                    if (list != null && !list.isEmpty()) {
                        MessageDetail minIdMsg = list.get(0);
                        String firstId = "" + minIdMsg.getId();
                        String getHistoryUrl = LoginUrlBuilder.getChatListUrl(false, userId + "", firstId, (20 - currentScreenUpperCount) + "");
                        LoginResponse response = netRequestHelper.pull(DataPullover.ActionType.ACT, 7001, getHistoryUrl, LoginResponse.class);

                        // On a network failure no type 5 query runs, so onLoadFinished is not
                        // called; instead the helper is re-enabled so the user can try again.
                        if (response == null) {
                            loadFailed = true;
                        } else if (response.getCode() == 0) {
                            String data = response.getData();
                            if (!TextUtils.isEmpty(data)) {
                                Room retroom = Room.getIns(data);
                                if (retroom != null) {
                                    setRoom(retroom);
                                    List<MessageDetail> messageDetails = MessageDetail.from(retroom);
                                    if (messageDetails != null) {
                                        for (int i = 0; i < messageDetails.size(); i++) {
                                            MessageDetail messageDetail = messageDetails.get(i);
                                            // Server rows are inserted without the duplicate check
                                            // used elsewhere.
                                            messageDao.insert(messageDetail);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (loadFailed) {
                    setLoadMoreEnabled();
                } else {
                    // Reads up to 20 non-deleted rows older than lastId, newest first. onResult
                    // type 5 reverses them and puts them in front of the list.
                    messageDao.queryAsync(5, messageColumns,
                            "is_delete=? and id<? and other_user_id=?",
                            new String[]{"0", lastId + "", String.valueOf(userId)}, null, null, "id desc,create_time desc", "0,20", ChatFragment.this);
                }
            }
        });
    }

    /**
     * 设置允许可以获取历史聊天记录
     */
    private void setLoadMoreEnabled() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // loadMoreHelper is touched only on the UI thread. Nothing happens once the fragment
            // has no activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadMoreHelper.setEnabled(true);
                }
            });
        }
    }

    public HorizontalListView.OnDispatchTouchEventListener createTouchListener() {
        return new HorizontalListView.OnDispatchTouchEventListener() {
            @Override
            public void onDispatchTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Blocks parent interception on touch-down and releases it on up or
                        // cancel, so scrolling inside the input field is not taken over by the
                        // list.
                        if (inputEditText != null && inputEditText.getParent() != null) {
                            inputEditText.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (inputEditText != null && inputEditText.getParent() != null) {
                            inputEditText.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    }
                }
            }
        };
    }

    private void scrollToBottomAfterLayout(final boolean smooth) {
        // Select the last item once the adapter data changes next time
        messageAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // Unregistering inside the callback makes each observer fire once. Several calls
                // before one data change each add an observer, and each of them selects the last
                // item.
                messageAdapter.unregisterDataSetObserver(this);

                selectLastItem(smooth);
            }
        });
    }

    private void selectLastItem(boolean smooth) {
        ListView listView = messageListView;

        if (listView == null) {
            return;
        }

        // The list jumps straight to the last row. Every caller in this class passes smooth as
        // false, so the posted loadingHistory recompute below does not run from them.
        listView.setSelection(listView.getCount() - 1);

        if (smooth) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    boolean old = loadingHistory;
                    loadingHistory = !historyFooterVisible;
                    if (old != loadingHistory) {
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // lastMessageId follows the id of the oldest shown message, which loadHistoryMessages
            // pages below. An empty list keeps the previous value.
            if (messages != null && !messages.isEmpty()) {
                MessageDetail messageDetail = messages.get(0);
                lastMessageId = messageDetail.getId();
                Logger.d("xxxxxx", "ChatFragment mLastId=" + lastMessageId);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first stops MessageCenter callbacks into a view that is being torn down.
        // The trim then runs asynchronously, and the timer is cancelled so no more polls are
        // scheduled.
        MessageCenter.getInstance().unregister(this);
        trimOldMessages();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (messageAdapter != null) {
            messageAdapter.unregisterDataSetObserver(dataObserver);
        }
    }

    /**
     * 清理总量超出100条的聊天记录
     */
    private void trimOldMessages() {
        messageDao.countAsync(0, "is_delete=? and other_user_id=?", new String[]{"0", String.valueOf(userId)}, null, new DbResultCallback() {
            @Override
            public void onResult(int type, final long line) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("xxxxxx", "trim line is " + line);
                        // Only more than 100 rows trigger a trim. Offset "100,1" in newest-first
                        // order picks the 101st newest row, and that row and every row with a
                        // smaller or equal id and time are deleted. For example, 130 rows leave
                        // the 100 newest.
                        if (line > 100) {
                            String selection = "is_delete=? and other_user_id=?";
                            List<MessageDetail> query = messageDao.query(null, selection,
                                    new String[]{"0", String.valueOf(userId)},
                                    null, null, "id desc,create_time desc",
                                    "100,1");
                            if (query != null && !query.isEmpty()) {
                                MessageDetail messageDetail = query.get(0);
                                String where = "is_delete=? and id<=? and create_time<=? and other_user_id=?";
                                long deleteLine = messageDao.deleteWhere(where, new String[]{"0", String.valueOf(messageDetail.getId()), messageDetail.getCreate_time(), String.valueOf(userId)});
                                Logger.d("xxxxxx", "清理" + deleteLine + "条记录");
                                if (deleteLine > 0) {
                                    // Only the content of the boundary row is handed to
                                    // deleteCachedImage.
                                    deleteCachedImage(messageDetail.getContent());
                                }
                            }
                        }
                        // 删除标记为删除但是在远端未删除的记录
                        if (NetworkUtil.isNetworkAvailable()) {
                            String selection = "is_delete=? and other_user_id=?";
                            List<MessageDetail> query = messageDao.query(new String[]{"id"}, selection, new String[]{"1", String.valueOf(userId)}, null, null
                                    , null, null);
                            if (query != null && !query.isEmpty()) {
                                // Ids are joined with commas and the trailing comma is removed.
                                // For example, ids 3, 7 and 9 become "3,7,9" for deleteRemote.
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < query.size(); i++) {
                                    stringBuilder.append(query.get(i).getId()).append(",");
                                }
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                String ids = stringBuilder.toString();
                                deleteRemote(ids);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 收到数据更新或者发出数据更新问题
     */
    @Override
    public void onMessage(MessageCenter.MessageConverter message) {
        // Broadcasts that arrive while the fragment is detached are ignored, and any exception
        // from dispatching is printed, not passed on.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            dispatchMessage(message, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchMessage(MessageCenter.MessageConverter converter, final FragmentActivity activity) {
        if (converter != null) {
            // 发出数据，更新界面
            if(converter.type == 2 && converter.payload instanceof MessageDetail) {
                final MessageDetail data = (MessageDetail) converter.payload;
                if(messages != null && !messages.isEmpty()) {
                    int size = messages.size();
                    for(int i = 0; i < size; i++) {
                        MessageDetail item = messages.get(i);
                        if(data.getRowid() == item.getRowid()) {
                            item.copyFrom(data);
                            final ListView listView = messageListView;
                            if(listView != null) {
                                int childCount = listView.getCount();
                                for(int j = 0; j < childCount; j++) {
                                    View childView = listView.getChildAt(j);
                                    if(childView != null) {
                                        final View bubble = childView.findViewById(R.id.bubble_container);
                                        if(isSameMessageView(item, bubble)) {
                                            // The check is repeated inside the posted runnable,
                                            // because the row view may have been recycled for
                                            // another message before it runs.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (messageAdapter == null || !isSameMessageView(item, bubble)) {
                                                            return;
                                                        }
                                                        messageAdapter.updateStatus(item, true, (ImageView) childView.findViewById(R.id.message_status));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // Only the first matching row view is updated.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isSameMessageView(MessageDetail item, View view) {
        if (view != null) {
            Object tag = view.getTag(R.id.message_detail);
            if (tag instanceof MessageDetail) {
                // Rows are matched by local rowid stored under R.id.message_detail. A view without
                // such a tag never matches.
                return ((MessageDetail) tag).getRowid() == item.getRowid();
            }
        }
        return false;
    }

}
