/*
 * Provides a screen for writing a book comment or a reply to one, sending it to the server and
 * then asking other screens to reload. Callers start it through the static start helpers, which
 * pack the extras that onCreate reads back. The comment type decides the mode, the length limit,
 * the title and which areas are hidden, and in comment mode a per-book draft is restored. The
 * focus listener and the text watcher share currentMaxLength to drive the character counter, and
 * the text watcher also enables the publish button. Publishing sends a request and, on success,
 * sets RESULT_OK, finishes and broadcasts a refresh; onDestroy saves or clears the draft.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.CommentCacheBean;
import com.baidu.shucheng.net.response.CommentResponse;
import com.baidu.shucheng.net.url.CommentRequestFactory;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.InputMethodUtils;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.LogUtils;

public class CommentInputActivity extends SlidingBackActivity implements
        View.OnClickListener {
    // 评论模式的判别
    private static final int COMMENT_MODE_COMMENT = 0;
    private static final int COMMENT_MODE_REPLY = 1;
    /**
     * Static, so the value is shared by every instance and is left unchanged by setupCommentMode
     * when the comment type is neither 0 nor 1; onClick, loadCommentData, onDestroy and
     * sendRefreshBroadcast all branch on it.
     */
    private static int commentMode; // 评论模式：评论或回复
    /**
     * Also static; set to 500 for comments or 100 for replies, and used both as the content filter
     * length and as the counter's limit while the content field has focus.
     */
    private static int maxTextLength;

    private EditText titleEdit, contentEdit; // 输入框
    private RelativeLayout chapterInfoContainer; // 章节信息区域
    private LinearLayout commentInputContainer; // 评论输入区域
    private LinearLayout titleContainer; // 标题区域
    private MyRatingBarBig ratingBar; // 评分区域
    private TextView chapterInfoView, publishView, titleView; // 章节名、发表按钮、标题
    private ImageView locationIcon, showChapterIcon; // 选择章节信息图标
    private TextView countLimitView; // 字符计数限制提醒
    private NetRequest requestManager = new NetRequest();
    private String bookId, refreshType, commentId, chapterName;
    private int bookType, chapterId, commentType, starLevel, currentMaxLength;
    /**
     * Chapter location starts checked; locationChecked is sent as 1 or 0 with a comment and is
     * toggled by the checkbox icon.
     */
    private boolean defaultLocationChecked = true, locationChecked = true;

    /**
     * 文本框获得焦点时更新提示信息
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v.getId() == R.id.et_comment_title) {
                    // The 30 only feeds the counter; setMaxLength puts a length filter on
                    // contentEdit alone.
                    currentMaxLength = 30;
                } else if (v.getId() == R.id.et_comment_content) {
                    currentMaxLength = maxTextLength;
                }

                // Shows the focused field's current length against its limit, for example 12
                // characters in the content field in comment mode gives 12 and 500.
                countLimitView.setText(getString(R.string.viewer_menu_downloading_info, Integer.valueOf(((EditText) v).getText().length()), Integer.valueOf(currentMaxLength)));
            }
        }
    };

    /**
     * 输入框的变化
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Both fields share this watcher, so s is whichever field changed, while
            // currentMaxLength comes from the field that last gained focus.
            countLimitView.setText(getString(R.string.viewer_menu_downloading_info, Integer.valueOf(s.length()), Integer.valueOf(currentMaxLength)));

            // 输入框改变时，更新提交按钮的状态
            publishView.setEnabled(contentEdit.getText().length() != 0);
            publishView.setSelected(contentEdit.getText().length() != 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // 从intent中获取参数
        readIntentExtras();
        // Listeners are bound before setupCommentMode so that restoring a draft with setText runs
        // the watcher and updates the counter and the publish button.
        bindListeners();
        setupCommentMode();
        // Runs last: requesting focus fires focusListener, which reads maxTextLength, so the mode
        // must already be set for the counter to show the right limit.
        focusContentInput();
    }

    private void setupCommentMode() {
        if (commentType == COMMENT_MODE_COMMENT) { // 评论
            commentMode = COMMENT_MODE_COMMENT;

            titleView.setText(getResources().getString(R.string.my_comment));
            maxTextLength = 500;
        } else if (commentType == COMMENT_MODE_REPLY) { // 回复
            commentMode = COMMENT_MODE_REPLY;

            maxTextLength = 100;
            titleView.setText(getResources().getString(R.string.reply_comment));
            // Replies carry no rating or title, so both areas are hidden and only content is sent.
            ratingBar.setVisibility(View.GONE); // 评分区域隐藏
            titleContainer.setVisibility(View.GONE); // 标题区域隐藏
        }
        // Must run after maxTextLength is set above; otherwise the filter would use the limit left
        // from an earlier instance.
        setMaxLength(maxTextLength);
        loadCommentData();
    }

    private void initViews() {
        setContentView(R.layout.activity_comment_input);
        // The title view is looked up through the support library's id rather than this app's R.
        titleView = (TextView) findViewById(android.support.compat.R.id.title);
        publishView = (TextView) findViewById(R.id.right_text_view);
        publishView.setText(getResources().getString(R.string.publish_comment));
        publishView.setVisibility(View.VISIBLE);
        publishView.setEnabled(false);
        contentEdit = (EditText) findViewById(R.id.et_comment_content);
        countLimitView = (TextView) findViewById(R.id.tv_count_limit);
        ratingBar = (MyRatingBarBig) findViewById(R.id.star_comment_input);
        titleEdit = (EditText) findViewById(R.id.et_comment_title);
        titleContainer = (LinearLayout) findViewById(R.id.ll_title_container);
        chapterInfoView = (TextView) findViewById(R.id.tv_chapter_info);
        showChapterIcon = (ImageView) findViewById(R.id.iv_show_chapter);
        locationIcon = (ImageView) findViewById(R.id.iv_comment_location);
        chapterInfoContainer = (RelativeLayout) findViewById(R.id.ll_chapterinfo_container);
        commentInputContainer = (LinearLayout) findViewById(R.id.ll_commentinput_container);
    }

    /**
     * 设置评论内容的最大长度
     */
    private void setMaxLength(int maxLen) {
        if (maxLen > 0) {
            // setFilters replaces any filters already on the field with this single length filter;
            // a limit of zero or less leaves the field unchanged.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        }
    }

    /**
     * 读取intent中的内容
     */
    private void readIntentExtras() {
        bookId = getIntent().getStringExtra("bookId");
        refreshType = getIntent().getStringExtra("refreshType");
        commentId = getIntent().getStringExtra("commentId");
        // Defaults matter: a missing booktype gives -1, which hides the rating bar, a missing crid
        // gives 0, which hides the chapter area, and a missing commentType gives 0, which selects
        // comment mode.
        bookType = getIntent().getIntExtra("booktype", -1);
        starLevel = getIntent().getIntExtra("starlevel", 0);
        chapterName = getIntent().getStringExtra("chapterName");
        chapterId = getIntent().getIntExtra("crid", 0);
        commentType = getIntent().getIntExtra("commentType", 0);
    }

    /**
     * 初始化内容
     */
    private void loadCommentData() {
        // Runs before the draft restore, so a hidden rating bar stays hidden even if a cached star
        // count is applied.
        updateRatingVisibility();
        if (commentMode == COMMENT_MODE_COMMENT) {
            // Drafts are cached per bookId, so each book has at most one saved comment draft;
            // replies never read it.
            CommentCacheBean bean = CommentCacheManager.get(bookId);
            if (bean != null) {
                titleEdit.setText(bean.getTitle());
                contentEdit.setText(bean.getContent());
                ratingBar.setStarCount(bean.getStarCount());

                publishView.setEnabled(!TextUtils.isEmpty(bean.getContent()));
                publishView.setSelected(!TextUtils.isEmpty(bean.getContent()));
            }
        }

        // Applied after the cache restore, so the star count passed in the intent is what the bar
        // ends up showing.
        ratingBar.setStarCount(starLevel);
        chapterInfoView.setText(chapterName);
        // A chapter id of 0 means a comment on the whole book, so there is nothing to locate and
        // the chapter row is hidden.
        if (chapterId > 0) { // 有章节时，支持选择定位章节
            chapterInfoContainer.setVisibility(View.VISIBLE);
            setLocationChecked(defaultLocationChecked);
        } else {
            chapterInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 是否选择定位章节
     */
    private void setLocationChecked(boolean checked) {
        // Only the stored flag reaches the request; the two icons mirror it for display.
        locationChecked = checked;
        if (checked) {
            showChapterIcon.setImageResource(R.drawable.comment_checkbox_true);
            locationIcon.setImageResource(R.drawable.icon_comment_location_selected);
        } else {
            showChapterIcon.setImageResource(R.drawable.comment_checkbox_false);
            locationIcon.setImageResource(R.drawable.icon_comment_location_unselected);
        }
    }

    public void focusContentInput() {
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
    }

    private void bindListeners() {
        contentEdit.addTextChangedListener(textWatcher);
        titleEdit.addTextChangedListener(textWatcher);
        contentEdit.setOnFocusChangeListener(focusListener);
        titleEdit.setOnFocusChangeListener(focusListener);

        findViewById(R.id.left_view).setOnClickListener(this);
        publishView.setOnClickListener(this);
        showChapterIcon.setOnClickListener(this);
        // Reruns on every layout pass; it uses the height of the root view minus the height of the
        // input container to tell whether the soft keyboard is open.
        commentInputContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Without a chapter row this listener changes nothing, so the counter keeps the
                // visibility given by the layout.
                if (chapterId > 0) {
                    int mainInvisibleHeight = commentInputContainer.getRootView()
                            .getHeight() - commentInputContainer.getHeight();//键盘出现时，rootView会变化
                    // For example, a root of 1920 px and a container of 1100 px leave 820, above
                    // 100, so the keyboard is taken as open and the counter replaces the chapter
                    // checkbox.
                    if (mainInvisibleHeight > 100) {
                        showChapterIcon.setVisibility(View.GONE);
                        countLimitView.setVisibility(View.VISIBLE);
                    } else {
                        showChapterIcon.setVisibility(View.VISIBLE);
                        countLimitView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onSliding(float progress) {
        super.onSliding(progress);
        // Hides the keyboard as soon as the user starts the swipe-back gesture, so it doesn't stay
        // up over the screen below.
        InputMethodUtils.hideSoftInput(this);
    }

    /**
     * 跳转到CommentInputActivity
     *
     * @param bookId      bookId
     * @param chapterId   当前章节id，传0 整本评论
     * @param chapterName 当前章节名，无时为空
     * @param refreshType 评论后刷新的地方
     *                    "0"：评论列表
     *                    "1"：评论详情页
     *                    "2"：评论列表及详情页
     *                    "3"：不刷新
     * @param commentId   评论id，评论回复时使用
     * @param commentType 评论模式，0：评论；1：回复
     * @param bookType    书籍类型
     * @param starLevel   星级
     */
    public static void startForResult(Activity activity, String bookId, int chapterId, String chapterName,
                                      String refreshType, String commentId, int commentType, int bookType, int starLevel, int requestCode) {
        // The extra keys, including the lowercase booktype, crid and starlevel, must match those
        // read in readIntentExtras, or the defaults apply there.
        Intent intent = new Intent(activity, CommentInputActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("refreshType", refreshType);
        intent.putExtra("commentId", commentId);
        intent.putExtra("commentType", commentType);
        intent.putExtra("booktype", bookType);
        intent.putExtra("crid", chapterId);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("starlevel", starLevel);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSimple(Activity activity, String bookId, int bookType, int starLevel, int requestCode) {
        // Whole-book comment: chapter id 0 hides the chapter row, refresh type "3" sends no
        // broadcast and the comment id is empty.
        startForResult(activity, bookId, 0, "", "3", "", COMMENT_MODE_COMMENT, bookType, starLevel, requestCode);
    }

    public static void startWithChapter(Activity activity, String bookId, int chapterId, String chapterName, int bookType, int starLevel, int requestCode) {
        startForResult(activity, bookId, chapterId, chapterName, "3", "", COMMENT_MODE_COMMENT, bookType, starLevel, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                // Finishing here still reaches onDestroy, so an unfinished comment is kept as a
                // draft.
                InputMethodUtils.hideSoftInput(CommentInputActivity.this);
                finish();
                break;
            case R.id.iv_show_chapter:
                setLocationChecked(!locationChecked);
                break;
            case R.id.right_text_view:
                // Checked before the waiting overlay is shown, so an offline tap only shows a
                // toast and the request is never built.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.show(R.string.common_message_netConnectFail);
                    return;
                }
                if (commentMode == COMMENT_MODE_COMMENT) {
                    submitComment(); // 提交评论
                } else {
                    submitReply();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交服务端回复
     */
    private void submitReply() {
        // 启动等待浮层
        showWaiting(0);

        // The reply is trimmed for sending, while the publish button was enabled on the untrimmed
        // length.
        String mReplyContent = contentEdit.getText().toString().trim();
        String url = CommentRequestFactory.getReplyUrl(bookId, commentId, 0, mReplyContent);
        // 7001 is passed as the request's where value and comes back as the first argument of each
        // callback.
        requestManager.pullData(NetRequest.RequestType.QT, 7001, url, CommentResponse.class,
                null, null, new PullCallback() {
                    @Override
                    public void onPulled(int where, Object data, NetRequest.ResponseInfo ci) {
                        handleResponse(where, (CommentResponse) data, ci);
                    }

                    public void handleResponse(int where, CommentResponse data, NetRequest.ResponseInfo ci) {
                        LogUtils.debug(data.toString());
                        // Code 0 is success; 10000 gets the generic failure text, and any other
                        // code shows the server's own message.
                        if (data.getCode() == 0) {
                            setResult(RESULT_OK);
                            // Result and finish happen before the broadcast and toast, so the
                            // caller receives RESULT_OK whatever the refresh type is.
                            finishBySuper();

                            notifyCommentChanged();

                            ToastHelper.show(R.string.comment_success);
                        } else if (data.getCode() == 10000) {
                            ToastHelper.show(R.string.comment_fail);
                        } else {
                            ToastHelper.show(data.getMessage());
                        }

                        // 取消等待浮层
                        hideWaiting();
                    }

                    @Override
                    public void onError(int where, int code, NetRequest.ResponseInfo ci) {
                        ToastHelper.show(R.string.comment_fail);

                        // 取消等待浮层
                        hideWaiting();
                    }
                }, true);

    }

    /**
     * 调用服务端接口提交评论
     */
    private void submitComment() {
        // 启动等待浮层
        showWaiting(0);

        int starCount = ratingBar.getStarCount();
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // The chapter id and location flag go with every comment; with chapter id 0 the flag keeps
        // its default of checked.
        String url = CommentRequestFactory.getCommentUrl(bookId, chapterId, locationChecked ? 1 : 0, starCount,
                title, content);
        requestManager.pullData(NetRequest.RequestType.QT, 7001, url,
                CommentResponse.class, null, null, new PullCallback() {
                    @Override
                    public void onPulled(int where, Object data, NetRequest.ResponseInfo ci) {
                        handleResponse(where, (CommentResponse) data, ci);
                    }

                    public void handleResponse(int where, CommentResponse data, NetRequest.ResponseInfo ci) {
                        LogUtils.debug(data.toString());
                        if (data.getCode() == 0) {
                            // Clearing both fields before finishing makes onDestroy see them empty
                            // and remove the cached draft, so a published comment is not restored
                            // as a draft.
                            titleEdit.setText("");
                            contentEdit.setText("");

                            setResult(RESULT_OK);
                            finishBySuper();

                            notifyCommentChanged();

                            ToastHelper.show(R.string.comment_success);
                        } else if (data.getCode() == 10000) {
                            ToastHelper.show(R.string.comment_fail);
                        } else {
                            ToastHelper.show(data.getMessage());
                        }

                        // 取消等待浮层
                        hideWaiting();
                    }

                    @Override
                    public void onError(int where, int code, NetRequest.ResponseInfo ci) {
                        ToastHelper.show(R.string.comment_fail);
                        // 取消等待浮层
                        hideWaiting();
                    }
                }, true);

    }

    @Override
    protected void hideInputMethodOnResume() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any mode other than reply saves drafts, so replies are never cached.
        if (commentMode != COMMENT_MODE_REPLY) {
            String title = titleEdit.getText().toString();
            String content = contentEdit.getText().toString();
            float starCount = ratingBar.getStarCount();
            // Saves the untrimmed text, so a draft with only spaces is still stored; the star
            // count is read from the bar and narrowed to an int.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) { // 标题或者内容
                // 保存评论
                CommentCacheBean bean = new CommentCacheBean();
                bean.setTitle(title);
                bean.setContent(content);
                bean.setStarCount((int) starCount);
                CommentCacheManager.save(bookId, bean);
            } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                // 内容和标题全为空则清空缓存
                CommentCacheManager.remove(bookId);
            }
        }
    }

    /**
     * 发送刷新广播
     */
    private void sendRefreshBroadcast(String urlString) {
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // this action get it.
        Intent intent = new Intent("action.baidu.wx.refresh.by.url");
        // The book id is added only for comments; receivers see just the URL and the reload flag
        // for replies.
        if (commentMode == COMMENT_MODE_COMMENT) {
            intent.putExtra("bookId", bookId);
        }
        intent.putExtra("url", urlString);
        intent.putExtra("key_reload", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 针对不同的类型，发起刷新广播
     */
    private void notifyCommentChanged() {
        // A null or unknown type matches no branch and sends nothing, just like "3"; equals is
        // called on the literals, so null does not throw.
        String type = refreshType;
        if ("0".equals(type)) {
            sendRefreshBroadcast(UrlBuilder.build("/book/commentlist"));
        } else if ("1".equals(type)) {
            sendRefreshBroadcast(UrlBuilder.build("/book/commentdetail"));
        } else if ("2".equals(type)) {
            // Type "2" sends two separate broadcasts, the list first and then the detail page.
            sendRefreshBroadcast(UrlBuilder.build("/book/commentlist"));
            sendRefreshBroadcast(UrlBuilder.build("/book/commentdetail"));
        } else if ("3".equals(type)) {
            // do nothing
        }
    }

    /**
     * 书籍类型为-1或2时隐藏评分区域
     */
    private void updateRatingVisibility() {
        // -1 is also the default when the extra is missing, so a caller that passes no book type
        // gets no rating area.
        switch (bookType) {
            case -1:
            case 2:
                // Checked for null because the rating bar is found only in initViews.
                if (ratingBar != null) {
                    ratingBar.setVisibility(View.GONE);
                }
                break;
        }
    }
}
