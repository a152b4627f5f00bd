/*
 * Shows a chapter's comments in a popup menu as a paged list, with an outside area and a close
 * button that dismiss it and a button that passes comment writing to a ReloadListener. The
 * constructor asks for page 1 of ten comments through FirstPageCallback. Scrolling down until the
 * footer row is visible asks for the next page through requestPage and NextPageCallback. Those
 * callbacks, and the retry listeners they install on failure, write straight into this class's
 * package-private fields: the adapter, the status and footer views, pageIndex, hasMore and the two
 * loading flags. CommentAdapter binds each comment to a CommentViewHolder and handles likes,
 * avatar taps, reply screens and row close through one shared click listener.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.MyRatingBar;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng.ui.home.HomeActivity;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 */
public class CommentPopupMenu2 extends AbsPopupMenu implements View.OnClickListener {
    private final Activity activity;
    private String bookId;
    private String chapterId;
    /**
     * Holds the comment list; the callbacks fill it through setComments and appendComments.
     */
    CommentPopupMenu2.CommentAdapter adapter;
    /**
     * Wraps adapter so a footer row can be added after the comments. Notifications and item counts
     * go through this wrapper, so its count includes the footer as the last row.
     */
    ModuleUtils.ModularAdapter adapterWrapper;
    /**
     * Status text covering the list area: shown while page 1 loads, when page 1 is empty, and on
     * failure, when a tap on it retries.
     */
    TextView statusView;
    RecyclerView commentList;
    private ImageLoader imageLoader;
    /**
     * Never assigned in this class, so it passes 0 and the adapter inflates the horizontal row
     * layout.
     */
    private int listType;
    private String pageTag;
    /**
     * True only while the list flings after a drag. While it is true, touches on the list are not
     * forwarded to the outside area.
     */
    private boolean isScrolling;
    private CommentPopupMenu2.ReloadListener reloadListener;
    /**
     * Shared by the first-page request made from the constructor and by every next-page request.
     */
    private NetRequest dataRequester;

    /**
     * Set by NextPageRetryListener; while it is true, scrolling asks for no further pages.
     */
    boolean nextPageBlocked;
    /**
     * True from requestPage until NextPageCallback answers either way, so at most one next-page
     * request is in flight.
     */
    boolean nextPageLoading;
    /** true 表示可加载下页，false 表示已显示全部。 */
    boolean hasMore = true;
    /** 当前数据对应的页码 */
    int pageIndex;
    /**
     * Text of the footer row at the end of the list: loading, all shown, or a tap-to-retry message
     * after a failed next page.
     */
    TextView footerView;

    public CommentPopupMenu2(Activity activity,
                             boolean fullScreen,
                             String bookId,
                             String chapterId,
                             String pageTag,
                             ReloadListener reloadListener) {
        super(activity, fullScreen);
        this.pageIndex = 1;
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.pageTag = pageTag;
        this.reloadListener = reloadListener;
        this.imageLoader = new ImageLoader();
        this.dataRequester = new NetRequest();
        // initViews looks up its views in this layout, so the layout is set before initViews runs.
        setMenuLayout(R.layout.layout_chapter_comments);

        requestFirstPage(this.dataRequester, bookId, chapterId);
        this.initViews();
    }

    private void initViews() {

        // Area around the panel; onClick dismisses the menu when it is tapped.
        final View outsideView = findMenuView(R.id.chapter_readtherapt_tab);
        statusView = (TextView) findMenuView(R.id.loading_view);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.net_resource_empty);

        outsideView.setOnClickListener(this);

        this.commentList = (RecyclerView) findMenuView(R.id.comment_list_view);
        // While the list is not flinging, each touch is also fed to the outside view, so a tap on
        // the list can reach that view's dismiss handler. Returning false still lets the
        // RecyclerView handle the event itself.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isScrolling) {
                    return false;
                } else {
                    outsideView.onTouchEvent(event);
                    return false;
                }
            }
        });
        TextView writeToReplayBtn = (TextView) findMenuView(R.id.commont_write_to_replay_btn);
        writeToReplayBtn.setText(R.string.write_comment);
        writeToReplayBtn.setOnClickListener(this);
        View closeBtn = findMenuView(R.id.comment_menu_close);
        closeBtn.setOnClickListener(this);
        LinearLayoutManager layout = new LinearLayoutManager(this.getContext());
        commentList.setLayoutManager(layout);
        // showDetailRating follows day mode. The last argument, 2 dp converted to pixels, reaches
        // each holder as its rating divider width.
        adapter = new CommentAdapter(
                this.getContext(),
                this,
                this.imageLoader,
                this.bookId,
                this.listType,
                ReaderSettings.isDayMode(),
                Utils.dipToPx(this.getContext(), 2.0F)
        );

        this.adapterWrapper = new ModuleUtils.ModularAdapter(adapter);
        commentList.setAdapter(this.adapterWrapper);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging leaves isScrolling as it was, so touches are forwarded while the list is
                // dragged but not while it flings.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        CommentPopupMenu2.this.isScrolling = false;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        CommentPopupMenu2.this.isScrolling = true;
                }

            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // More is loaded only while pages remain, no retry has blocked loading, and the
                // scroll is downward. With ten comments plus the footer the wrapper has 11 rows,
                // so the request for page pageIndex + 1 fires once row 10, the footer, becomes
                // visible. requestPage drops repeats while one is loading.
                if (hasMore && !nextPageBlocked && dy > 0) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisiblePosition >= adapterWrapper.getItemCount() - 1) {
                        requestPage(bookId, chapterId, pageIndex + 1);
                    }
                }
            }
        });

        // Inflated against the list for its layout params but not attached, because the wrapper
        // adds it as the footer.
        final View footerV = LayoutInflater.from(activity)
                .inflate(R.layout.comment_tip_progress, commentList, false);
        footerView = (TextView) footerV.findViewById(R.id.loading_view);
        footerView.setText(R.string.net_resource_empty);
        adapterWrapper.addFooterView(footerV);
    }

    /**
     * Forces a new layout and redraw of the outside area, if the layout has it.
     */
    public void relayoutFooter() {
        final View parent = findMenuView(R.id.chapter_readtherapt_tab);
        if (parent != null) {
            parent.requestLayout();
            parent.invalidate();
        }
    }

    /**
     * These AbsPopupMenu overrides are left empty.
     */
    @Override
    public void setPageNavigator(PageNavigator navigator) {
    }

    @Override
    protected void prepareMenu() {
    }

    @Override
    protected void resetMenu() {
    }

    /**
     * The outside area and the close button both dismiss. The write button only forwards to
     * reloadListener and leaves the menu open.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chapter_readtherapt_tab:
            case R.id.comment_menu_close:
                this.dismiss();
                break;
            case R.id.commont_write_to_replay_btn:
                this.reloadListener.onWriteComment();
        }

    }

    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    public void onActionModeFinished(ActionMode mode) {
    }

    public void onActionModeStarted(ActionMode mode) {
    }

    /**
     * Reuses dataRequester and the stored book and chapter. On success the first-page callback
     * resets pageIndex to 1 and replaces the list; nextPageBlocked is not touched.
     */
    public void reloadFirstPage() {
        requestFirstPage(this.dataRequester, this.bookId, this.chapterId);
    }

    public void showDecorView() {
        if (this.getWindow() != null && this.getWindow().getDecorView() != null) {
            this.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the menu, then sets its window's decor view visible when both exist.
     */
    public void show() {
        super.show();
        this.showDecorView();
    }

    /**
     * Always asks for page 1 with 10 comments. The requester is a parameter so
     * FirstPageRetryListener can repeat the call with the same one. Unlike requestPage, this
     * method neither checks nor sets nextPageLoading.
     */
    void requestFirstPage(NetRequest requester, String bookId, String chapterId) {
        String url = UrlBuilder.buildCommentListUrl(bookId, chapterId, 1, 10);
        requester.requestWithFlags(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null,
                new FirstPageCallback(this, requester, bookId, chapterId), true, true);
    }

    /**
     * The page size of 10 matches the under-10 test that both callbacks use to decide that the
     * last page has arrived.
     */
    void requestPage(String bookId, String chapterId, int page) {
        // Drops the call while another next page is loading; both NextPageCallback paths clear the
        // flag.
        if (nextPageLoading) {
            return;
        }
        nextPageLoading = true;
        String url = UrlBuilder.buildCommentListUrl(bookId, chapterId, page, 10);
        dataRequester.requestWithFlags(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null,
                new NextPageCallback(this, bookId, chapterId, page), true, true);
    }

    /** 列表不足一页且无法滚动时，清空底部提示文字。 */
    void clearFooterIfNotScrollable(final TextView footer, int count) {
        // A list of 10 or more never reaches the check. For example, 4 comments that all fit on
        // screen scroll in neither direction, so the all-shown footer text is blanked. The check
        // is posted rather than run inline because canScrollVertically reflects the list's layout,
        // which the just-notified data has not yet updated.
        if (count < 10) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!commentList.canScrollVertically(-1) && !commentList.canScrollVertically(1)) {
                        footer.setText("");
                    }
                }
            });
        }
    }

    /**
     * Receives taps on the write-comment button.
     */
    public interface ReloadListener {
        void onWriteComment();
    }

    /**
     * Looks up one comment row's views once, so binding does not search the layout again.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView avatarView;
        public ImageView vipIcon;
        public TextView nickView;
        public MyRatingBar ratingBar;
        public ImageView ideaIcon;
        public TextView contentView;
        private final View closeButton;
        public TextView timeView;
        public TextView goodCountView;
        public TextView replyCountView;
        public View replyButton;

        public CommentViewHolder(View itemView, boolean showDetailRating, int ratingDividerWidth) {
            super(itemView);
            this.closeButton = itemView.findViewById(R.id.comment_item_close);
            this.replyButton = itemView.findViewById(R.id.reply_btn);
            this.avatarView = (RoundImageView) itemView.findViewById(R.id.comment_avatar);
            this.avatarView.setType(0);
            this.vipIcon = (ImageView) itemView.findViewById(R.id.comment_vip);
            this.nickView = (TextView) itemView.findViewById(R.id.comment_nick);
            this.ratingBar = (MyRatingBar) itemView.findViewById(R.id.comment_level);
            // Style 2 when showDetailRating is true, otherwise 4; the divider width comes
            // unchanged from the adapter.
            this.ratingBar.setRatingStyle(showDetailRating ? 2 : 4, ratingDividerWidth);
            this.ideaIcon = (ImageView) itemView.findViewById(R.id.comment_idea_icon);
            this.contentView = (TextView) itemView.findViewById(R.id.comment_idea_content);
            this.timeView = (TextView) itemView.findViewById(R.id.comment_time);
            this.goodCountView = (TextView) itemView.findViewById(R.id.comment_good_count);
            this.replyCountView = (TextView) itemView.findViewById(R.id.comment_reply);
        }
    }

    /**
     * Binds comment beans to rows and handles every tap on them. The bean and the book id reach
     * the click listener as view tags set in onBindViewHolder.
     */
    public static class CommentAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<CommentListBean.BookCommentListBean> comments;
        private final AbsPopupMenu popupMenu;
        private ImageLoader imageLoader;
        private String bookId;
        private int viewType;
        private boolean showDetailRating;
        private int ratingMode;
        /**
         * One listener for every row view. It dispatches on the tapped view's id, and any id it
         * does not handle is ignored.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // Filled only by the two reply cases, from a view context that wraps an Activity.
                Activity activity = null;
                switch (view.getId()) {
                    case R.id.comment_good_count:
                        // When the user is not logged in, the tap opens the login screen instead
                        // of liking.
                        if (!AccountManager.isLoggedIn()) {
                            LoginActivity.startUpdatingUserInfo(CommentAdapter.this.context, false);
                            return;
                        }

                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtil.showToast(R.string.net_status_error);
                            return;
                        }

                        // Tags set in onBindViewHolder: the book id under extra_data_key and the
                        // comment bean as the plain tag.
                        final Object bookId = view.getTag(R.id.extra_data_key);
                        Object commentInfo = view.getTag();
                        if (bookId != null
                                && commentInfo instanceof CommentListBean.BookCommentListBean) {
                            final CommentListBean.BookCommentListBean comment
                                    = (CommentListBean.BookCommentListBean) commentInfo;
                            // The like is toggled locally before the request and written into the
                            // bean, so rebinding keeps it. For example, 5 not liked becomes 6
                            // liked, and a second tap gives 5 again. A count of 0 shows as empty
                            // text. onError restores the state and count.
                            boolean isClicked = !comment.is_click_good();
                            view.setSelected(isClicked);
                            int goodNum = comment.getCm_goodnum();
                            goodNum += isClicked ? 1 : -1;
                            comment.setCm_goodnum(goodNum);
                            comment.setIs_click_good(isClicked);
                            ((TextView) view).setText(goodNum > 0 ? String.valueOf(goodNum) : "");
                            final String url = UrlBuilder.buildCommentLikeUrl(
                                    bookId.toString(),
                                    comment.getCm_id()
                            );
                            // A new NetRequest on the main looper carries the like request with
                            // request code 7001.
                            new NetRequest(Looper.getMainLooper()).request(
                                    NetRequest.RequestType.ACT,
                                    7001,
                                    url,
                                    ApiResponse.class,
                                    null,
                                    null,
                                    new PullCallback<ApiResponse>() {
                                        @Override
                                        public void onPulled(int requestCode,
                                                             ApiResponse data,
                                                             NetRequest.ResponseInfo info) {
                                            // On success only a comment-changed notice for the
                                            // book is sent, because the view and bean already show
                                            // the new like.
                                            Utils.notifyCommentChanged(view.getContext(), bookId.toString());
                                        }

                                        @Override
                                        public void onError(int requestCode,
                                                            int errorType,
                                                            NetRequest.ResponseInfo errorInfo) {
                                            int count = comment.getCm_goodnum() + (isClicked ? -1 : 1);
                                            comment.setCm_goodnum(count);
                                            comment.setIs_click_good(!isClicked);
                                            // The bean is always reverted, but the view only if it
                                            // still shows this bean, since the row may have been
                                            // recycled for another comment while the request ran.
                                            if (view.getTag() == comment) {
                                                view.setSelected(!isClicked);
                                                ((TextView) view).setText(count > 0 ? String.valueOf(count) : "");
                                            }
                                        }
                                    },
                                    true
                            );

                            // Logs clickFollow for a new like and clickCancel for an undo, with
                            // the book id and the comment's chapter id, or an empty string when
                            // that is missing.
                            final String page = "endChapterCommentListPage";
                            final String action = (isClicked ? "clickFollow" : "clickCancel");
                            final Map<String, Object> extParams = new HashMap<>();
                            extParams.put("book_id", bookId.toString());
                            extParams.put("chapter_id", Utils.defaultIfNull(comment.getCrid(), ""));
                            StatHelper.logEvent(
                                    view.getContext(), action, page, "button", extParams);
                        }

                        return;
                    case R.id.comment_avatar:
                        // The uid set at bind time, which stays empty when the comment has no user
                        // info. The checks run in order (tag present, click interval, network),
                        // and any failure ends the tap.
                        Object userTag = view.getTag(R.id.tag);
                        if (userTag == null) {
                            return;
                        } else if (!Utils.checkClickInterval(200)) {
                            return;
                        } else if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtil.showToast(R.string.common_net_high_light_failed);
                            return;
                        }

                        HomeActivity.launchWithUid(view.getContext(), (String) userTag);
                        return;
                    case R.id.reply_btn:
                        Object bookIdTag = view.getTag(R.id.extra_data_key);
                        Object commentInfoObj = view.getTag();
                        // The reply screen needs an Activity, taken from the base context of a
                        // ContextThemeWrapper. When none is found or a tag is missing, the tap
                        // does nothing.
                        if (view.getContext() instanceof ContextThemeWrapper) {
                            Context baseContext = ((ContextThemeWrapper) view.getContext()).getBaseContext();
                            if (baseContext instanceof Activity) {
                                activity = (Activity) baseContext;
                            }
                        }

                        if (activity != null && bookIdTag != null
                                && commentInfoObj instanceof CommentListBean.BookCommentListBean) {
                            // Starts CommentListActivity for this comment's cm_id with request
                            // code 201. This case passes false where the reply-count case passes
                            // true.
                            CommentListActivity.startForResult(
                                    activity,
                                    null,
                                    bookIdTag.toString(),
                                    ((CommentListBean.BookCommentListBean) commentInfoObj).getCm_id(),
                                    false,
                                    201
                            );
                        }

                        return;
                    case R.id.comment_reply:
                        Object replyBookIdTag = view.getTag(R.id.extra_data_key);
                        Object replyCommentInfo = view.getTag();
                        if (view.getContext() instanceof ContextThemeWrapper) {
                            Context baseContext = ((ContextThemeWrapper) view.getContext()).getBaseContext();
                            if (baseContext instanceof Activity) {
                                activity = (Activity) baseContext;
                            }
                        }

                        if (activity != null && replyBookIdTag != null
                                && replyCommentInfo instanceof CommentListBean.BookCommentListBean) {
                            CommentListActivity.startForResult(
                                    activity,
                                    null,
                                    replyBookIdTag.toString(),
                                    ((CommentListBean.BookCommentListBean) replyCommentInfo).getCm_id(),
                                    true,
                                    201
                            );
                        }

                        return;
                    case R.id.comment_item_close:
                        // The close button inside a row dismisses the whole popup, not just the
                        // row.
                        if (CommentAdapter.this.popupMenu != null) {
                            CommentAdapter.this.popupMenu.dismiss();
                        }

                        return;
                    default:
                }
            }
        };

        /**
         * viewType picks the row layout for every row. showDetailRating and ratingMode go
         * unchanged to each holder.
         */
        public CommentAdapter(Context context,
                              AbsPopupMenu popupMenu,
                              ImageLoader imageLoader,
                              String bookId,
                              int viewType,
                              boolean showDetailRating,
                              int ratingMode) {
            this.context = context;
            this.popupMenu = popupMenu;
            this.imageLoader = imageLoader;
            this.bookId = bookId;
            this.viewType = viewType;
            this.showDetailRating = showDetailRating;
            this.ratingMode = ratingMode;
        }

        /**
         * Keeps the given list itself, so later appendComments calls add to that same list.
         */
        public void setComments(List<CommentListBean.BookCommentListBean> comments) {
            this.comments = comments;
        }

        /**
         * Stays 0 until setComments or appendComments supplies a list.
         */
        public int getItemCount() {
            return this.comments != null ? this.comments.size() : 0;
        }

        /**
         * The viewType argument is ignored. The field chosen at construction selects the
         * horizontal layout (0) or the vertical one for every row.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentPopupMenu2.CommentViewHolder(
                    LayoutInflater.from(context).inflate(
                            this.viewType == 0
                                    ? R.layout.comment_idea_item_horizontal
                                    : R.layout.comment_idea_item_vertical,
                            parent,
                            false
                    ),
                    this.showDetailRating,
                    this.ratingMode
            );
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommentPopupMenu2.CommentViewHolder viewHolder = (CommentPopupMenu2.CommentViewHolder) holder;
            CommentListBean.BookCommentListBean data = this.comments.get(position);
            boolean isVip = false;
            String url = "";
            String nick = "";
            String uid = "";
            // Without user info the row shows an empty nick and no VIP icon, and the avatar loads
            // an empty URL with the default drawable.
            if (data.getUserinfo() != null) {
                CommentListBean.UserinfoBean userInfo = data.getUserinfo();
                url = userInfo.getPic();
                isVip = userInfo.isVip();
                nick = userInfo.getNick();
                uid = userInfo.getUid();
            }

            ImageLoader2.loadImage(this.imageLoader, url, viewHolder.avatarView, R.drawable.bookshelf_history_bg);
            viewHolder.avatarView.setTag(R.id.tag, uid);
            viewHolder.avatarView.setOnClickListener(this.itemClickListener);
            viewHolder.vipIcon.setVisibility(isVip ? View.VISIBLE : View.GONE);
            viewHolder.nickView.setText(nick);
            // A comment with idea text shows the idea icon instead of stars. Otherwise stars show
            // only for a level above 0, so level 0 hides the bar.
            if (!TextUtils.isEmpty(data.getCm_idea())) {
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.ideaIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ideaIcon.setVisibility(View.GONE);
                int level = data.getCm_starlevel();
                viewHolder.ratingBar.setVisibility(level > 0 ? View.VISIBLE : View.GONE);
                viewHolder.ratingBar.setRating(level);
            }
            viewHolder.contentView.setText(EmojiHelper.buildEmojiText(
                    viewHolder.contentView,
                    data.getCm_content()));
            long time = Utils.parseTime(data.getCm_time());
            viewHolder.timeView.setText(Utils.formatTime(time));
            boolean isClicked = data.is_click_good();
            viewHolder.goodCountView.setSelected(isClicked);
            int goodNum = data.getCm_goodnum();
            // A count of 0 or less shows as empty text, the same rule the like handler applies.
            if (goodNum > 0) {
                viewHolder.goodCountView.setText(String.valueOf(goodNum));
            } else {
                viewHolder.goodCountView.setText("");
            }

            viewHolder.goodCountView.setTag(R.id.extra_data_key, bookId);
            viewHolder.goodCountView.setTag(data);
            viewHolder.goodCountView.setOnClickListener(this.itemClickListener);
            String replyNum = data.getCm_reply();
            // The reply count arrives as a string; null, empty or "0" shows as empty text.
            if (!TextUtils.isEmpty(replyNum) && !"0".equals(replyNum)) {
                viewHolder.replyCountView.setText(String.valueOf(replyNum));
            } else {
                viewHolder.replyCountView.setText("");
            }
            viewHolder.replyCountView.setTag(R.id.extra_data_key, bookId);
            viewHolder.replyCountView.setTag(data);
            viewHolder.replyCountView.setOnClickListener(this.itemClickListener);
            viewHolder.replyButton.setTag(R.id.extra_data_key, bookId);
            viewHolder.replyButton.setTag(data);
            viewHolder.replyButton.setOnClickListener(this.itemClickListener);

            // The row itself also gets the listener, and its click does something only if its id
            // is one of the handled ones.
            viewHolder.itemView.setOnClickListener(this.itemClickListener);
            viewHolder.closeButton.setOnClickListener(this.itemClickListener);
        }

        /**
         * Adds in place when a list exists, which changes the list that was given to setComments;
         * otherwise adopts newData.
         */
        public void appendComments(List<CommentListBean.BookCommentListBean> newData) {
            if (this.comments != null) {
                this.comments.addAll(newData);
            } else {
                this.comments = newData;
            }

        }
    }
}
