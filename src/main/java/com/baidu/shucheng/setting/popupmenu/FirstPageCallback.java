/*
 * Handles the answer to a page-1 comment request by writing the result straight into
 * CommentPopupMenu2's fields and views. A non-empty page replaces the list and sets hasMore by
 * whether it held 10 comments. A non-zero code, a failed parse or an empty page shows the
 * no-more-content status. A network error hides the list and makes the status text a retry button
 * backed by FirstPageRetryListener, which reuses the requester, book and chapter stored here.
 */
package com.baidu.shucheng.setting.popupmenu;

import android.view.View;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.net.model.ApiResponse;

import java.util.List;

class FirstPageCallback implements PullCallback<ApiResponse> {
    final CommentPopupMenu2 owner;
    final NetRequest netRequest;
    final String bookId;
    final String chapterId;

    FirstPageCallback(final CommentPopupMenu2 owner,
                      final NetRequest netRequest,
                      final String bookId,
                      final String chapterId) {
        super();
        this.owner = owner;
        this.netRequest = netRequest;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    @Override
    public void onPulled(int requestCode, ApiResponse response, NetRequest.ResponseInfo info) {
        // pageIndex is reset only on a zero code, so a reload starts paging from 1 again.
        if (response.getCode() == 0) {
            this.owner.pageIndex = 1;
            final CommentListBean bean = CommentListBean.getIns(response.getResult());
            if (bean != null) {
                final List<CommentListBean.BookCommentListBean> comments
                        = bean.getBook_comment_list();
                if (comments != null && !comments.isEmpty()) {
                    // For example, 7 comments give hasMore false and the all-shown footer, which
                    // clearFooterIfNotScrollable may then blank; 10 comments keep hasMore true.
                    if (comments.size() < 10) {
                        this.owner.hasMore = false;
                        this.owner.footerView.setText("已显示全部");
                    } else {
                        this.owner.hasMore = true;
                        this.owner.footerView.setText(R.string.net_resource_empty);
                    }

                    this.owner.statusView.setVisibility(View.INVISIBLE);
                    this.owner.statusView.setText("");
                    this.owner.commentList.setVisibility(View.VISIBLE);
                    this.owner.adapter.setComments(comments);
                    this.owner.adapterWrapper.notifyDataSetChanged();
                    this.owner.clearFooterIfNotScrollable(owner.footerView, comments.size());
                    return;
                }
            }

        }

        // The list's visibility and its current contents are left as they were.
        this.owner.statusView.setVisibility(View.VISIBLE);
        this.owner.statusView.setText(R.string.cm_no_more_content);
    }

    @Override
    public void onError(int requestCode, int errorType, NetRequest.ResponseInfo info) {
        this.owner.commentList.setVisibility(View.INVISIBLE);
        this.owner.statusView.setVisibility(View.VISIBLE);
        this.owner.statusView.setText(R.string.net_request_failure_retry);
        this.owner.statusView.setOnClickListener(new FirstPageRetryListener(this));
    }
}
