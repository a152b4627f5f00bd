/*
 * Feeds the end page's comment scroller one single-line, end-ellipsized TextView per comment,
 * reusing a TextView passed back as convertView and building a new one otherwise.
 */
package com.baidu.shucheng91.bookread.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.ReaderLastCommentBean;
import com.baidu.shucheng.ui.bookdetail.CommentScrollView;

import java.util.List;

/** The end page's latest comments in its scroller: one line each, "writer: comment". */
class LastCommentAdapter implements CommentScrollView.DataAdapter {
    private final Context context;
    /**
     * The list is kept by reference, so getCount and getView see later changes to it; positions
     * must stay below its current size.
     */
    private final List<ReaderLastCommentBean> comments;

    LastCommentAdapter(Context context, List<ReaderLastCommentBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a TextView is dropped and a new one is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER_VERTICAL);
        ReaderLastCommentBean comment = comments.get(position);
        // An empty or null nick drops the prefix: nick "abc" with content "good" gives "abc:
        // good", and no nick gives just "good".
        view.setText(TextUtils.isEmpty(comment.getNick()) ? comment.getCm_content()
                : comment.getNick() + ": " + comment.getCm_content());
        return view;
    }
}
