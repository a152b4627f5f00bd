/*
 * Binds one book comment per row, taking that row's entry from the full comment list by position.
 * It wires the comment's book click to toasts and change notifications, and asks the host for the
 * next page when the last row is bound. Every row receives the whole list plus its position, so
 * the adapter must pass the same list to each row.
 */
package com.baidu.shucheng.ui.home.holders;

import android.view.View;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.ui.comment.CommentItemBinder;
import com.baidu.shucheng.ui.comment.CommentItemView;
import com.baidu.shucheng.ui.comment.CommentView;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.home.HomeCallback;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.Utils;

import java.util.List;

public class BookCommentHolder extends BaseItemViewHolder<List<CommentListBean.BookCommentListBean>> {

    /**
     * Created once per holder around itemView and reused on every rebind.
     */
    CommentView commentView;

    public BookCommentHolder(View itemView) {
        super(itemView);
        commentView = new CommentItemView(itemView);
    }

    @Override
    public void bindItem(List<CommentListBean.BookCommentListBean> item, int pos) {
        if (item == null || item.isEmpty()) {
            return;
        }
        CommentListBean.BookCommentListBean comment = item.get(pos);
        // The fifth argument is true only for the final entry, which is the same test the
        // load-more check uses below.
        CommentItemBinder.bindBookCommentWithListener(commentView, comment, true, false, item.size() - 1 == pos, null, null);
        // A new callback is created on each bind so that it captures this row's comment. On
        // failure it passes that comment's book and comment ids to the HomeCallback host and to
        // Utils.
        CommentItemBinder.bindBookClick(commentView.bookView, comment, false, "bookReviewList", new CommentItemBinder.CommentActionCallback() {
            @Override
            public void onSuccess(int resultType) {
                showReportError(resultType);
            }

            @Override
            public void onFailure(int resultType) {
                showReplyError(resultType);
                ((HomeCallback) itemView.getContext()).onCommentChanged(comment.getBook_id(), comment.getCm_id());
                Utils.notifyCommentChanged(itemView.getContext(), comment.getBook_id(), comment.getCm_id());
            }
        });
        // Binding the last entry acts as a scroll-to-end signal. If more pages exist, the host is
        // asked to load them; for example, a 20-entry list triggers this when pos is 19.
        if (item.size() - 1 == pos && itemView.getContext() instanceof HomeCallback) {
            if (((HomeCallback) itemView.getContext()).hasMoreComments()) {
                ((HomeCallback) itemView.getContext()).onLoadMoreComments();
            }
        }
    }


    /**
     * Result code 1 and result code 2 each show a different toast, and any other value shows
     * nothing.
     */
    private void showReportError(int resultType) {
        if (resultType == 1) {
            ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.comment_like_or_disliked));
        } else if (resultType == 2) {
            ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.comment_like_or_disliked_already));
        }
    }

    /**
     * Uses the same code mapping as showReportError, but with the reply strings.
     */
    private void showReplyError(int resultType) {
        if (resultType == 1) {
            ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.comment_like_or_disliked_replay));
        } else if (resultType == 2) {
            ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.comment_like_or_disliked_replay_already));
        }
    }
}
