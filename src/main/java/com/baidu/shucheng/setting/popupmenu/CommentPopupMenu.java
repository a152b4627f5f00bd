/*
 * Shows a popup list of comments (NoteIdeaBean items) for a chapter, fetched ten per page and
 * paged in as the user scrolls. The constructor sends the first-page request and then builds the
 * views. CommentFirstPageCallback and CommentNextPageCallback later write into the package-private
 * fields here (pageIndex, hasMore, loading, loadBlocked, the views and the adapter), so those
 * fields are the state the classes share. In displayMode 0 the list grows downward with the
 * loading view as a footer; in mode 1 it is stacked from the end with that view as a header, and
 * more pages load on upward scrolls.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.NoteIdeaBean;
import com.baidu.pandareader.engine.data.chapter.ChapterInfo;
import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng.ui.account.LoginActivity;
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
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.account.AccountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentPopupMenu extends AbsPopupMenu implements View.OnClickListener {
    /**
     * Told which chapter to open when the comment button is tapped; position is the last id in
     * chapterIds.
     */
    public interface ChapterSelectListener {
        void onChapterSelected(ChapterInfo chapterInfo, int position);
    }

    private final Activity activity;
    private String bookId;
    private String chapterId;
    private String chapterIds;
    private ChapterSelectListener callback;
    private ChapterInfo chapterInfo;
    private ImageLoader imageLoader;
    /**
     * Shared by the first-page request, refreshes, first-page retries and every later page.
     */
    private NetRequest requestTask;
    RecyclerView commentList;
    TextView statusView;
    TextView footerView;
    ModuleUtils.ModularAdapter adapterWrapper;
    CommentAdapter commentAdapter;
    /**
     * Number of the last page loaded. The first-page callback resets it to 1, and each non-empty
     * later page adds one.
     */
    int pageIndex = 1;
    LinearLayoutManager layoutManager;
    /**
     * Set to false once a page shorter than 10, or an empty page, arrives. While it is false the
     * scroll listener loads nothing.
     */
    boolean hasMore = true;
    /**
     * Set by loadPage and cleared by CommentNextPageCallback, so only one later-page request is in
     * flight at a time; first-page loads neither check nor set it.
     */
    volatile boolean loading;
    /**
     * Compared against 0 and 1 below. Mode 1 reverses each page, stacks from the end and loads on
     * upward scrolls.
     */
    int displayMode;
    /**
     * Set by RetryNextPageListener; while it is true the scroll listener starts no loads.
     */
    boolean loadBlocked;
    /**
     * True while the list is settling after a fling and false once idle; dragging leaves it
     * unchanged.
     */
    private boolean touchScrolling;

    public CommentPopupMenu(Activity activity, boolean dimBackground, ChapterSelectListener listener, String bookId,
                            String chapterId, String chapterIds, ChapterInfo chapterInfo, int displayMode, int bottomPadding) {
        super(activity, dimBackground);
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.callback = listener;
        this.displayMode = displayMode;
        this.chapterIds = chapterIds;
        this.chapterInfo = chapterInfo;
        imageLoader = new ImageLoader();
        requestTask = new NetRequest();
        setContentLayout(R.layout.layout_comment_popup_menu);
        // Sent before initViews runs, yet the callback dereferences statusView, footerView and the
        // adapter. The response therefore must not be delivered before initViews has finished.
        loadFirstPage(requestTask, bookId, chapterId, chapterIds);
        initViews(bottomPadding);
    }

    private void initViews(int bottomPadding) {
        // Starts visible with the loading text. The first-page callback hides it on success or
        // replaces the text on failure.
        statusView = (TextView) findView(R.id.loading_view);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.loading);
        final View contentView = findView(R.id.top_bar);
        // Taps on the top bar dismiss the popup (see onClick).
        contentView.setOnClickListener(this);
        commentList = (RecyclerView) findView(R.id.comment_list);
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Forward touches to the background view unless the list is settling after a fling
                if (touchScrolling) {
                    return false;
                }
                // Passed on to the top bar as well; returning false still lets the RecyclerView
                // scroll.
                contentView.onTouchEvent(motionEvent);
                return false;
            }
        });
        findView(R.id.comment).setOnClickListener(this);
        findView(R.id.comment_menu_close).setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        commentList.setLayoutManager(layoutManager);
        if (displayMode == 0) {
            // Mode 0 applies bottomPadding as the list's top padding. The other mode keeps its top
            // padding, uses at least 80 dp of bottom padding and sets stackFromEnd so rows fill
            // from the bottom.
            commentList.setPadding(commentList.getPaddingLeft(), bottomPadding, commentList.getPaddingRight(), commentList.getPaddingBottom());
        } else {
            commentList.setPadding(commentList.getPaddingLeft(), commentList.getPaddingTop(), commentList.getPaddingRight(), Math.max(bottomPadding, Utils.dipToPx(getContext(), 80)));
            layoutManager.setStackFromEnd(true);
        }
        commentAdapter = new CommentAdapter(getContext(), this, imageLoader, bookId, displayMode);
        adapterWrapper = new ModuleUtils.ModularAdapter(commentAdapter);
        commentList.setAdapter(adapterWrapper);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        touchScrolling = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        touchScrolling = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Mode 0 loads on downward scrolls once the last position of the wrapper adapter
                // is visible. For example, if the wrapper reports 11 items, seeing position 10
                // requests page pageIndex + 1.
                if (displayMode == 0 && hasMore && !loadBlocked && dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisiblePosition >= adapterWrapper.getItemCount() - 1) {
                        loadPage(bookId, chapterId, chapterIds, pageIndex + 1);
                    }
                } else if (displayMode == 1 && hasMore && !loadBlocked && dy < 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition == 0) {
                        loadPage(bookId, chapterId, chapterIds, pageIndex + 1);
                    }
                }
            }
        });
        // A single loading view serves as the footer in mode 0 and the header otherwise; the
        // callbacks set its end, loading and error texts.
        View footer = LayoutInflater.from(activity).inflate(R.layout.comment_list_loading_layout, commentList, false);
        footerView = footer.findViewById(R.id.loading_view);
        footerView.setText(R.string.loading);
        if (displayMode == 0) {
            adapterWrapper.addFooterView(footer);
        } else {
            adapterWrapper.addHeaderView(footer);
        }
    }

    /**
     * The loading check drops calls while a later page is in flight, so repeated onScrolled events
     * at the edge send only one request. The page size of 10 matches the < 10 checks in both
     * callbacks: for 25 comments the pages hold 10, 10 and 5, and the third ends paging.
     */
    void loadPage(String bookId, String chapterId, String chapterIds, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        final String url = UrlBuilder.getNoteIdeasUrl(bookId, chapterId, chapterIds, pageIndex, 10);
        requestTask.requestData(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null,
                new CommentNextPageCallback(this, bookId, chapterId, chapterIds, pageIndex), true, true);
    }

    /**
     * Unlike loadPage, this neither checks nor sets the loading flag. String.valueOf turns a null
     * chapterIds into the text "null".
     */
    void loadFirstPage(NetRequest requestTask, String bookId, String chapterId, String chapterIds) {
        final String url = UrlBuilder.getNoteIdeasUrl(
                bookId, chapterId, String.valueOf(chapterIds), 1, 10);
        requestTask.requestData(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null,
                new CommentFirstPageCallback(this, requestTask, bookId, chapterId, chapterIds), true, true);
    }

    /**
     * Acts only on short pages (under 10). In a deferred task, if the list can scroll neither up
     * nor down, the footer text is blanked so a list that fits on screen shows no end label.
     */
    void clearIfNotScrollable(final TextView footerText, final int size) {
        if (size < 10) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!commentList.canScrollVertically(-1) && !commentList.canScrollVertically(1)) {
                        footerText.setText("");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_menu_close:
            case R.id.top_bar:
                dismiss();
                break;
            case R.id.comment:
                if (callback != null) {
                    // Takes the last comma-separated id as the position, or 0 if it is not a
                    // number, so "5,6,7" gives 7. The window is hidden rather than dismissed, and
                    // show() makes it visible again.
                    String[] chaptersIds = chapterIds.split(",");
                    callback.onChapterSelected(chapterInfo, Utils.parseInt(chaptersIds[chaptersIds.length - 1], 0));
                    if (getWindow() != null && getWindow().getDecorView() != null) {
                        getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Resends the first page. Its callback resets pageIndex and replaces the adapter's notes
     * rather than adding to them.
     */
    public void refresh() {
        loadFirstPage(requestTask, bookId, chapterId, chapterIds);
    }

    public void showDecorView() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // Undoes the hiding done by the comment button in onClick.
        super.show();
        showDecorView();
    }

    /**
     * The action-mode, menu and navigator hooks of AbsPopupMenu below are left as no-ops.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    protected void onMenuClosed() {

    }

    @Override
    public void setPageNavigator(PageNavigator pageNavigator) {

    }

    @Override
    protected void initMenu() {

    }

    /**
     * Forces a new layout and redraw of the top bar, and does nothing if the view is not found.
     */
    public void refreshLoadingView() {
        View view = findView(R.id.top_bar);
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }

    /**
     * Holds the views of one comment row, looked up once here so that binding does no further
     * findViewById.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView avatarView;
        public ImageView iconView;
        public TextView contentView;
        public TextView timeView;
        public TextView likeCountView;
        public TextView replyCountView;
        public TextView userNameView;
        public ImageView vipBadge;
        public View commentArea;
        /**
         * Private, yet reachable from CommentAdapter because both are nested in the same class.
         */
        private View closeButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            closeButton = itemView.findViewById(R.id.comment_close);
            commentArea = itemView.findViewById(R.id.comment_area);
            avatarView = itemView.findViewById(R.id.comment_avatar);
            avatarView.setType(0);
            vipBadge = itemView.findViewById(R.id.user_name_vip);
            userNameView = itemView.findViewById(R.id.user_name_text);
            iconView = itemView.findViewById(R.id.comment_icon);
            contentView = itemView.findViewById(R.id.comment_content);
            timeView = itemView.findViewById(R.id.comment_time);
            likeCountView = itemView.findViewById(R.id.comment_like_count);
            replyCountView = itemView.findViewById(R.id.comment_reply_count);
        }
    }

    /**
     * Adapter over a single list of notes. setNotes keeps the caller's list object, and
     * appendNotes and prependNotes add into it, so the first page's list grows as later pages
     * arrive.
     */
    public static class CommentAdapter extends RecyclerView.Adapter {
        private List<NoteIdeaBean> notes;
        private final AbsPopupMenu popupMenu;
        private Context context;
        private ImageLoader imageLoader;
        private String bookId;
        private int layoutType;

        public CommentAdapter(Context context, AbsPopupMenu popupMenu, ImageLoader imageLoader,
                              String bookId, int layoutType) {
            this.context = context;
            this.popupMenu = popupMenu;
            this.imageLoader = imageLoader;
            this.bookId = bookId;
            this.layoutType = layoutType;
        }

        /**
         * Adopts the given list when none is held yet; otherwise adds it to the end.
         */
        public void appendNotes(List<NoteIdeaBean> notes) {
            if (this.notes != null) {
                this.notes.addAll(notes);
            } else {
                this.notes = notes;
            }
        }

        /**
         * Inserts at index 0, placing the given notes in their order ahead of the current rows.
         */
        public void prependNotes(List<NoteIdeaBean> notes) {
            if (this.notes != null) {
                this.notes.addAll(0, notes);
            } else {
                this.notes = notes;
            }
        }

        public void setNotes(List<NoteIdeaBean> notes) {
            this.notes = notes;
        }

        @Override
        public int getItemCount() {
            return notes != null ? notes.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            // Every clickable view gets the same clickListener, which tells the views apart by id
            // and reads the data it needs from the tags set here.
            NoteIdeaBean note = notes.get(position);
            ImageLoader2.loadImage(imageLoader, note.getUserAvatar(), viewHolder.avatarView, R.drawable.book_cover_default_bg);
            // The user id is read back by the avatar click to open a profile.
            viewHolder.avatarView.setTag(R.id.id, note.getUser_id());
            viewHolder.avatarView.setOnClickListener(clickListener);
            viewHolder.vipBadge.setVisibility(note.getIsVip() == 1 ? View.VISIBLE : View.GONE);
            viewHolder.userNameView.setText(note.getUserName());
            viewHolder.contentView.setText(EmojiHelper.buildEmojiText(viewHolder.contentView, note.getCm_content()));
            viewHolder.timeView.setText(Utils.formatTime(Utils.parseTime(note.getCm_time())));
            final boolean clicked = note.getIs_click_good();
            viewHolder.likeCountView.setSelected(clicked);
            int goodNum = note.getCm_goodnum();
            // Zero or negative counts show as blank instead of 0.
            if (goodNum > 0) {
                viewHolder.likeCountView.setText(String.valueOf(goodNum));
            } else {
                viewHolder.likeCountView.setText("");
            }
            // bookId goes under url_index_tag and the note under the plain tag. The like handler
            // needs both, and its failure path compares the plain tag with the note to detect a
            // recycled row.
            viewHolder.likeCountView.setTag(R.id.url_index_tag, bookId);
            viewHolder.likeCountView.setTag(note);
            viewHolder.likeCountView.setOnClickListener(clickListener);
            int reply = note.getCm_reply();
            if (reply > 0) {
                viewHolder.replyCountView.setText(String.valueOf(reply));
            } else {
                viewHolder.replyCountView.setText("");
            }
            viewHolder.replyCountView.setTag(R.id.url_index_tag, bookId);
            viewHolder.replyCountView.setTag(note);
            viewHolder.replyCountView.setOnClickListener(clickListener);
            viewHolder.commentArea.setTag(R.id.url_index_tag, bookId);
            viewHolder.commentArea.setTag(note);
            viewHolder.commentArea.setOnClickListener(clickListener);
            viewHolder.itemView.setOnClickListener(clickListener);
            viewHolder.closeButton.setOnClickListener(clickListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Mode 0 uses the _rtl item layout, and any other value uses the plain one.
            View convertView = LayoutInflater.from(context).inflate(
                    layoutType == 0 ? R.layout.comment_list_item_layout_rtl : R.layout.comment_list_item_layout, parent, false);
            return new CommentViewHolder(convertView);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.comment_like_count:
                        // When not logged in, this opens the login screen and changes nothing.
                        if (!AccountManager.isLoggedIn()) {
                            LoginActivity.startUpdatingUserInfo(context, false);
                            return;
                        }
                        if (!NetworkUtils.isConnected()) {
                            ToastUtil.showToast(R.string.push_setting_update_failed);
                            return;
                        }
                        Object urlTag = v.getTag(R.id.url_index_tag);
                        Object object = v.getTag();
                        // The note and the view are updated before the request is sent. A note
                        // with 5 likes not yet liked becomes liked with 6; unliking a count of 1
                        // gives 0, which shows blank.
                        if (urlTag != null && object instanceof NoteIdeaBean) {
                            NoteIdeaBean note = (NoteIdeaBean) object;
                            boolean clicked = !note.getIs_click_good();
                            v.setSelected(clicked);
                            int like = clicked ? 1 : -1;
                            like = note.getCm_goodnum() + like;
                            note.setCm_goodnum(like);
                            note.setIs_click_good(clicked);
                            final TextView likeCountView = ((TextView) v);
                            likeCountView.setText(like > 0 ? String.valueOf(like) : "");
                            final String bookId = urlTag.toString();
                            final String url = UrlBuilder.getLikeIdeaUrl(bookId, note.getCm_id());
                            // onPulled reports the like through Utils.onIdeaLiked for any
                            // delivered response, and only onError rolls back.
                            new NetRequest(Looper.getMainLooper()).sendRequest(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                                @Override
                                public void onPulled(int what, ApiResponse result, NetRequest.ResponseInfo info) {
                                    Utils.onIdeaLiked(v.getContext(), bookId);
                                }

                                @Override
                                public void onError(int what, int taskState, NetRequest.ResponseInfo info) {
                                    // Restore the like state and count that were changed before the request.
                                    int count = note.getCm_goodnum() + (clicked ? -1 : 1);
                                    note.setCm_goodnum(count);
                                    note.setIs_click_good(!clicked);
                                    // The note itself is always restored, but the view is touched
                                    // only if it still shows this note; a recycled row bound to
                                    // another note keeps its state.
                                    if (likeCountView.getTag() == note) {
                                        likeCountView.setSelected(!clicked);
                                        likeCountView.setText(count > 0 ? String.valueOf(count) : "");
                                    }
                                }
                            }, true);
                            // The event name follows the new state: clickFollow when liking,
                            // clickCancel when unliking.
                            String function = clicked ? "clickFollow" : "clickCancel";
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("book_id", bookId);
                            args.put("chapter_id", Utils.valueOrDefault(note.getCrid(), ""));
                            StatHelper.logEvent(v.getContext(), function, "ideaListPage", "button", args);
                        }
                        break;
                    case R.id.comment_reply_count:
                        Object replyUrl = v.getTag(R.id.url_index_tag);
                        Object replyTag = v.getTag();
                        Activity replyHost = null;
                        // The view's context may be a ContextThemeWrapper around the Activity, so
                        // it is unwrapped one level to get an Activity for startForResult.
                        if (v.getContext() instanceof ContextThemeWrapper) {
                            Context context = ((ContextThemeWrapper) v.getContext()).getBaseContext();
                            if (context instanceof Activity) {
                                replyHost = (Activity) context;
                            }
                        }
                        if (replyHost != null && replyUrl != null && replyTag instanceof NoteIdeaBean) {
                            // Opens only when an Activity was found; it uses request code 201 and
                            // passes true, where the comment area passes false.
                            CommentListActivity.startForResult(
                                    replyHost,
                                    null, replyUrl.toString(), ((NoteIdeaBean) replyTag).getCm_id(), true, 201);
                        }
                        break;
                    case R.id.comment_close:
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }
                        break;
                    case R.id.comment_area:
                        Object areaUrl = v.getTag(R.id.url_index_tag);
                        Object areaTag = v.getTag();
                        Activity areaHost = null;
                        if (v.getContext() instanceof ContextThemeWrapper) {
                            Context context = ((ContextThemeWrapper) v.getContext()).getBaseContext();
                            if (context instanceof Activity) {
                                areaHost = (Activity) context;
                            }
                        }
                        if (areaUrl != null && areaTag instanceof NoteIdeaBean) {
                            CommentListActivity.startForResult(
                                    areaHost,
                                    null, areaUrl.toString(), ((NoteIdeaBean) areaTag).getCm_id(), false, 201);
                        }
                        break;

                    case R.id.comment_avatar:
                        Object url = v.getTag(R.id.id);
                        // Requires a user-id tag and Utils.isClickAllowed(200); when offline, a
                        // toast is shown instead of opening the profile.
                        if (url != null && Utils.isClickAllowed(200)) {
                            if (!NetworkUtils.isConnected()) {
                                ToastUtil.showToast(R.string.comment_no_network);
                            } else {
                                HomeActivity.launchWithUid(v.getContext(), (String) v.getTag(R.id.id));
                            }
                        }
                        break;
                }
            }
        };
    }
}
