/*
 * Handles the answer to a next-page request. It clears the loading flag, appends a non-empty page
 * to the adapter and advances pageIndex. On a network error it makes the footer a retry button
 * backed by NextPageRetryListener, which repeats the page number kept here.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.View;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.net.model.ApiResponse;

import java.util.List;

class NextPageCallback implements PullCallback<ApiResponse> {
    final CommentPopupMenu2 owner;
    final String bookId;
    final String chapterId;
    final int page;

    NextPageCallback(final CommentPopupMenu2 owner,
                     final String bookId,
                     final String chapterId,
                     final int page) {
        super();
        this.owner = owner;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.page = page;
    }

    @Override
    public void onPulled(int requestCode, ApiResponse response, NetRequest.ResponseInfo info) {
        // Cleared first on every path so a later scroll or a retry can ask again.
        this.owner.nextPageLoading = false;
        if (response.getCode() == 0) {
            final CommentListBean bean = CommentListBean.getIns(response.getResult());
            if (bean != null) {
                final List<CommentListBean.BookCommentListBean> comments
                        = bean.getBook_comment_list();
                if (comments != null && !comments.isEmpty()) {
                    // Advanced only for a page that has comments; for example, pageIndex 2 becomes
                    // 3 after page 3 returns. Fewer than 10 comments also ends paging.
                    this.owner.pageIndex += 1;
                    if (comments.size() < 10) {
                        this.owner.hasMore = false;
                        this.owner.footerView.setText("已显示全部");
                    } else {
                        this.owner.footerView.setText(R.string.net_resource_empty);
                    }

                    this.owner.commentList.setVisibility(View.VISIBLE);
                    this.owner.adapter.appendComments(comments);
                    this.owner.adapterWrapper.notifyDataSetChanged();
                    return;
                }
            }
        }

        // For an empty or unreadable page only the footer text changes; hasMore keeps its value.
        this.owner.footerView.setText("已显示全部");
    }

    @Override
    public void onError(int requestCode, int errorType, NetRequest.ResponseInfo info) {
        this.owner.nextPageLoading = false;
        this.owner.footerView.setText(R.string.net_request_failure_retry);
        this.owner.footerView.setOnClickListener(new NextPageRetryListener(this));
    }
}
