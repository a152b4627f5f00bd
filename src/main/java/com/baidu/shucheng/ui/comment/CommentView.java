/*
 * Looks up each child of a comment row once, when the holder is made, so binding code reads fields
 * instead of searching the row again each time the row is reused. Several fields are second names
 * for one view (replyButton, commentButton and replyLayout; chapterView and chapterNameView;
 * bookView and moreView), so setting a click listener through one name replaces a listener set
 * through any other name for that view.
 */
package com.baidu.shucheng.ui.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.bookdetail.MyRatingBar;
import com.baidu.wx.pagerlib.TabView;
import com.nd.android.pandareader.R;

/**
 * The views of one comment row (layout include_comment). The reply area is the row's reply and
 * comment button; its "more" button (report or delete) is also the book view the user pages bind.
 */
public class CommentView extends RecyclerView.ViewHolder {

    public final RoundImageView avatarView;
    public final TextView nickNameView;
    public final TextView ideaView;
    public final View favorLayout;
    public final TabView favorTabView;
    public final TextView favorCountView;
    public final View replyLayout;
    public final View replyButton;
    public final View commentButton;
    public final TextView replyCountView;
    public final TextView rankLabelView;
    public final TextView titleView;
    public final MyRatingBar ratingBar;
    public final TextView chapterNameView;
    public final TextView chapterView;
    public final TextView contentView;
    public final TextView timeView;
    public final View dividerView;
    public final View moreView;
    public final View bookView;
    public final View tagView;

    /**
     * Every field is final and set only here. findViewById returns null for an id the inflated
     * layout does not hold, so a field is null when a row layout leaves that child out.
     */
    public CommentView(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nickNameView = itemView.findViewById(R.id.tv_nick);
        ideaView = itemView.findViewById(R.id.tv_idea);
        favorLayout = itemView.findViewById(R.id.layout_favor);
        favorTabView = itemView.findViewById(R.id.tab_favor);
        favorCountView = itemView.findViewById(R.id.tv_favor_count);
        replyLayout = itemView.findViewById(R.id.layout_reply);
        // Both of these fields hold the replyLayout view itself, not a child of it. Whichever
        // listener is set last on replyLayout, replyButton or commentButton is the one that runs.
        replyButton = replyLayout;
        commentButton = replyLayout;
        replyCountView = itemView.findViewById(R.id.tv_reply_count);
        rankLabelView = itemView.findViewById(R.id.tv_rank_label);
        titleView = itemView.findViewById(R.id.tv_comment_title);
        ratingBar = itemView.findViewById(R.id.rating_bar);
        chapterNameView = itemView.findViewById(R.id.tv_chapter_name);
        // The same view as chapterNameView, so text set through either name overwrites the other.
        chapterView = chapterNameView;
        contentView = itemView.findViewById(R.id.tv_content);
        timeView = itemView.findViewById(R.id.tv_time);
        dividerView = itemView.findViewById(R.id.comment_divider);
        moreView = itemView.findViewById(R.id.iv_more);
        // The same view as moreView: binding a book tap here replaces the more-menu listener, and
        // binding the more menu replaces the book tap.
        bookView = moreView;
        tagView = itemView.findViewById(R.id.tv_tag);
    }
}
