/*
 * Holds the views of a comment row. On top of what CommentView finds, it adds the views for the
 * commented book: a divider, the info block, the cover, the name and the author. The views are
 * looked up once, when the holder is made, so binding code can fill them without searching again.
 */
package com.baidu.shucheng.ui.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.R;

/**
 * A comment row that also shows the commented book (the user pages' rows).
 */
public class CommentItemView extends CommentView {

    public final View ideaDivider;
    public final View bookInfoLayout;
    public final ImageView bookCoverView;
    public final TextView bookNameView;
    public final TextView authorView;

    public CommentItemView(View itemView) {
        super(itemView);
        ideaDivider = itemView.findViewById(R.id.idea_divider);
        bookInfoLayout = itemView.findViewById(R.id.layout_book_info);
        bookCoverView = itemView.findViewById(R.id.iv_book_cover);
        bookNameView = itemView.findViewById(R.id.tv_book_name);
        authorView = itemView.findViewById(R.id.tv_book_author);
    }
}
