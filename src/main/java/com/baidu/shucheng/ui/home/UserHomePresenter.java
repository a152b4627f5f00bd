/*
 * Drives a user's home page as the presenter of a HomeCallback view. init pulls the profile, and
 * only when that succeeds does it start the books pull and the first comments pull. Each reply is
 * stored in the shared data map under integer keys: 10 for the uid, 11 for the profile, 12 and 13
 * for the books and their count, and 14 for the comment list. The view reads these back through
 * getData after refreshList. One NetRequest carries every pull until stop releases it, scrolling
 * the bound RecyclerView fades the title bar, and several tap handlers act only when the uid is
 * empty.
 */
package com.baidu.shucheng.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.netprotocol.RecentReadingBean;
import com.baidu.netprotocol.UserHomeInfoBean;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.home.follow.FollowAndFansActivity;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presenter of a user's home page (an empty uid: one's own): pulls the profile, then the
 * books the user read and the user's comments page by page, and opens the pages its taps lead to (follow and fan lists, recent
 * reading, the bio editor and the profile editor on one's own page).
 */
public class UserHomePresenter implements HomePresenter {
    /**
     * Rows per comment page; both the page request and hasMoreComments use it, so the two stay in
     * step.
     */
    static final int COMMENT_PAGE_SIZE = 10;
    /** Scrolling this far (dp) makes the title bar opaque. */
    static final int TITLE_FADE_DP = 160;
    /**
     * Class name that openMyInfo uses to start the screen through an Intent by name.
     */
    static final String MY_INFO_ACTIVITY = "com.baidu.shucheng.ui.account.MyInfoActivity";

    private final HomeCallback view;
    private final String uid;
    /**
     * Shared with the view through getData; each key holds a different type, so readers must cast,
     * as onSignatureClick does for key 11.
     */
    private final Map<Integer, Object> data = new HashMap<>();
    /**
     * This is the very list put under key 14, so pages appended to it later reach the view without
     * being put again.
     */
    private final List<CommentListBean.BookCommentListBean> comments = new ArrayList<>();
    private NetRequest request = new NetRequest();
    private RecyclerView recyclerView;
    /**
     * Last page stored from a usable reply, 0 until the first one; commentCount is the server
     * total taken from that reply.
     */
    private int commentPage;
    private int commentCount;
    /**
     * Set while a comments pull is in flight so that a load-more or a reload cannot start a second
     * one; both the reply and the error path clear it.
     */
    private boolean loadingComments;

    public UserHomePresenter(HomeCallback view, String uid) {
        this.view = view;
        this.uid = uid;
        // Registers itself with the view at construction, so the view holds its presenter before
        // init is called.
        view.setPresenter(this);
    }

    @Override
    public Map<Integer, Object> getData() {
        return data;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Converted to pixels once here; the listener compares the pixel scroll offset against it.
        final int fade = Utils.dipToPx(TITLE_FADE_DP);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrolled;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Accumulates dy into a running offset clamped at 0. For example, if 160 dp
                // converts to 320 px, 160 px of scroll gives alpha 0.5 and false, while 320 px or
                // more gives 1 and true.
                scrolled = Math.max(0, scrolled + dy);
                float alpha = Math.min(1f, scrolled / (float) fade);
                view.updateTitleBar(alpha, alpha >= 1f);
            }
        });
    }

    @Override
    public void start() {
    }

    /** Pulls the profile; the page shows it, or its error state. */
    @Override
    public void init() {
        view.showLoadingState();
        request.pull(NetRequest.RequestType.ACT, 0, UrlBuilder.getUserHomeUrl(uid), ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        // A non-zero code, or data that getIns cannot turn into a bean, both go to
                        // onError with errorCode 0, so the view shows its error state either way.
                        UserHomeInfoBean home = response.getCode() == 0 ? UserHomeInfoBean.getIns(response.getData()) : null;
                        if (home == null) {
                            onError(id, 0, info);
                            return;
                        }
                        hideWaiting();
                        // A null uid, meaning one's own page, is stored as an empty string under
                        // key 10.
                        data.put(10, uid == null ? "" : uid);
                        data.put(11, home);
                        data.put(14, comments);
                        view.showUserHome();
                        // The books and comments pulls start only after the profile succeeded;
                        // when the profile fails, neither runs.
                        loadBooks();
                        loadComments(1);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        view.showErrorState();
                    }
                }, true);
    }

    private void hideWaiting() {
        Activity activity = view.getHostActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }

    /** Pulls the books the user read (the books card shows up to four of them). */
    private void loadBooks() {
        request.pull(NetRequest.RequestType.ACT, 2, UrlBuilder.getRecentReadingUrl(uid), ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        RecentReadingBean books = response.getCode() == 0 ? RecentReadingBean.getIns(response.getData()) : null;
                        // When the reply is unusable or isShow is not 1, key 12 is never set. This
                        // keeps the books card out and makes onCommentTabClick scroll to position
                        // 1 instead of 3.
                        if (books == null || books.getIsShow() != 1) {
                            return;
                        }
                        data.put(12, books);
                        // The count is 0 when the bean carries no book list.
                        data.put(13, books.getBooksInfo() == null ? 0 : books.getBooksInfo().size());
                        view.refreshList();
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                    }
                }, true);
    }

    /** Pulls a page of the user's comments (page 1 replaces them). */
    private void loadComments(final int page) {
        // Returns without a request while one is still running, or once stop has nulled the
        // request.
        if (loadingComments || request == null) {
            return;
        }
        loadingComments = true;
        request.pull(NetRequest.RequestType.ACT, 1, UrlBuilder.getUserCommentsUrl(uid, page, COMMENT_PAGE_SIZE),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        loadingComments = false;
                        CommentListBean list = response.getCode() == 0 ? CommentListBean.getIns(response.getData()) : null;
                        if (list == null) {
                            return;
                        }
                        // Page 1 clears the list first, so a reload or onCommentChanged replaces
                        // the comments instead of appending duplicates; later pages append.
                        if (page == 1) {
                            comments.clear();
                        }
                        if (list.getBook_comment_list() != null) {
                            comments.addAll(list.getBook_comment_list());
                        }
                        // Page and total change only on a usable reply. A failed page leaves
                        // commentPage as it was, so the next onLoadMoreComments asks for the same
                        // page again.
                        commentPage = page;
                        commentCount = list.getCount();
                        view.refreshList();
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        loadingComments = false;
                    }
                }, true);
    }

    @Override
    public void reload() {
        // Repeats init from the start, including the loading state, the books pull and the first
        // comments pull.
        init();
    }

    @Override
    public void stop() {
        // Once request is null, loadComments does nothing.
        if (request != null) {
            request.release();
            request = null;
        }
    }

    @Override
    public boolean hasMoreComments() {
        // True while the pages loaded so far hold fewer rows than the total. With a total of 25,
        // page 2 gives 20 < 25 (more), and page 3 gives 30 (no more). Before any reply both sides
        // are 0, so it is false.
        return commentPage * COMMENT_PAGE_SIZE < commentCount;
    }

    @Override
    public void onLoadMoreComments() {
        if (hasMoreComments()) {
            loadComments(commentPage + 1);
        }
    }

    @Override
    public void onCommentChanged(String bookId, String commentId) {
        // Any comment change reloads page 1 and ignores the ids. If a comments pull is already
        // running, the guard in loadComments drops this reload.
        loadComments(1);
    }

    /** One's own page: the profile editor. */
    @Override
    public void onLoginHintClick() {
        openMyInfo();
    }

    @Override
    public void onFansCountClick() {
        // The third argument is 1 here for the fans list and 0 below for the follow list.
        FollowAndFansActivity.start(view.getHostActivity(), uid, 1);
    }

    @Override
    public void onFollowCountClick() {
        FollowAndFansActivity.start(view.getHostActivity(), uid, 0);
    }

    @Override
    public void onRecentReadingClick() {
        RecentReadingActivity.launchWithUid(view.getHostActivity(), uid);
    }

    /** One's own bio opens its editor. */
    @Override
    public void onSignatureClick() {
        UserHomeInfoBean home = (UserHomeInfoBean) data.get(11);
        // Opens the editor with the current bio only on one's own page (empty uid), and only once
        // the profile is stored under key 11.
        if (TextUtils.isEmpty(uid) && home != null && home.getUserInfo() != null) {
            UpdateSignatureActivity.launch(view.getHostActivity(), home.getUserInfo().getBio());
        }
    }

    @Override
    public void onAvatarClick() {
        if (TextUtils.isEmpty(uid)) {
            openMyInfo();
        }
    }

    /** Scrolls to the comments (below the profile row, and the books card when it is shown). */
    @Override
    public void onCommentTabClick() {
        // Does nothing unless bindRecyclerView has run with a LinearLayoutManager. Offset 0 puts
        // the target row at the top.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(data.containsKey(12) ? 3 : 1, 0);
        }
    }

    /** The profile editor is started by name (it is not in the build yet). */
    private void openMyInfo() {
        Activity activity = view.getHostActivity();
        // Uses the host activity directly, so the view must already have one.
        activity.startActivity(new Intent().setClassName(activity, MY_INFO_ACTIVITY));
    }
}
