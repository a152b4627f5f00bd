/*
 * Shows one of two screens for a book's comments, chosen by the commentListType extra: a review
 * list with category tags, or one comment's detail page with its replies and a reply input bar.
 * onCreate builds the views, calls loadData and attaches the scroll listener. In list mode the
 * categories are fetched first, and the header's default tag then fetches the first page of
 * reviews; detail mode fetches the comment and its replies directly. Both lists grow in pages of
 * ten through the scroll listener, with hasMore and loadFailed gating requests and the footer
 * showing loading or retry state. The book header, tags, notice and detail comment form one
 * LinearLayout header on a ModularAdapter wrapping CommentAdapter, and comment changes clear both
 * lists and reload from page one.
 */
package com.baidu.shucheng.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.CommentBookInfoBean;
import com.baidu.netprotocol.CommentCategoryBean;
import com.baidu.netprotocol.CommentListBean;
import com.baidu.netprotocol.CommentReplyListBean;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng.ui.bookdetail.MyRatingBar;
import com.baidu.shucheng.ui.comment.emoji.EmojiContainerView;
import com.baidu.shucheng.util.ReadStateStore;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.ThemeUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.modularize.common.ModuleUtils.ModularAdapter;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.account.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BookDetailListener so the registration in onCreate delivers onCommentChanged. Both
 * modes share one layout and one set of fields, with isCommentListType deciding which views and
 * which list are used.
 */
public class CommentListActivity extends SlidingBackActivity implements View.OnClickListener, BookDetailCallback.BookDetailListener {

    private RecyclerView recyclerView;
    private View inputLayout;
    private View inputContainer;
    /**
     * Recreated by initFooter, which also installs it on recyclerView; a header added to the
     * earlier adapter goes with that adapter.
     */
    private ModularAdapter<CommentAdapter> commentAdapter;
    private ProgressBar footerProgressBar;
    private TextView footerText;
    private String bookId;
    private String commentId;
    private View footerView;
    private ImageLoader imageLoader = new ImageLoader();
    private NetRequest requestManager = new NetRequest();
    /**
     * True only after a page came back full (ten items) with fewer accumulated items than the
     * server count. The scroll listener clears it before requesting the next page, so one scroll
     * burst starts one request.
     */
    private boolean hasMore;
    /**
     * Set by showFooterError and cleared by showFooterLoading. While it is set, scrolling never
     * loads a page and only the footer's retry tap does.
     */
    private boolean loadFailed;
    /**
     * Header layout built by createBookHeader; showNoDataView places its placeholder inside it.
     */
    private LinearLayout commentLayout;
    /**
     * Accumulated review pages in list mode; its size decides the next page number and the
     * adapter's item count.
     */
    private List<CommentListBean.BookCommentListBean> bookCommentList = new ArrayList<>();
    /**
     * Accumulated reply pages in detail mode; clearing it makes the next loadComments fetch page
     * one.
     */
    private List<CommentReplyListBean.CommentReplyList> replyList = new ArrayList<>();
    private CommentCategoryBean categoryBean;
    private CommentView replyViewHolder;
    private View CommentViewHolder;
    /**
     * Name of the checked tag; compared with the latest-chapter string to pick the chapter header
     * and the chapter-aware editor.
     */
    private String currentTag;
    /**
     * Request URL of the checked tag; loadMoreBookComments appends paging and the book id to it.
     */
    private String requestUrl;
    private boolean isComic = true;
    private TextView titleView;
    private View latestChapterView;
    /**
     * Distance over which the title fades in. It is read from the header's height when the header
     * is built, and the scroll listener replaces it with 300 when that reading is zero or less.
     */
    private float headerHeight;
    /**
     * Running sum of vertical scroll deltas since the last tag switch, which resets it to zero.
     */
    private int scrollOffset;
    private View noDataView;
    private View errorView;
    private EditText inputEditText;
    private CommentListBean commentListBean;
    private int bookType;
    /**
     * Read from the commentListType extra with a default of true; selects list mode or detail mode
     * throughout the class.
     */
    private boolean isCommentListType;
    private String from;
    /**
     * Works with showKeyboard so the detail page opens the input bar only on the first successful
     * page-one load, not on later reloads.
     */
    private boolean firstLoad = true;
    private boolean showKeyboard;
    private EmojiContainerView emojiContainer;
    private CommentCategoryBean.NewNotice newNotice;
    private View noticeView;
    private String bookName;

    /**
     * 获取书评标签
     */
    private void loadCategory() {
        // On success the header's checked tag triggers the first review page. On any failure the
        // error view offers btn_retry, which goes through loadData and, with categoryBean still
        // null, comes back here.
        showWaiting(0);
        String url = UrlBuilder.getCommentCategoryUrl(bookId, from);

        requestManager.pull(NetRequest.RequestType.ACT,
                7001, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        // Drops the response once the activity is finishing, before any view is
                        // touched.
                        if (isFinishing()) {
                            return;
                        }
                        hideWaiting();
                        // Code 0 with a parsable result is the only success path; every other
                        // outcome falls through to the error view and server-exception toast.
                        if (apiResponse.getCode() == 0) {
                            String json = apiResponse.getResult();
                            if (json != null) {
                                categoryBean = CommentCategoryBean.getIns(json);
                                if (categoryBean != null) {
                                    // Captured before the header is built, because
                                    // createBookHeader reads it through shouldShowNotice.
                                    newNotice = categoryBean.getNewNotice();
                                    hideErrorView();
                                    setupCategoryHeader(categoryBean);
                                    return;
                                }
                            }
                        }
                        showErrorView();
                        ToastUtil.showToast(R.string.server_exception);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        hideWaiting();
                        showErrorView();
                        ToastUtil.showToast(R.string.no_network_error);
                    }

                }, true);
    }

    /**
     * 加载评论详情
     */
    private void loadComments() {
        showWaiting(0);
        // The next page follows the number of replies already held, at ten per page: 0 replies
        // gives page 1, and 20 gives ceil(2.0) + 1 = 3. Clearing replyList is how callers force a
        // reload from page one.
        int page = (int) (Math.ceil(replyList.size() / 10.0f) + 1);
        String api = UrlBuilder.getCommentReplyUrl(bookId, commentId);
        String url = api + "&page=" + page + "&pagesize=" + (float) 10.0;
        requestManager.pull(NetRequest.RequestType.ACT,
                7001, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        hideWaiting();
                        String json;
                        if (apiResponse.getCode() == 0 && (json = apiResponse.getResult()) != null) {
                            CommentReplyListBean commentListBean = CommentReplyListBean.getIns(json);
                            if (commentListBean != null && commentListBean.getComment_reply() != null) {
                                hideErrorView();
                                List<CommentReplyListBean.CommentReplyList> list = commentListBean.getComment_reply().getComment_reply_list();
                                // Page one with comment info rebuilds the screen. initFooter makes
                                // a fresh adapter and drops the old header, then the like state,
                                // input bar, comment header and operation bar are set up.
                                // setupReplyHeader runs after initFooter so its header lands on
                                // the new adapter.
                                if (page == 1 && commentListBean.getComment_info() != null) {
                                    replyList.clear();
                                    initFooter();
                                    updateLikeState(commentListBean.getComment_info());
                                    setupInputBar(commentListBean.getComment_info());
                                    setupReplyHeader(commentListBean);
                                    bindCommentActions(commentListBean.getComment_info());
                                    // showKeyboard is honoured once; firstLoad stops later
                                    // page-one reloads, after a reply or a comment change, from
                                    // reopening the keyboard.
                                    if (firstLoad) {
                                        firstLoad = false;
                                        if (showKeyboard) {
                                            focusInputBar();
                                        }
                                    }
                                }
                                // An empty page returns before hasMore is recomputed, so hasMore
                                // stays false, which is its initial value and what the scroll
                                // listener sets before asking for a later page. The no-data
                                // placeholder then shows.
                                if (list == null || list.size() == 0) {
                                    hideFooter();
                                    showNoDataView();
                                    return;
                                }
                                hideFooter();
                                hideNoDataView();
                                replyList.addAll(list);
                                // More pages are expected only when this page was full and the
                                // total is still below the server count. With a count of 25, pages
                                // of 10, 10 and 5 give true, true, then false.
                                if (list.size() == 10 && replyList.size() < commentListBean.getComment_reply().getCount()) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                if (commentAdapter != null) {
                                    commentAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        } else if (apiResponse.getCode() == 10000) {
                            showNoticeView();
                            return;
                        }
                        // A failure on page one replaces the content with the error view. On later
                        // pages the list stays, and only the footer switches to its retry state.
                        if (page == 1) {
                            showErrorView();
                        } else {
                            showFooterError();
                        }
                        ToastUtil.showToast(R.string.server_exception);
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        hideWaiting();
                        if (page == 1) {
                            showErrorView();
                        } else {
                            showFooterError();
                        }
                        ToastUtil.showToast(R.string.no_network_error);
                    }
                }, true);
    }

    /**
     * Key for the notice's read flag in ReadStateStore, joining the notice's book id and notice
     * id. It is empty when there is no notice, which shouldShowNotice treats as nothing to show.
     */
    private String noticeKey() {
        return newNotice != null ? newNotice.getBookid() + newNotice.getNoticeid() : "";
    }

    /**
     * 隐藏无数据界面
     */
    private void hideNoDataView() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏错误界面
     */
    private void hideErrorView() {
        // errorView is assigned in initBottomBar, so this relies on initView having run.
        errorView.setVisibility(View.GONE);
    }

    /**
     * 重置输入态
     */
    private void resetInputState() {
        // Returns the detail page to its collapsed bar, with the reply entry visible and the edit
        // container and emoji panel hidden. setupInputBar assigns these fields only once comment
        // info has loaded, so this belongs to detail mode after the first page.
        inputLayout.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.GONE);
        emojiContainer.hidePanel();
    }

    /**
     * 隐藏尾View
     */
    private void hideFooter() {
        // INVISIBLE rather than GONE, so the footer keeps its 50dp slot at the end of the list.
        if (footerView != null) {
            footerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载评论列表
     */
    private void loadData() {
        // Entry point for the first load, retry and comment-change reloads. In list mode the
        // category request runs only until categoryBean is set. After that the reviews are
        // refetched with the current requestUrl, at the page implied by bookCommentList's size.
        if (isCommentListType) {
            if (categoryBean != null) {
                loadMoreBookComments();
            } else {
                loadCategory();
            }
        } else {
            loadComments();
        }
    }

    /**
     * 添加滚动监听
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (isCommentListType) {// 评论列表页
                    // The title fades in linearly as the header scrolls away. With headerHeight
                    // 300, an offset of 150 gives alpha 0.5, and anything past 300 gives full
                    // opacity; upward scrolls subtract, so the alpha drops again.
                    scrollOffset += dy;
                    if (headerHeight <= 0) {
                        headerHeight = 300;
                    }
                    if (scrollOffset <= headerHeight) {
                        titleView.setAlpha(scrollOffset / headerHeight);
                    } else {
                        titleView.setAlpha(1.0f);
                    }
                } else {
                    // The detail page keeps the title fully opaque.
                    titleView.setAlpha(1.0f);
                }
                // No paging while a previous request has failed or no further page is expected.
                // Only downward scrolls (dy > 0) can trigger a load.
                if (!hasMore || loadFailed) {
                    return;
                }
                if (dy <= 0) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                List list = isCommentListType ? bookCommentList : replyList;
                // A load starts only when the list size is a non-zero multiple of ten. 20 items
                // give currentPage 2 and 2 × 10 = 20, so a load can start; 25 items give 3 × 10 =
                // 30, so none starts. Together with the last-three-items check, the next page is
                // requested only near the end of a list made of full pages.
                int currentPage = (int) (Math.ceil((list.size() / 10.0f)));

                if (lastVisibleItemPosition >= commentAdapter.getItemCount() - 3 && currentPage * 10.0f == list.size()
                        && list.size() != 0) {
                    // Cleared before the request so further scroll events cannot start a
                    // duplicate; the response sets it again.
                    hasMore = false;
                    if (isCommentListType) {
                        loadMoreBookComments();
                    } else {
                        loadComments();
                    }

                    // The footer is made visible while the next page loads; hideFooter runs again
                    // once a page arrives.
                    showFooter();
                }
            }
        });
    }

    /**
     * 初始化错误界面
     */
    private void initBottomBar() {
        // Only the error view and its retry button are bound here; btn_retry reaches loadData
        // through onClick.
        errorView = findViewById(R.id.vw_error);
        findViewById(R.id.btn_retry).setOnClickListener(this);
    }

    /**
     * 初始化公告界面
     */
    private void initTitleBar() {
        // The notice view stays hidden until a detail request answers with code 10000.
        noticeView = findViewById(R.id.layout_notice);
        ((TextView) noticeView.findViewById(R.id.tv_notice_name)).setText(getString(R.string.notice_name));
    }

    private boolean isNoticeRead() {
        // A notice that was never dismissed reads as unread, because ReadStateStore is queried
        // with false as the default.
        return newNotice != null && ReadStateStore.get(noticeKey(), false);
    }

    private boolean shouldShowNotice() {
        // newNotice is non-null whenever noticeKey is non-empty, so the content check after it
        // never sees a null notice.
        return !TextUtils.isEmpty(noticeKey()) && !isNoticeRead() && !TextUtils.isEmpty(newNotice.getContent());
    }

    /**
     * 获取书评列表
     */
    private void loadMoreBookComments() {
        showWaiting(0);
        // The page number follows the number of reviews held, at ten per page: 0 gives 1 and 10
        // gives 2. A tag switch clears bookCommentList first, so after a switch this always
        // fetches page one.
        int page = (int) (Math.ceil(bookCommentList.size() / 10.0f) + 1);
        String api = requestUrl;
        // requestUrl comes from the checked tag, so this must run after a tag has been checked.
        String url = api + "&pageid=" + page + "&pagesize=" + (float) 10.0 + "&bookid=" + bookId;

        requestManager.pull(NetRequest.RequestType.ACT, 7001, UrlBuilder.appendCommonParams(url), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {

            @Override
            public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                hideWaiting();
                if (apiResponse.getCode() == 0) {
                    String json = apiResponse.getResult();
                    if (json != null) {
                        commentListBean = CommentListBean.getIns(json);
                        if (commentListBean != null) {
                            hideErrorView();
                            // The flag stored here is what onBindViewHolder passes to
                            // CommentItemBinder.bindBookComment for every review.
                            isComic = !commentListBean.isComic();
                            List<CommentListBean.BookCommentListBean> book_comment_list = commentListBean.getBook_comment_list();
                            // Page one replaces the previous list even when the new page turns out
                            // to be empty.
                            if (page == 1) {
                                bookCommentList.clear();
                            }
                            if (book_comment_list == null || book_comment_list.size() == 0) {
                                hideFooter();
                                showNoDataView();
                                // Notifies even for an empty page, so a list cleared on page one
                                // disappears from the screen.
                                commentAdapter.notifyDataSetChanged();
                                return;
                            }
                            hideFooter();
                            hideNoDataView();
                            // Refreshed on every non-empty page, so the latest-chapter header
                            // follows the newest response while the latest-chapter tag is checked.
                            updateLatestChapter();
                            bookCommentList.addAll(book_comment_list);
                            // Same rule as the reply list. With a count of 12, a first page of 10
                            // gives true and a second page of 2 gives false.
                            if (book_comment_list.size() == 10 && bookCommentList.size() < commentListBean.getCount()) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            commentAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                // A failure beyond page one keeps the list and offers retry in the footer; a
                // failure on page one shows the full error view.
                if (page > 1) {
                    showFooterError();
                } else {
                    showErrorView();
                }
                ToastUtil.showToast(R.string.server_exception);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                hideWaiting();
                if (page > 1) {
                    showFooterError();
                } else {
                    showErrorView();
                }
                ToastUtil.showToast(R.string.no_network_error);
            }

        }, true);
    }

    /**
     * 初始化尾View
     */
    private void initFooter() {
        // Each call builds and installs a fresh adapter, so any header on the previous adapter is
        // discarded and callers must add headers afterwards. The footer is 50dp tall, attached to
        // the adapter and starts invisible.
        commentAdapter = new ModularAdapter<>(new CommentAdapter());
        footerView = getLayoutInflater().inflate(R.layout.view_footer, null);
        footerProgressBar = footerView.findViewById(R.id.progress);
        footerText = footerView.findViewById(R.id.footer_message);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPx(this, 50.0f));
        footerView.setLayoutParams(layoutParams);
        hideFooter();
        commentAdapter.addFooterView(footerView);
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * 更新最新评论头
     */
    private void updateLatestChapter() {
        // Shows the latest-chapter comment text only while the checked tag is the latest-chapter
        // one. latestChapterView exists only after addTagButtons has run with a non-empty tag
        // list.
        if (TextUtils.equals(getResources().getString(R.string.category_latest_chapter), currentTag) &&
                commentListBean != null) {
            latestChapterView.setVisibility(View.VISIBLE);
            ((TextView) latestChapterView.findViewById(R.id.tv_comment))
                    .setText(ScreenUtils.formatText(commentListBean.getLatest_chapter_comment()));
        } else {
            latestChapterView.setVisibility(View.GONE);
        }
    }


    private void submitComment() {
        // The input is trimmed, so whitespace-only text counts as empty and is rejected with a
        // toast before any request.
        String comment = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.showToast(R.string.input_not_null);
        } else {
            showWaiting(0);
            String url = UrlBuilder.getSendReplyUrl(bookId, commentId, 0, comment);
            requestManager.pull(NetRequest.RequestType.QT, 7001,
                    url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {

                        @Override
                        public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                            // Success clears the reply list so loadComments fetches page one,
                            // which rebuilds the header with the new reply count. Other listeners
                            // hear of it through notifyCommentChanged, and the caller gets
                            // RESULT_OK. These steps run only while inputEditText exists, which
                            // setupInputBar ensures in detail mode.
                            if (apiResponse.getCode() == 0) {
                                ToastUtil.showToast(R.string.comment_success);
                                if (inputEditText != null) {
                                    inputEditText.setText("");
                                    Utils.hideKeyboard(inputEditText);
                                    replyList.clear();
                                    if (commentAdapter != null) {
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                    loadComments();
                                    Utils.notifyCommentChanged(CommentListActivity.this, bookId);
                                    setResult(Activity.RESULT_OK);
                                    resetInputState();
                                }
                            } else if (apiResponse.getCode() == 10000) {
                                // Code 10000 is reported as missing permission; any other code
                                // shows the server's own message.
                                ToastUtil.showToast(R.string.comment_permission_denied);
                            } else {
                                ToastUtil.showToast(apiResponse.getMessage());
                            }
                            hideWaiting();
                        }

                        @Override
                        public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                            // A transport error shows the same permission-denied toast as code
                            // 10000.
                            ToastUtil.showToast(R.string.comment_permission_denied);
                            hideWaiting();
                        }

                    }, true);
        }
    }

    private void initView() {
        // The order matters: setupInputBar and initBottomBar bind views that the first callbacks
        // use, and initFooter needs recyclerView assigned because it installs the adapter there.
        setupInputBar(null);
        initBottomBar();
        initTitleBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        initFooter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 展示尾view加载中
     */
    private void showFooterLoading() {
        showFooter();
        // Clears loadFailed and the footer's click handler, so retry cannot be tapped again while
        // this request runs.
        loadFailed = false;
        footerProgressBar.setVisibility(View.VISIBLE);
        footerText.setText(R.string.loading);
        footerView.setOnClickListener(null);
    }

    /**
     * 展示无数据界面
     */
    private void showNoDataView() {
        // The placeholder is built once; later calls only make it visible again.
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            // List mode inflates a dedicated layout; detail mode uses a plain centred 14sp grey
            // TextView.
            if (isCommentListType) {
                noDataView = LayoutInflater.from(this).inflate(R.layout.view_no_comment, null);
            } else {
                noDataView = new TextView(this);
                ((TextView) noDataView).setText(R.string.layout_no_comment);
                ((TextView) noDataView).setTextSize(14);
                ((TextView) noDataView).setTextColor(getResources().getColor(R.color.color_969696));
                ((TextView) noDataView).setGravity(Gravity.CENTER);
            }
            // Posted so the sizes are read after layout. The placeholder takes whatever height the
            // RecyclerView has left below the header and footer, with a minimum of 100dp. For
            // example, a 1200px RecyclerView with a 700px header and a 150px footer leaves 350px.
            commentLayout.post(() -> {
                int height = recyclerView.getHeight() - commentLayout.getHeight() - footerView.getHeight();

                if (height <= Utils.dpToPx(100f)) {
                    height = Utils.dpToPx(100f);
                }
                // Added inside the header layout, so the placeholder scrolls together with the
                // header.
                commentLayout.addView(noDataView,
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
            });
        }
    }

    /**
     * 展示错误界面
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示输入框
     */
    private void showInputBar() {
        // Swaps the collapsed bar for the edit container, focuses the edit text and closes the
        // emoji panel.
        inputLayout.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);

        inputEditText.requestFocus();
        emojiContainer.hidePanel();
    }

    /**
     * 聚焦输入框
     */
    private void focusInputBar() {
        // Makes the edit text focusable, focuses it and asks Utils to show the keyboard, then
        // showInputBar repeats the swap and closes the emoji panel. The reply actions and the
        // first load with isShowKeyboard use it.
        inputContainer.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        Utils.showKeyboard(inputEditText);
        showInputBar();
    }

    /**
     * 显示尾view
     */
    private void showFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示公告界面
     */
    private void showNoticeView() {
        noticeView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示尾view加载错误
     */
    public void showFooterError() {
        showFooter();
        // loadFailed stops the scroll listener from paging until the footer is tapped, and the tap
        // runs retryClickListener.
        loadFailed = true;
        footerProgressBar.setVisibility(View.GONE);
        footerText.setText(R.string.load_error);
        footerView.setOnClickListener(retryClickListener);
    }

    /**
     * Retries the page that failed. The failure left the list unchanged, so the same page number
     * is computed again.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showFooterLoading();
            if (isCommentListType) {
                loadMoreBookComments();
            } else {
                loadComments();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Clicks return early when Utils.isClickable, called with the view's hash code and 500,
        // rejects them.
        if (!Utils.isClickable(view.hashCode(), 500)) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_retry:
                loadData();
                break;
            case R.id.iv_back:
                if (inputEditText != null) {
                    Utils.hideKeyboard(inputEditText);
                }
                finish();
                break;
            case R.id.btn_write_comment:// 书评列表页编写书评
                if (!AccountManager.isLogin()) {
                    LoginActivity.start(this);
                    return;
                }
                // Does nothing until the category response has supplied book info. The editor
                // needs the book type and, for the latest-chapter tag, the last chapter's id and
                // name.
                if (categoryBean != null && categoryBean.getBookinfo() != null) {
                    CommentBookInfoBean bookinfo = categoryBean.getBookinfo();
                    if (TextUtils.equals(currentTag, getString(R.string.category_latest_chapter))) {
                        CommentInputActivity.startWithChapter(this, bookId,
                                bookinfo.getLast_chapter_id(),
                                bookinfo.getLast_chapter_name(),
                                bookinfo.getBooktype(), 5, -1);
                    } else {
                        CommentInputActivity.startSimple(this, bookId,
                                bookinfo.getBooktype(), 5, -1);
                    }

                    // 打点
                    Map<String, Object> params = new HashMap<>();
                    params.put("book_id", bookId);
                    params.put("comment_id", commentId);
                    StatHelper.onEvent(this, "comment",
                            "bookReviewList", "button", params);
                }
                break;
            case R.id.iv_comment:// 评论详情页-评论按钮
                // Delegates to the header comment's own comment button, bound in addReplyItem;
                // before the first detail load there is no header, so nothing happens.
                if (replyViewHolder != null) {
                    replyViewHolder.commentButton.performClick();
                }
                break;
            case R.id.tv_reply:// 评论详情页-回复
                if (!AccountManager.isLogin()) {
                    LoginActivity.start(this);
                    return;
                }
                focusInputBar();
                // 打点
                Map<String, Object> replyEventArgs = new HashMap<>();
                replyEventArgs.put("book_id", bookId);
                replyEventArgs.put("comment_id", commentId);
                StatHelper.onEvent(this, "reply",
                        "bookReviewDetail", "button", replyEventArgs);
                break;
            case R.id.tv_send:// 评论详情页-提交回复
                // Network and login are checked here; submitComment itself rejects empty input.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast(R.string.no_network_hint);
                    return;
                }
                if (!AccountManager.isLogin()) {
                    LoginActivity.start(view.getContext());// 去登录
                    return;
                }
                submitComment();
                break;
            case R.id.vw_double_click:
                // The tag holds the book id as a String, set in createBookHeader, and bookType
                // comes from the same header.
                if (view.getTag() != null) {// 点击书籍信息
                    // This local shadows the field, so the stats below use this.bookId instead.
                    String bookId = (String) view.getTag();
                    BaseBookDetailActivity.openBookDetail(view.getContext(), bookId, null, bookType);

                    // 打点
                    Map<String, Object> bookEventArgs = new HashMap<>();
                    bookEventArgs.put("book_id", this.bookId);
                    bookEventArgs.put("comment_id", commentId);
                    if (isCommentListType) {
                        StatHelper.onEvent(this, "book",
                                "bookReviewList", null, bookEventArgs);
                    } else {
                        StatHelper.onEvent(this, "book",
                                "bookReviewDetail", null, bookEventArgs);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Intent intent = getIntent();
        // Without an intent the activity keeps its bare layout and loads nothing.
        if (intent == null) {
            return;
        }
        bookId = intent.getStringExtra("bookId");
        commentId = intent.getStringExtra("commentId");
        from = intent.getStringExtra("from");
        // Defaults to list mode when the extra is missing; both start methods always set it.
        isCommentListType = intent.getBooleanExtra("commentListType", true);
        showKeyboard = intent.getBooleanExtra("isShowKeyboard", false);

        // initView must run first, because loadData's callbacks use the views it binds and
        // addScrollListener needs recyclerView.
        initView();
        loadData();
        addScrollListener();

        // Registers this activity so onCommentChanged hears edits made elsewhere to the same book.
        Utils.registerListener(this, BookDetailCallback.getInstance(), "CommentListActivityListener");

        // 打点
        Map<String, Object> params = new HashMap<>();
        params.put("book_id", bookId);
        if (isCommentListType) {
            StatHelper.onPageEvent(this, "bookReviewList", null, params);
        } else {
            params.put("comment_id", commentId);
            StatHelper.onPageEvent(this, "bookReviewDetail", null, params);
        }
        updateTopView(findViewById(R.id.rl_comment));
    }

    @Override
    protected void onDestroy() {
        if (inputEditText != null) {
            inputEditText.setEnabled(false);
        }
        super.onDestroy();
    }

    @Override
    public void onSliding(float position) {
        super.onSliding(position);
        // Hides the keyboard while the slide-back gesture is in progress.
        Utils.hideInputMethod(this);
    }

    private void showErrorToast(int type) {
        // Only action types 1 and 2 have messages; any other type shows no toast.
        if (type == 1) {
            ToastUtil.showToast(getString(R.string.transact_failure));
        } else if (type == 2) {// 举报
            ToastUtil.showToast(getString(R.string.inform_fail));
        }
    }

    private void showSuccessToast(int type) {
        // Mirrors showErrorToast: only types 1 and 2 produce a toast.
        if (type == 1) {
            ToastUtil.showToast(getString(R.string.transact_success));
        } else if (type == 2) {// 举报
            ToastUtil.showToast(getString(R.string.inform_success));
        }
    }

    // 操作
    private void bindCommentActions(CommentListBean.BookCommentListBean commentInfo) {
        View operationView = findViewById(R.id.layout_operation);
        // Shows the detail page's operation bar and binds its actions to the comment displayed
        // there.
        operationView.setVisibility(View.VISIBLE);

        // 评论详情页操作栏
        CommentItemBinder.bindBookClick(operationView, commentInfo, true, "bookReviewDetail",
                new CommentItemBinder.CommentActionCallback() {

                    @Override
                    public void onSuccess(int type) {
                        showSuccessToast(type);
                        Utils.notifyCommentChanged(CommentListActivity.this, bookId);
                        // Type 1 closes the page after notifying listeners; type 2 marks the
                        // in-memory comment as reported, setting report_status to 1.
                        if (type == 1) {
                            finish();
                        } else if (type == 2) {// 举报
                            commentInfo.setReport_status(1);
                        }
                    }

                    @Override
                    public void onFailure(int type) {
                        showErrorToast(type);
                    }
                });
    }

    // 回复
    private void addReplyCount(LinearLayout view, CommentReplyListBean replyInfo) {
        // Without reply data no count line is added to the header.
        if (replyInfo == null || replyInfo.getComment_reply() == null) {
            return;
        }
        TextView textView = new TextView(this);
        int count = replyInfo.getComment_reply().getCount();
        // Zero replies give an empty suffix; 12 replies give "(12)" inside the reply_total text.
        textView.setText(getString(R.string.reply_total, count == 0 ? "" : "(" + count + ")"));
        textView.setPadding(Utils.dpToPx(15), Utils.dpToPx(20), 0, Utils.dpToPx(5));
        textView.setTextColor(getResources().getColor(R.color.color_333333));
        textView.setTextSize(16);
        view.addView(textView);
    }

    // 输入框
    private void setupInputBar(CommentListBean.BookCommentListBean commentInfo) {
        // Called with null from initView and again with comment info on each page-one detail load.
        // List mode needs only the write button. Detail mode returns early until info exists, so
        // its input fields stay null until then.
        if (isCommentListType) {// 评论列表页显示编写书评
            Button writeCommentBtn = findViewById(R.id.btn_write_comment);
            writeCommentBtn.setVisibility(View.VISIBLE);
            writeCommentBtn.setOnClickListener(this);
        } else {// 评论详情页输入框
            if (commentInfo == null) {
                return;
            }
            inputLayout = findViewById(R.id.layout_input);
            inputLayout.setVisibility(View.VISIBLE);
            inputContainer = findViewById(R.id.layout_container);
            inputEditText = findViewById(R.id.et_content);
            TextView tvSend = findViewById(R.id.tv_send);
            findViewById(R.id.iv_comment).setOnClickListener(this);
            findViewById(R.id.tv_reply).setOnClickListener(this);
            tvSend.setOnClickListener(this);
            emojiContainer = findViewById(R.id.emoji_container);
            ImageView emojiPanel = findViewById(R.id.emoji_panel);
            emojiContainer.bindEditText(inputEditText);
            emojiContainer.bindEmojiButton(emojiPanel);
            emojiContainer.bindKeyboardButton(findViewById(R.id.iv_keyboard));
            ThemeUtils.apply(this);
        }
    }

    // 更新点赞
    private void updateLikeState(CommentListBean.BookCommentListBean commentInfo) {
        TextView tvLike = findViewById(R.id.tv_like);
        // Selection and text follow is_click_good. This runs on each page-one load and again from
        // the header comment's like callback.
        boolean liked = commentInfo.is_click_good();
        tvLike.setSelected(liked);
        tvLike.setText(liked ? R.string.liked : R.string.like);
    }

    @Override
    public void onCommentChanged(String bookId, String bookIntro) {
        // Changes for other books are ignored. Clearing both lists sends loadData back to page
        // one. In list mode categoryBean is already set, so only the reviews reload under the
        // current tag; in detail mode the whole header is rebuilt.
        if (TextUtils.equals(bookId, this.bookId)) {
            bookCommentList.clear();
            replyList.clear();
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
            loadData();
        }
    }

    // 初始化书籍信息及标签
    private void setupCategoryHeader(CommentCategoryBean categoryInfo) {
        // The guard keeps a single category header, since later list reloads reuse the same
        // adapter.
        if (commentAdapter.getHeaderCount() > 0) {
            return;
        }
        commentLayout = createBookHeader(categoryInfo.getBookinfo());
        if (commentLayout == null) {
            return;
        }
        titleView.setText(categoryInfo.getBookinfo().getBookname());
        bookName = categoryInfo.getBookinfo().getBookname();
        addDivider(commentLayout);
        // addTagButtons checks the default tag, which immediately starts the first review request;
        // the header is attached right after.
        addTagButtons(commentLayout, categoryInfo.getTag());
        commentAdapter.addHeaderView(commentLayout);
        commentAdapter.notifyDataSetChanged();
    }

    // 初始化评论详情头部
    private void setupReplyHeader(CommentReplyListBean commentInfo) {
        // No guard here, because the caller has just replaced the adapter through initFooter. The
        // header is built as book info, divider, comment, divider, reply count.
        commentLayout = createBookHeader(commentInfo.getBookinfo());
        if (commentLayout == null) {
            return;
        }
        addDivider(commentLayout);
        addReplyItem(commentLayout, commentInfo);
        addDivider(commentLayout);
        addReplyCount(commentLayout, commentInfo);
        commentAdapter.addHeaderView(commentLayout);
        commentAdapter.notifyDataSetChanged();
    }

    // 添加书籍头部
    private LinearLayout createBookHeader(CommentBookInfoBean bookInfo) {
        if (bookInfo == null) {
            return null;
        }
        // Stored for the book-detail click handled in onClick.
        bookType = bookInfo.getBooktype();
        LinearLayout commentLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.view_book_comment, null);
        CommentViewHolder = commentLayout.findViewById(R.id.vw_double_click);
        // The book id is kept as a String in the view's tag, and onClick reads it back from there.
        CommentViewHolder.setTag(String.valueOf(bookInfo.getBookid()));
        CommentViewHolder.setOnClickListener(this);
        // A freshly inflated view has not been laid out, so this reads zero, and the scroll
        // listener then uses 300.
        headerHeight = CommentViewHolder.getHeight();

        // 书籍类型
        switch (bookInfo.getBooktype()) {
            case 2:
                commentLayout.findViewById(R.id.tv_listen_book).setVisibility(View.VISIBLE);
                break;
            case 3:
                commentLayout.findViewById(R.id.tv_comic).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        ImageView bookCover = commentLayout.findViewById(R.id.iv_cover);
        ImageLoader2.displayImage(imageLoader, bookInfo.getFrontcover(), bookCover, R.drawable.c_r_book_default);
        ((TextView) commentLayout.findViewById(R.id.tv_title)).setText(bookInfo.getBookname());
        bookName = bookInfo.getBookname();
        MyRatingBar ratingBar = commentLayout.findViewById(R.id.rating_bar);
        TextView tvScore = commentLayout.findViewById(R.id.tv_score);
        TextView tvAuthorName = commentLayout.findViewById(R.id.tv_author);
        // A score of zero or below hides the rating and score and shows the author instead.
        // Otherwise the score is halved for the bar, so 8.6 gives 4.3.
        if (bookInfo.getBook_score() <= 0.0f) {
            ratingBar.setVisibility(View.GONE);
            tvScore.setVisibility(View.GONE);
            tvAuthorName.setText(bookInfo.getAuthorname());
        } else {
            ratingBar.setRating(bookInfo.getBook_score() / 2);
            tvScore.setText(String.valueOf(Utils.formatScore(bookInfo.getBook_score())));
        }

        // 官方公告
        View noticeLayout = commentLayout.findViewById(R.id.layout_comment_notice);
        // The notice appears only in list mode, only when it has a key and content, and only until
        // it is dismissed. Dismissing stores the read flag under noticeKey, so later headers skip
        // it.
        if (isCommentListType && shouldShowNotice()) {
            noticeLayout.setVisibility(View.VISIBLE);
            commentLayout.findViewById(R.id.iv_comment_notice_tip)
                    .setOnClickListener(v -> {
                        noticeLayout.setVisibility(View.GONE);
                        ReadStateStore.put(noticeKey(), true);
                    });
            ((TextView) commentLayout.findViewById(R.id.tv_comment_notice)).setText(newNotice.getContent());
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
        return commentLayout;
    }

    //初始化Tag
    private void addTagButtons(LinearLayout commentLayout, List<CommentCategoryBean.TagBean> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.view_tag_group, commentLayout, false);
        // One latest-chapter view is shared by all tags and added below the group;
        // updateLatestChapter decides its visibility.
        latestChapterView = getLayoutInflater().inflate(R.layout.item_latest_chapter, commentLayout, false);

        for (CommentCategoryBean.TagBean tag : tags) {
            RadioButton radioButton = (RadioButton) getLayoutInflater().
                    inflate(R.layout.view_tag_radio_button, radioGroup, false);
            radioButton.setText(tag.getName());
            // RadioGroup tracks the checked button by id, so each button gets its own id from its
            // hash code.
            radioButton.setId(radioButton.hashCode());
            // Checking a tag resets the title fade, empties the list, switches requestUrl and
            // currentTag, hides the chapter view and fetches page one for that tag.
            radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    scrollOffset = 0;
                    bookCommentList.clear();
                    commentAdapter.notifyDataSetChanged();
                    requestUrl = tag.getRequest_url();
                    currentTag = tag.getName();
                    latestChapterView.setVisibility(View.GONE);

                    loadMoreBookComments();
                }
            });
            radioGroup.addView(radioButton);
            // The listener is set before checking, so the tag with is_show 1 fires it at once and
            // starts the first review load. If no tag has is_show 1, no reviews load until one is
            // tapped.
            if (tag.getIs_show() == 1) {
                radioButton.setChecked(true);
            }
        }
        commentLayout.addView(radioGroup);
        commentLayout.addView(latestChapterView);
    }

    // 评论详情页的评论项
    private void addReplyItem(LinearLayout commentLayout, CommentReplyListBean commentInfo) {
        View replyView = getLayoutInflater().inflate(R.layout.include_comment, null);
        replyView.setBackgroundResource(R.color.white);
        replyViewHolder = new CommentView(replyView);
        // The fourth argument is false only for book type 2. The like callback reads the updated
        // comment from the clicked view's tag and mirrors it in the bottom bar's like state.
        CommentItemBinder.bindBookCommentItem(this, replyViewHolder, commentInfo.getComment_info(),
                commentInfo.getBookinfo().getBooktype() != 2,
                false, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentListBean.BookCommentListBean commentInfo = (CommentListBean.BookCommentListBean) v.getTag();
                        updateLikeState(commentInfo);
                    }
                }, null, bookName, true);
        // Hides the tag, lets the content take any number of lines and lets the chapter text wrap,
        // so the comment shows in full.
        replyViewHolder.tagView.setVisibility(View.GONE);
        replyViewHolder.contentView.setMaxLines(Integer.MAX_VALUE);
        replyViewHolder.chapterView.setSingleLine(false);
        // The reply button acts like tv_reply in onClick: it checks login, focuses the input and
        // logs the event.
        replyViewHolder.replyButton.setOnClickListener(v -> {// 回复
            if (!AccountManager.isLogin()) {
                LoginActivity.start(this);
                return;
            }
            focusInputBar();

            // 打点
            Map<String, Object> params = new HashMap<>();
            params.put("book_id", bookId);
            params.put("comment_id", commentId);
            StatHelper.onEvent(this, "reply",
                    "bookReviewDetail", "button", params);
        });
        // 该评论不跳转(评论详情页不可跳转)
        replyViewHolder.itemView.setOnClickListener(null);
        commentLayout.addView(replyView);
    }

    // 添加分隔线
    private void addDivider(LinearLayout view) {
        View dividerView = new View(this);
        dividerView.setBackgroundResource(R.color.color_f5f5f5);
        // Adds a 10dp full-width strip between header sections.
        view.addView(dividerView, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(10));
    }

    /**
     * Overridden with an empty body, so resuming does not run the base version.
     */
    @Override
    protected void hideInputMethodOnResume() {
        // ignore
    }

    /**
     * 打开书评列表
     */
    public static void start(Activity activity, Fragment fragment, String bookId, String from) {
        // Opens list mode; the from value is passed on to the category URL.
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("from", from);
        intent.putExtra("commentListType", true);
        // When a fragment is given, the launch goes through that fragment instead of the activity.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 打开评论详情
     */
    public static void startForResult(Activity activity, Fragment fragment, String bookId,
                                      String commentId, int requestCode) {
        // Opens detail mode without showing the keyboard.
        startForResult(activity, fragment, bookId, commentId, false, requestCode);
    }

    /**
     * 打开评论详情，可弹出键盘
     */
    public static void startForResult(Activity activity, Fragment fragment, String bookId,
                                      String commentId, boolean isShowKeyboard, int requestCode) {
        // Opens detail mode, where the caller receives RESULT_OK once a reply is posted;
        // isShowKeyboard opens the input bar after the first load.
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("commentListType", false);
        intent.putExtra("isShowKeyboard", isShowKeyboard);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Inner adapter wrapped by ModularAdapter, which holds the header and footer. onBindViewHolder
     * indexes the current mode's list with the position it receives.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentView> {

        @Override
        public int getItemCount() {
            // Counts only the current mode's list, so clearing that list and notifying empties the
            // visible rows.
            return isCommentListType ? bookCommentList.size() : replyList.size();
        }

        @Override
        public CommentView onCreateViewHolder(ViewGroup parent, int viewType) {
            View commentView = getLayoutInflater().inflate(R.layout.include_comment, parent, false);
            CommentView holder = new CommentView(commentView);
            // Replies are indented: they get a white background and a 45dp left, 8dp top margin on
            // the content. The existing params are wrapped when they are not margin params.
            if (!isCommentListType) {
                commentView.setBackgroundResource(R.color.white);
                View layout = commentView.findViewById(R.id.layout_content);
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof
                        ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams :
                        new ViewGroup.MarginLayoutParams(layoutParams);
                marginLayoutParams.setMargins(Utils.dpToPx(45), Utils.dpToPx(8), 0, 0);
                layout.setLayoutParams(marginLayoutParams);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(CommentView holder, int position) {
            // A new callback is made for each bind, and any successful action reloads the data
            // through onCommentChanged for this book.
            CommentItemBinder.CommentActionCallback callback = new CommentItemBinder.CommentActionCallback() {

                @Override
                public void onSuccess(int type) {
                    showSuccessToast(type);
                    onCommentChanged(bookId, null);
                }

                @Override
                public void onFailure(int type) {
                    showErrorToast(type);
                }
            };

            if (isCommentListType) {
                // The flag before the callback is true only for the final review in the list.
                CommentItemBinder.bindBookComment(holder, bookCommentList.get(position), isComic,
                        false, getItemCount() - 1 == position, callback);
            } else {
                CommentItemBinder.bindReplyItem(holder, replyList.get(position), callback);
            }
        }
    }
}
