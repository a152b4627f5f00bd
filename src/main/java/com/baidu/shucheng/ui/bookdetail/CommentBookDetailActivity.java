/*
 * Extends the book detail screen with a short comment section that shows the book's first three
 * comments. After the base detail reloads, it requests those comments and fills the list adapter,
 * then shows a header and a count link; on failure or an empty result it fills the list with an
 * empty-state layout instead. initView must run before any fetch, because the callback reads
 * commentList and commentCountView. Clicks open either the full comment list or, after network and
 * login checks, the comment input screen. The activity registers with BookDetailCallback, so a
 * comment change on the same book fetches the list again.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.CommentInputActivity;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.teenagemode.TeenageModeManager;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import cn.computron.stat.Analytics;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CommentBookDetailActivity extends BaseBookDetailActivity implements View.OnClickListener, BookDetailCallback.BookDetailListener {

    protected TextView commentCountView;
    /**
     * 评论列表
     */
    protected FullShowListView commentList;

    /**
     * Switches the section to its empty state by replacing the list's children with the no-comment
     * layout, wiring that layout's more button to this activity's onClick and hiding the count
     * link. It runs when a fetch ends with nothing shown, or when the request fails.
     */
    private void isDownloadEnabled() {
        FullShowListView listView = commentList;
        if (listView != null) {
            listView.removeAllViews();
            LayoutInflater.from(this).inflate(R.layout.emptyview_comment_none, listView);
            View moreBtn = listView.findViewById(R.id.bt_more);
            moreBtn.setOnClickListener(CommentBookDetailActivity.this);
            commentCountView.setVisibility(View.GONE);
        }
    }

    private void buildNdlFile() {

        // Teenage mode skips the fetch to match the hidden section in initView; going offline also
        // returns early, leaving whatever the section showed before instead of the empty state.
        if (TeenageModeManager.getInstance().isTeenageModeOpen()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // Asks for page 1 with 3 items, which is why the count link below is only shown when the
        // total exceeds 3.
        String url = UrlBuilder.getCommentListUrl(bookId, 1, 3);
        netRequest.pullData(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {

                    @Override
                    public void onPulled(int i, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                        // Set only once comments are added; every path that leaves it false ends
                        // at the empty state after the outer ifs.
                        boolean ndlFileReady = false;
                        if (apiResponse.getCode() == 0) {
                            String xml = apiResponse.getResult();
                            if (!TextUtils.isEmpty(xml)) {
                                CommentListBean bookCommentBean = CommentListBean.getIns(xml);
                                if (bookCommentBean != null) {
                                    FullShowListView listView = commentList;
                                    // If the list is not bound yet, the callback stops here
                                    // without showing the empty state.
                                    if (listView == null) {
                                        return;
                                    }
                                    // Rating stars in each row are hidden for comic books.
                                    ListDataAdapter adapter = (ListDataAdapter) listView.getAdapter();
                                    if (adapter instanceof BookCommentAdapter) {
                                        ((BookCommentAdapter) adapter).setRatingVisible(!bookCommentBean.isComic());
                                    }
                                    // Both adapter items and child views are cleared first, so
                                    // repeated fetches (on reload or on a comment change) replace
                                    // rows instead of appending them.
                                    adapter.getItems().clear();
                                    listView.removeAllViews();
                                    if (bookCommentBean.getBook_comment_list() != null && bookCommentBean.getBook_comment_list().size() > 0) {
                                        List<CommentListBean.BookCommentListBean> book_comments = bookCommentBean.getBook_comment_list();
                                        // For bookType 0, each commenter name goes through
                                        // ScreenUtils.convertText before it is displayed.
                                        if(bookCommentBean.getBookType() == 0) {
                                            int len = book_comments.size();
                                            for(int k = 0; k < len; k++) {
                                                CommentListBean.BookCommentListBean tmpComment = book_comments.get(k);
                                                tmpComment.setCrname(ScreenUtils.convertText(tmpComment.getCrname()));
                                            }
                                        }
                                        adapter.getItems().addAll(book_comments);
                                        ndlFileReady = true;
                                        View headView = findViewById(R.id.comment_head);
                                        headView.setVisibility(View.VISIBLE);
                                        headView.setOnClickListener(CommentBookDetailActivity.this);
                                        if (commentCountView != null) {
                                            // The count from the response is the total, not the
                                            // fetched size: a total of 3 hides the link, a total
                                            // of 7 shows it with "（7）" appended to the label.
                                            boolean isShow = bookCommentBean.getCount() > 3;
                                            commentCountView.setVisibility(isShow ? View.VISIBLE : View.GONE);

                                            commentCountView.setText(getString(R.string.ndl_comment_count));
                                            commentCountView.append("（" + bookCommentBean.getCount() + "）");
                                        }
                                    }
                                    // Runs even when the response had no comments, so the cleared
                                    // list is redrawn before the empty state replaces it.
                                    adapter.notifyDataSetChanged();
                                    if (ndlFileReady) {
                                        return;
                                    }
                                }
                            }
                        }

                        // Reached on a non-zero code, an empty result, an unparsable body or an
                        // empty comment list.
                        isDownloadEnabled();
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                        isDownloadEnabled();
                    }
                }, true);
    }


    @Override
    protected void reloadDetail() {
        super.reloadDetail();
        // Every detail reload also refreshes the comments, after the base class has reloaded.
        buildNdlFile();
    }

    @Override
    protected void initView() {
        super.initView();
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        commentCountView.setOnClickListener(this);
        commentList = (FullShowListView) findViewById(R.id.ndl_comment_list);
        // The adapter starts empty and is filled through getItems() in the fetch callback; the
        // hot-comment list is only handed to the adapter here.
        final List<CommentListBean.BookCommentListBean> comments = new ArrayList<CommentListBean.BookCommentListBean>();
        List<CommentListBean.BookCommentListBean> hotComments = new ArrayList<CommentListBean.BookCommentListBean>();
        final BookCommentAdapter adapter = new BookCommentAdapter(this, comments,
                hotComments, asyncImageLoader, netRequest);
        commentList.setAdapter(adapter);

        commentList.setOnItemClickListener(new FullShowListView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, long id) {
                try {
                    // Opens the full list focused on the tapped comment's id, with request code
                    // 201; any failure looking up the row is logged instead of crashing.
                    CommentListBean.BookCommentListBean comment = adapter.getItem(position);
                    CommentListActivity.startForResult(CommentBookDetailActivity.this,
                            null, bookId, comment.getCm_id(), 201);
                } catch (Exception e) {
                    Logger.error(e);
                }

            }
        });

        // In teenage mode the whole comment frame, the count link and the list are hidden,
        // matching the skipped fetch.
        if (isTeenageMode()) {
            findViewById(R.id.ndl_book_comment_frameLayout).setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
            commentList.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The count link opens the full comment list without a login check, tagged with the
            // "bookdetail" source.
            case R.id.tv_comment_count:
                if (!TextUtils.isEmpty(bookId)) {
                    CommentListActivity.start(this, null, bookId, "bookdetail");
                }
                break;
            // The header and the empty-state more button both lead to comment input, gated first
            // by network (toast when offline) and then by login (login screen instead).
            case R.id.comment_head:
            case R.id.bt_more:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast(R.string.msgNetwork);
                    return;
                }
                if (!AccountManager.isLoggedIn()) {
                    LoginActivity.start(this);
                    return;
                }
                if (!TextUtils.isEmpty(bookId))
                    CommentInputActivity.startSimple(this, bookId, bookDetail.getBook_from() - 1, 5, 1000);
                // Logged whenever both checks pass, even if bookId is empty and no input screen
                // opened.
                Analytics.onEvent(this, "book_detail_more_comment_btn_click");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers under the "commentListener" key so onCommentChanged receives comment changes.
        Utils.registerListener(this, BookDetailCallback.getInstance(), "commentListener");
    }

    @Override
    public void onCommentChanged(String bookId, String id) {
        // Ignores changes for other books; when offline it returns without refreshing.
        if (TextUtils.equals(this.bookId, bookId)) {
            if (!NetworkUtils.isNetworkAvailable()) {
                return;
            }

            // 刷新评论列表
            buildNdlFile();
        }
    }
}
