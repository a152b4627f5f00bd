package com.baidu.shucheng.ui.comment;

import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.SlidingBackActivity;
import com.nd.android.pandareader.R;

/**
 * The signed-in user's comments by date. Only its row holder is called so far
 * (CommentItemBinder.bindMyCommentItem): a comment row with its content area and the date labels.
 */
public class MyCommentDetailActivity extends SlidingBackActivity {

    public static class CommentViewHolder extends CommentView {

        public final View contentLayout;
        public final TextView yearView;
        public final TextView monthView;
        public final TextView dayView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.layout_content);
            yearView = itemView.findViewById(R.id.tv_year);
            monthView = itemView.findViewById(R.id.tv_month);
            dayView = itemView.findViewById(R.id.tv_day);
        }
    }
}
