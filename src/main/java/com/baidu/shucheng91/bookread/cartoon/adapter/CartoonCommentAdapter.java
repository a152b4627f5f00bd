/*
 * Shows the list it was given rather than a copy, so later changes to that list appear after a
 * notify call. Positions below the comment count are comment cards. The single position after them
 * is the footer, which exists only while it is enabled and there is at least one comment.
 */
package com.baidu.shucheng91.bookread.cartoon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng91.R;

import java.util.List;

/** The comments on a comic's end page, one card each (writer and text); an optional footer card. */
public class CartoonCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOTER = 1;

    private final List<CommentListBean.BookCommentListBean> comments;
    private boolean footerEnabled = true;

    public CartoonCommentAdapter(List<CommentListBean.BookCommentListBean> comments) {
        this.comments = comments;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 comments, positions 0 to 2 are comments and position 3 is the footer.
        return position < comments.size() ? TYPE_COMMENT : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_COMMENT
                ? R.layout.cartoon_end_comment_item : R.layout.cartoon_end_comment_footer, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer layout has nothing to fill in.
        if (getItemViewType(position) != TYPE_COMMENT) {
            return;
        }
        CommentListBean.BookCommentListBean comment = comments.get(position);
        TextView name = holder.itemView.findViewById(R.id.cartoon_end_comment_name);
        // A comment without user info shows an empty name instead of failing.
        name.setText(comment.getUserinfo() != null ? comment.getUserinfo().getNick() : "");
        ((TextView) holder.itemView.findViewById(R.id.cartoon_end_comment_content)).setText(comment.getCm_content());
    }

    @Override
    public int getItemCount() {
        // For example, 3 comments with the footer on give 4 items, while no comments give 0, so
        // the footer never shows alone.
        return comments.size() + (footerEnabled && !comments.isEmpty() ? 1 : 0);
    }
}
