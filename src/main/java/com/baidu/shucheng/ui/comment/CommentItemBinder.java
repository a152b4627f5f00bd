/*
 * Binds comment and reply data to list item views and wires their clicks: avatar to the user's
 * page, book info to book detail, favor toggling, reply and detail screens, and the "more" popup
 * for report or delete. Colors for the favor count are read once from resources into static fields
 * and reused by every bind and click. A favor click changes the bound bean and the views at once,
 * then sends a request through removeMyComment. Report and delete requests run on the main looper
 * and report back through CommentActionCallback, using index 2 for report and 1 for delete.
 */
package com.baidu.shucheng.ui.comment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.CommentBean;
import com.baidu.netprotocol.CommentListBean;
import com.baidu.netprotocol.CommentReplyListBean;
import com.baidu.netprotocol.MyCommentDetailBean;
import com.baidu.pandareader.engine.text.ChapterNameUtils;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng.ui.home.HomeActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.wx.pagerlib.TabView;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the cached colors are shared by all lists that bind through this
 * class.
 */
public class CommentItemBinder {
    /**
     * Color for a favored count, loaded together with normalColor the first time placeholderText
     * is still empty.
     */
    private static int highlightColor;
    private static int normalColor;
    /**
     * Also serves as the flag for the one-time load: while it is empty, binding loads it along
     * with both colors.
     */
    private static String placeholderText;

    /**
     * The int passed here identifies the action: 1 for deleteComment and 2 for reportComment.
     */
    public interface CommentActionCallback {
        void onFailure(int index);
        void onSuccess(int index);
    }

    /**
     * Binds with no extra favor listener, so favor clicks are logged under the list referer.
     */
    public static void bindBookComment(CommentView commentView, CommentListBean.BookCommentListBean bookCommentListBean, boolean showStars, boolean isComic, boolean hideDivider, CommentActionCallback commentActionCallback) {
        bindBookCommentWithListener(commentView, bookCommentListBean, showStars, isComic, hideDivider, null, commentActionCallback);
    }

    /**
     * Passes no activity, no source and false for chapter jumping, so the idea text never gets a
     * click listener here.
     */
    public static void bindBookCommentWithListener(final CommentView commentView, final CommentListBean.BookCommentListBean bookCommentListBean, boolean showStars, boolean isComic, boolean hideDivider, View.OnClickListener onClickListener, CommentActionCallback commentActionCallback) {
        bindBookCommentItem(null, commentView, bookCommentListBean, showStars, isComic, hideDivider, onClickListener, commentActionCallback, null, false);
    }

    /**
     * Fills every part of a book comment row and replaces its click listeners. Beans are stored as
     * view tags, so a recycled row acts on the comment it currently shows. Clicks on the row and
     * on reply cast the view's context to Activity, so the row must sit in an activity context.
     */
    public static void bindBookCommentItem(Activity activity, final CommentView commentView, final CommentListBean.BookCommentListBean bookCommentListBean, boolean showStars, final boolean isComic, boolean hideDivider, View.OnClickListener onClickListener, final CommentActionCallback commentActionCallback, String source, boolean jumpToChapterRead) {
        // Avatar, VIP mark and nickname are set only when user info exists; without it, the row
        // keeps whatever a recycled view held.
        if (bookCommentListBean.getUserinfo() != null) {
            if (!TextUtils.isEmpty(bookCommentListBean.getUserinfo().getPic())) {
                loadCover(bookCommentListBean.getUserinfo().getPic(), commentView.avatarView, 0);
            }
            commentView.avatarView.setIsVipSmall(bookCommentListBean.getUserinfo().isVip());
            commentView.avatarView.setTag(R.id.tag_key_user_id, bookCommentListBean.getUser_id());
            // Reads the user id from the tag instead of the bean, so the listener follows what was
            // last bound to the view.
            commentView.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag(R.id.tag_key_user_id) == null) {
                        return;
                    }
                    // Drops taps that come within 200 ms of an earlier one, so a double tap cannot
                    // open the page twice.
                    if (!Utils.canClick(200)) {
                        return;
                    }
                    if (!NetworkUtils.isAvailable()) {
                        ToastUtil.show(R.string.comment_no_network);
                    } else {
                        HomeActivity.launchWithUid(v.getContext(), (String) v.getTag(R.id.tag_key_user_id));
                    }
                }
            });
            commentView.nickNameView.setText(bookCommentListBean.getUserinfo().getNick());
        }
        // One-time load from the application context, so binding never depends on the row's own
        // context for these resources.
        if (TextUtils.isEmpty(placeholderText)) {
            placeholderText = ApplicationInit.baseContext.getString(R.string.comment_placeholder);
            normalColor = ApplicationInit.baseContext.getResources().getColor(R.color.file_added_text);
            highlightColor = ApplicationInit.baseContext.getResources().getColor(R.color.search_highlight);
        }
        if (commentView.ideaView != null) {
            if (TextUtils.isEmpty(bookCommentListBean.getCm_idea())) {
                commentView.ideaView.setVisibility(View.GONE);
            } else {
                commentView.ideaView.setVisibility(View.VISIBLE);
                commentView.ideaView.setText(bookCommentListBean.getCm_idea());
                // The idea text opens the reader only when the caller asks for chapter jumping,
                // and it needs the activity and source given here.
                if (jumpToChapterRead) {
                    commentView.ideaView.setOnClickListener(new BookCoverClickListener(activity, bookCommentListBean, source, commentView));
                }
            }
        }
        // Only CommentItemView rows have the book info block; for other CommentView types this
        // section is skipped.
        if (commentView instanceof CommentItemView) {
            CommentBean.UserCommentListBean.BookInfoBean bookInfo = bookCommentListBean.getBookInfo();
            if (bookInfo != null) {
                CommentItemView commentItemView = (CommentItemView) commentView;
                // The divider between the idea and the book block appears only when idea text
                // exists.
                commentItemView.ideaDivider.setVisibility(TextUtils.isEmpty(bookCommentListBean.getCm_idea()) ? View.GONE : View.VISIBLE);
                // The book info is stored under the same tag key the avatar uses for the user id,
                // and the click reads it back from there.
                commentItemView.bookInfoLayout.setTag(R.id.tag_key_user_id, bookInfo);
                commentItemView.bookInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag(R.id.tag_key_user_id) == null) {
                            return;
                        }
                        if (!Utils.canClick(200)) {
                            return;
                        }
                        CommentBean.UserCommentListBean.BookInfoBean bookInfo = (CommentBean.UserCommentListBean.BookInfoBean) v.getTag(R.id.tag_key_user_id);
                        if (bookInfo == null) {
                            return;
                        }
                        BaseBookDetailActivity.openBookDetail(v.getContext(), bookInfo.getBookid(), null, bookInfo.getBookType());
                    }
                });
                commentItemView.bookInfoLayout.setVisibility(View.VISIBLE);
                loadCover(bookInfo.getFrontcover(), commentItemView.bookCoverView, R.drawable.download_default_cover);
                commentItemView.bookNameView.setText(bookInfo.getBookname());
                commentItemView.authorView.setText(bookInfo.getAuthorname());
            } else {
                CommentItemView commentItemView = (CommentItemView) commentView;
                commentItemView.bookInfoLayout.setVisibility(View.GONE);
                commentItemView.ideaDivider.setVisibility(View.GONE);
            }
        }
        final String bookId = bookCommentListBean.getBook_id();
        // The tag carries the whole bean, so the favor click can flip its liked flag and count in
        // place.
        commentView.favorLayout.setTag(bookCommentListBean);
        // Hides the pop icon that a recycled row may still show from an earlier favor animation.
        commentView.favorLayout.findViewById(R.id.iv_favor_anim).setVisibility(View.INVISIBLE);
        commentView.favorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Throttles per view through its hash code: a second tap on the same button
                    // within 500 ms is ignored.
                    if (!Utils.canClickView(v.hashCode(), 500)) {
                        return;
                    }
                    if (!NetworkUtils.isAvailable()) {
                        ToastUtil.show(R.string.comment_no_network);
                    } else if (!AccountManager.isLoggedIn()) {
                        LoginActivity.start(v.getContext());
                    } else if (v.getTag() instanceof CommentListBean.BookCommentListBean) {
                        CommentListBean.BookCommentListBean tag = (CommentListBean.BookCommentListBean) v.getTag();
                        // Updates the bean and the views at once, before any server reply. For
                        // example, a liked comment with 5 favors becomes unliked with 4, and an
                        // unliked one with 5 becomes liked with 6.
                        boolean isClickGood = tag.is_click_good();
                        tag.setIs_click_good(!isClickGood);
                        int cm_goodnum = tag.getCm_goodnum();
                        int delta = isClickGood ? -1 : 1;
                        int goodCount = cm_goodnum + delta;
                        tag.setCm_goodnum(goodCount);
                        TextView textView = (TextView) v.findViewById(R.id.tv_favor_count);
                        StringBuilder sb = new StringBuilder();
                        // A count of zero is shown as blank rather than "0".
                        sb.append(goodCount != 0 ? Integer.valueOf(goodCount) : "");
                        sb.append("");
                        textView.setText(sb.toString());
                        textView.setTextColor(tag.is_click_good() ? CommentItemBinder.highlightColor : CommentItemBinder.normalColor);
                        // Sends the request after the local change, without undoing it if the
                        // request fails; on a reply it marks comments of this book as changed and
                        // sets the activity result.
                        CommentItemBinder.removeMyComment(v.getContext(), tag.getBook_id(), tag.getCm_id());
                        // Passes the new state, so the tab animates toward selected when favoring
                        // and toward unselected when unfavoring.
                        CommentItemBinder.animateFavorButton(v.getContext(), !isClickGood, v.findViewById(R.id.iv_favor_anim), (TabView) v.findViewById(R.id.tab_favor));
                        Map<String, Object> map = new HashMap<>();
                        map.put("book_id", bookId);
                        map.put("comment_id", tag.getCm_id());
                        // A supplied extra listener marks the detail screen: it is called and the
                        // event is logged under "bookReviewDetail"; otherwise the event is logged
                        // under "bookReviewList".
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                            StatHelper.onEvent(v.getContext(), "favor", "bookReviewDetail", "button", map);
                        } else {
                            StatHelper.onEvent(v.getContext(), "favor", "bookReviewList", "button", map);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
        commentView.replyLayout.setTag(bookCommentListBean.getCm_id());
        commentView.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login, and the reply screen is not
                // opened.
                if (!AccountManager.isLoggedIn()) {
                    LoginActivity.start(v.getContext());
                    return;
                }
                // Opens the comment screen with true, unlike the row click below, which omits that
                // argument.
                CommentListActivity.startForResult((Activity) v.getContext(), null, bookId, (String) v.getTag(), true, -1);
                Map<String, Object> map = new HashMap<>();
                map.put("book_id", bookId);
                map.put("comment_id", (String) v.getTag());
                StatHelper.onEvent(v.getContext(), "reply", "bookReviewList", "button", map);
            }
        });
        commentView.itemView.setTag(bookCommentListBean.getCm_id());
        commentView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comic rows also log the comment's position before opening the detail.
                if (isComic) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("book_id", bookId);
                    map.put("pos", bookCommentListBean.getPosition());
                    StatHelper.onEvent(v.getContext(), "comment", "comicLastPage", "button", map);
                }
                CommentListActivity.startForResult((Activity) v.getContext(), null, bookId, (String) v.getTag(), -1);
            }
        });
        setTopRankLabel(bookCommentListBean, commentView.rankLabelView);
        // Cancels an animator still running from an earlier bind before setting the tab, so it
        // cannot overwrite the new state.
        cancelFavorAnimation(commentView.favorTabView);
        commentView.favorTabView.setSelectedPercent(bookCommentListBean.is_click_good() ? 1.0f : 0.0f);
        String cm_title = bookCommentListBean.getCm_title();
        int i = 0;
        commentView.titleView.setVisibility(!TextUtils.isEmpty(cm_title) ? View.VISIBLE : View.GONE);
        commentView.titleView.setText(cm_title);
        // An empty or zero reply count is shown blank; a value that is not numeric makes
        // Integer.valueOf throw.
        if (TextUtils.isEmpty(bookCommentListBean.getCm_reply()) || Integer.valueOf(bookCommentListBean.getCm_reply()).intValue() == 0) {
            commentView.replyCountView.setText("");
        } else {
            commentView.replyCountView.setText(bookCommentListBean.getCm_reply());
        }
        int cm_starlevel = bookCommentListBean.getCm_starlevel();
        // Stars show only when the caller allows them and the level is positive.
        if (!showStars || cm_starlevel <= 0) {
            commentView.ratingBar.setVisibility(View.GONE);
        } else {
            commentView.ratingBar.setVisibility(View.VISIBLE);
            commentView.ratingBar.setRating(cm_starlevel);
        }
        String crname = bookCommentListBean.getCrname();
        // The chapter name needs both a name and the bean's show-chapter flag.
        if (TextUtils.isEmpty(crname) || !bookCommentListBean.isShowChapterInfo()) {
            commentView.chapterNameView.setVisibility(View.GONE);
        } else {
            commentView.chapterNameView.setVisibility(View.VISIBLE);
            commentView.chapterNameView.setText(ChapterNameUtils.formatChapterName(crname));
        }
        // Comment text in lists is cut to three lines, while bindReplyItem shows replies in full.
        commentView.contentView.setMaxLines(3);
        commentView.contentView.setText(EmojiHelper.buildEmojiText(commentView.contentView, bookCommentListBean.getCm_content()));
        int cm_goodnum = bookCommentListBean.getCm_goodnum();
        TextView textView = commentView.favorCountView;
        StringBuilder sb = new StringBuilder();
        sb.append(cm_goodnum == 0 ? "" : Integer.valueOf(cm_goodnum));
        sb.append("");
        textView.setText(sb.toString());
        commentView.favorCountView.setTextColor(bookCommentListBean.is_click_good() ? highlightColor : normalColor);
        commentView.timeView.setText(Utils.formatTime(Utils.parseTime(bookCommentListBean.getCm_time())));
        View view = commentView.dividerView;
        // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden divider still keeps
        // its space.
        if (hideDivider) {
            i = 4;
        }
        view.setVisibility(i);
    }

    /**
     * Moves the favor tab between unselected (0) and selected (1). The pop icon animates only when
     * favoring and hides itself when the animation ends.
     */
    private static void animateFavorButton(Context context, boolean isFavored, final View favorAnim, final TabView tab) {
        ValueAnimator anim = ValueAnimator.ofFloat(isFavored ? 0.0f : 1.0f, isFavored ? 1.0f : 0.0f);
        // With zero duration the value jumps straight to its end, so the tab changes on the next
        // frame.
        anim.setDuration(0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (value != null) {
                    tab.setSelectedPercent(value.floatValue());
                }
            }
        });
        // Keeps the animator on the tab so cancelFavorAnimation can stop it when the row is
        // rebound.
        tab.setTag(anim);
        anim.start();
        if (isFavored) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.comment_favor_pop);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    favorAnim.setVisibility(View.INVISIBLE);
                }
            });
            favorAnim.setVisibility(View.VISIBLE);
            favorAnim.startAnimation(animation);
        }
    }

    /**
     * Does nothing unless the tab's tag is a ValueAnimator, so a null tab or another tag is
     * ignored.
     */
    private static void cancelFavorAnimation(TabView tab) {
        if (tab != null && tab.getTag() != null && (tab.getTag() instanceof ValueAnimator)) {
            ((ValueAnimator) tab.getTag()).cancel();
        }
    }

    /**
     * An empty URL loads nothing and leaves the image as it was; defaultResId is passed to the
     * loader.
     */
    private static void loadCover(String url, final ImageView imageView, int defaultResId) {
        if (!TextUtils.isEmpty(url)) {
            new ImageLoader().loadImage(-1, null, url, defaultResId, 0, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(int code, Drawable drawable, String loadedUrl) {
                    // An invalid drawable is not set, so the image view keeps its current content.
                    if (!DrawableUtils.isInvalid(drawable)) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    // The label text and color depend on the report status of the comment: 0, 1 or 2.
    static TextView createStatusLabel(View popupContainer, boolean isTop, int reportStatus) {
        // Top popups and side popups use different text views in the same layout.
        TextView tab;
        if (isTop) {
            tab = (TextView) popupContainer.findViewById(R.id.tv_popup_action_top);
        } else {
            tab = (TextView) popupContainer.findViewById(R.id.tv_popup_action);
        }
        // A status other than 0, 1 or 2 leaves the label blank and white, yet still visible.
        String status = "";
        int textColor = R.color.white;
        if (reportStatus == 2) {
            status = popupContainer.getContext().getString(R.string.comment_action_delete);
        } else if (reportStatus == 1) {
            status = popupContainer.getContext().getString(R.string.comment_action_reported);
            textColor = R.color.file_added_text;
        } else if (reportStatus == 0) {
            status = popupContainer.getContext().getString(R.string.comment_action_report);
        }
        tab.setText(status);
        tab.setTextColor(popupContainer.getResources().getColor(textColor));
        tab.setVisibility(View.VISIBLE);
        return tab;
    }

    /**
     * Builds a focusable popup that closes on an outside touch. A top popup drops below the
     * anchor; any other popup sits left of the anchor and is centered on it vertically.
     */
    static PopupWindow showPopupWindow(View anchorView, View popupContentView, boolean isTop) {
        PopupWindow popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set so that touches outside the popup and the back key can
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Measuring with unspecified specs gives the content's natural size before the popup is
        // shown, so it can be placed.
        popupContentView.measure(0, 0);
        int measuredWidth = popupContentView.getMeasuredWidth();
        int measuredHeight = popupContentView.getMeasuredHeight();
        if (isTop) {
            popupWindow.showAsDropDown(anchorView);
        } else {
            // For example, an anchor at screen x 600, y 300 with height 40, and a popup 200 wide
            // and 80 high, puts the popup at x 400, y 280.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - measuredWidth, location[1] - ((measuredHeight - anchorView.getHeight()) / 2));
        }
        return popupWindow;
    }

    /**
     * Shows the given view and makes it open the more popup for this reply.
     */
    public static void bindReplyClick(View holder, CommentReplyListBean.CommentReplyList commentReplyList, boolean isTop, String referer, CommentActionCallback commentActionCallback) {
        holder.setVisibility(View.VISIBLE);
        holder.setOnClickListener(new ReplyMoreClickListener(commentReplyList, isTop, holder, referer, commentActionCallback));
    }

    /**
     * Asks for confirmation; only the confirm button sends the delete request and logs the event,
     * and cancel simply closes the dialog.
     */
    static void showDeleteDialog(final Context activity, final String bookId, final String commentId, final int type, final String source, final CommentActionCallback commentActionCallback) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setMessage(activity.getString(R.string.comment_delete_confirm));
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(activity, bookId, commentId, type, commentActionCallback);
                trackCommentAction(activity, " delete", source, bookId, commentId);
            }
        });
        builder.setNegativeButton(R.string.download_cancel, null);
        builder.create().show();
    }

    private static void trackCommentAction(Context context, String act, String referer, String bookId, String commentId) {
        Map<String, Object> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("comment_id", commentId);
        StatHelper.onEvent(context, act, referer, "button", map);
    }

    /**
     * Binds a row of the user's own comments in the same way as book comment rows, but with no
     * avatar, book block or rank label. Its date labels use the shared list, which carries the
     * year shown for the previous row.
     */
    public static void bindMyCommentItem(MyCommentDetailActivity.CommentViewHolder holder, MyCommentDetailBean.UserCommentListBean userCommentListBean, boolean showStars, List<String> list) {
        // Same one-time load of the shared colors as in bindBookCommentItem.
        if (TextUtils.isEmpty(placeholderText)) {
            placeholderText = ApplicationInit.baseContext.getString(R.string.comment_placeholder);
            normalColor = ApplicationInit.baseContext.getResources().getColor(R.color.file_added_text);
            highlightColor = ApplicationInit.baseContext.getResources().getColor(R.color.search_highlight);
        }
        if (holder.ideaView != null) {
            if (TextUtils.isEmpty(userCommentListBean.getCm_idea())) {
                holder.ideaView.setVisibility(View.GONE);
            } else {
                holder.ideaView.setVisibility(View.VISIBLE);
                holder.ideaView.setText(userCommentListBean.getCm_idea());
            }
        }
        final String bookId = userCommentListBean.getBook_id();
        holder.favorLayout.setTag(userCommentListBean);
        // Same in-place favor toggle as the book comment row, working on MyCommentDetailBean
        // instead.
        holder.favorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!Utils.canClickView(v.hashCode(), 500)) {
                        return;
                    }
                    if (!NetworkUtils.isAvailable()) {
                        ToastUtil.show(R.string.comment_no_network);
                    } else if (!AccountManager.isLoggedIn()) {
                        LoginActivity.start(v.getContext());
                    } else if (v.getTag() instanceof MyCommentDetailBean.UserCommentListBean) {
                        MyCommentDetailBean.UserCommentListBean tag = (MyCommentDetailBean.UserCommentListBean) v.getTag();
                        boolean isClickGood = tag.is_click_good();
                        tag.setIs_click_good(!isClickGood);
                        int cm_goodnum = tag.getCm_goodnum();
                        int delta = isClickGood ? -1 : 1;
                        int goodCount = cm_goodnum + delta;
                        tag.setCm_goodnum(goodCount);
                        TextView textView = (TextView) v.findViewById(R.id.tv_favor_count);
                        StringBuilder sb = new StringBuilder();
                        sb.append(goodCount != 0 ? Integer.valueOf(goodCount) : "");
                        sb.append("");
                        textView.setText(sb.toString());
                        textView.setTextColor(tag.is_click_good() ? CommentItemBinder.highlightColor : CommentItemBinder.normalColor);
                        CommentItemBinder.removeMyComment(v.getContext(), tag.getBook_id(), tag.getCm_id());
                        CommentItemBinder.animateFavorButton(v.getContext(), !isClickGood, v.findViewById(R.id.iv_favor_anim), (TabView) v.findViewById(R.id.tab_favor));
                        Map<String, Object> map = new HashMap<>();
                        map.put("book_id", bookId);
                        map.put("comment_id", tag.getCm_id());
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
        holder.replyLayout.setTag(userCommentListBean.getCm_id());
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn()) {
                    LoginActivity.start(v.getContext());
                    return;
                }
                CommentListActivity.startForResult((Activity) v.getContext(), null, bookId, (String) v.getTag(), true, -1);
                Map<String, Object> map = new HashMap<>();
                map.put("book_id", bookId);
                map.put("comment_id", (String) v.getTag());
                StatHelper.onEvent(v.getContext(), "reply", "bookReviewList", "button", map);
            }
        });
        holder.contentLayout.setTag(userCommentListBean.getCm_id());
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content area ignores taps within one second of an earlier one before opening
                // the detail.
                if (Utils.canClick(1000)) {
                    CommentListActivity.startForResult((Activity) v.getContext(), null, bookId, (String) v.getTag(), -1);
                }
            }
        });
        cancelFavorAnimation(holder.favorTabView);
        holder.favorTabView.setSelectedPercent(userCommentListBean.is_click_good() ? 1.0f : 0.0f);
        String cm_title = userCommentListBean.getCm_title();
        holder.titleView.setVisibility(!TextUtils.isEmpty(cm_title) ? View.VISIBLE : View.GONE);
        holder.titleView.setText(cm_title);
        if (TextUtils.isEmpty(userCommentListBean.getCm_reply()) || Integer.valueOf(userCommentListBean.getCm_reply()).intValue() == 0) {
            holder.replyCountView.setText("");
        } else {
            holder.replyCountView.setText(userCommentListBean.getCm_reply());
        }
        int cm_starlevel = userCommentListBean.getCm_starlevel();
        if (!showStars || cm_starlevel <= 0) {
            holder.ratingBar.setVisibility(View.GONE);
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(cm_starlevel);
        }
        String crname = userCommentListBean.getCrname();
        if (TextUtils.isEmpty(crname) || !userCommentListBean.isShowChapterInfo()) {
            holder.chapterNameView.setVisibility(View.GONE);
        } else {
            holder.chapterNameView.setVisibility(View.VISIBLE);
            holder.chapterNameView.setText(ChapterNameUtils.formatChapterName(crname));
        }
        holder.contentView.setMaxLines(3);
        holder.contentView.setText(EmojiHelper.buildEmojiText(holder.contentView, userCommentListBean.getCm_content()));
        int cm_goodnum = userCommentListBean.getCm_goodnum();
        TextView textView = holder.favorCountView;
        StringBuilder sb = new StringBuilder();
        sb.append(cm_goodnum == 0 ? "" : Integer.valueOf(cm_goodnum));
        sb.append("");
        textView.setText(sb.toString());
        holder.favorCountView.setTextColor(userCommentListBean.is_click_good() ? highlightColor : normalColor);
        // Needs a non-empty list whenever the bean has no stored front_time.
        bindDateLabels(holder, userCommentListBean, list);
    }

    // Shows month and day of the comment; the year is only shown when it differs from the previous item's year kept in list[0].
    private static void bindDateLabels(MyCommentDetailActivity.CommentViewHolder holder, MyCommentDetailBean.UserCommentListBean userCommentListBean, List<String> list) {
        if (userCommentListBean == null) {
            return;
        }
        // cm_time must start with a year-month-day part followed by a space; without a space,
        // substring throws.
        String cm_time = userCommentListBean.getCm_time();
        if (!TextUtils.isEmpty(cm_time)) {
            String datePart = cm_time.substring(0, cm_time.indexOf(" "));
            String[] dateParts = datePart.split("-");
            // A date that does not split into exactly three parts leaves all three labels as they
            // were.
            if (dateParts.length != 3) {
                return;
            }
            holder.monthView.setText(dateParts[1] + "");
            holder.dayView.setText(dateParts[2]);
            // A bean with a stored front_time compares against that value; otherwise it compares
            // against list[0].
            if (TextUtils.isEmpty(userCommentListBean.getFront_time())) {
                datePart = list.get(0);
            } else {
                datePart = userCommentListBean.getFront_time();
            }
            userCommentListBean.setFront_time(datePart);
            // When the year differs, the year label is shown, and both list[0] and the bean's
            // front_time take this year, so the next row compares against it.
            if (!TextUtils.equals(datePart, dateParts[0])) {
                holder.yearView.setVisibility(View.VISIBLE);
                holder.yearView.setText(dateParts[0] + "");
                list.set(0, dateParts[0]);
                userCommentListBean.setFront_time(dateParts[0]);
            } else {
                holder.yearView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The top-rank mark wins over the recommended mark; with neither set to 1, the label is
     * hidden.
     */
    private static void setTopRankLabel(CommentListBean.BookCommentListBean bookCommentListBean, TextView textView) {
        if (bookCommentListBean.getCm_toprank() == 1) {
            textView.setText(R.string.comment_label_top);
            textView.setVisibility(View.VISIBLE);
        } else if (bookCommentListBean.getCm_recommend() == 1) {
            textView.setText(R.string.comment_label_recommended);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given view and makes it open the more popup for this book comment.
     */
    public static void bindBookClick(View holder, CommentListBean.BookCommentListBean bookCommentListBean, boolean isTop, String referer, CommentActionCallback commentActionCallback) {
        holder.setVisibility(View.VISIBLE);
        holder.setOnClickListener(new BookCommentMoreClickListener(bookCommentListBean, isTop, holder, referer, commentActionCallback));
    }

    /**
     * A user who is not logged in is sent to login and no callback fires. Otherwise the report
     * request runs and its outcome reaches the callback with index 2.
     */
    public static void reportComment(Context context, String book_id, String comment_id, String reason, String text, int type, final CommentActionCallback commentActionCallback) {
        if (!AccountManager.isLoggedIn()) {
            LoginActivity.start(context);
        } else {
            new NetRequest(Looper.getMainLooper()).request(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildReportCommentUrl(book_id, comment_id, reason, text, type), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                @Override
                public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                    // A null callback means the reply is simply dropped.
                    if (commentActionCallback == null) {
                        return;
                    }
                    // Code 0 counts as success; any other code is a failure.
                    if (apiResponse.getCode() == 0) {
                        commentActionCallback.onSuccess(2);
                    } else {
                        commentActionCallback.onFailure(2);
                    }
                }

                @Override
                public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                    if (commentActionCallback != null) {
                        commentActionCallback.onFailure(2);
                    }
                }
            }, true);
        }
    }

    /**
     * Sends a request to the URL built from the book and comment ids. On any parsed reply, it
     * marks this book's comments as changed and sets RESULT_OK on the context, which must
     * therefore be an Activity. Errors are ignored.
     */
    public static void removeMyComment(final Context context, final String bookId, String commentId) {
        new NetRequest(Looper.getMainLooper()).request(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildCommentUrl(bookId, commentId), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                Utils.notifyCommentChanged(context, bookId);
                ((Activity) context).setResult(Activity.RESULT_OK);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
            }
        }, true);
    }

    /**
     * Sends the delete request; success means code 0 and leads to onSuccess(1) and a change notice
     * for the book, while failure and errors lead to onFailure(1).
     */
    private static void deleteComment(final Context context, final String book_id, final String comment_id, int type, final CommentActionCallback commentActionCallback) {
        new NetRequest(Looper.getMainLooper()).request(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildDeleteCommentUrl(book_id, comment_id, type), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse apiResponse, NetRequest.ResponseInfo responseInfo) {
                if (commentActionCallback == null) {
                    return;
                }
                if (apiResponse.getCode() == 0) {
                    commentActionCallback.onSuccess(1);
                    // The change notice is sent only when a callback exists, since a null callback
                    // returns before this point.
                    Utils.notifyCommentChanged(context, book_id);
                    return;
                }
                commentActionCallback.onFailure(1);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo responseInfo) {
                if (commentActionCallback != null) {
                    commentActionCallback.onFailure(1);
                }
            }
        }, true);
    }

    /**
     * Binds a reply row and does nothing when the reply has no user info. It hides the parts a
     * comment row has but a reply does not, so a view recycled from a comment row shows none of
     * them.
     */
    public static void bindReplyItem(CommentView commentView, CommentReplyListBean.CommentReplyList commentReplyList, CommentActionCallback commentActionCallback) {
        if (commentReplyList.getUserinfo() != null) {
            if (!TextUtils.isEmpty(commentReplyList.getUserinfo().getPic())) {
                loadCover(commentReplyList.getUserinfo().getPic(), commentView.avatarView, 0);
            }
            commentView.avatarView.setIsVipSmall(commentReplyList.getUserinfo().isVip());
            commentView.avatarView.setTag(R.id.tag_key_user_id, commentReplyList.getUser_id());
            commentView.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag(R.id.tag_key_user_id) == null) {
                        return;
                    }
                    if (!Utils.canClick(200)) {
                        return;
                    }
                    if (!NetworkUtils.isAvailable()) {
                        ToastUtil.show(R.string.comment_no_network);
                    } else {
                        HomeActivity.launchWithUid(v.getContext(), (String) v.getTag(R.id.tag_key_user_id));
                    }
                }
            });
            commentView.nickNameView.setText(commentReplyList.getUserinfo().getNick());
            // Reply popups always use the side placement and the detail-screen referer.
            bindReplyClick(commentView.moreView, commentReplyList, false, "bookReviewDetail", commentActionCallback);
            commentView.favorLayout.setVisibility(View.GONE);
            commentView.replyLayout.setVisibility(View.GONE);
            commentView.chapterNameView.setVisibility(View.GONE);
            commentView.ratingBar.setVisibility(View.GONE);
            commentView.rankLabelView.setVisibility(View.GONE);
            // Replies are shown in full, undoing the three-line cap a recycled comment row may
            // carry.
            commentView.contentView.setMaxLines(Integer.MAX_VALUE);
            commentView.contentView.setText(EmojiHelper.buildEmojiText(commentView.contentView, commentReplyList.getContent()));
            commentView.timeView.setText(Utils.formatTime(Utils.parseTime(commentReplyList.getCm_time())));
            commentView.timeView.setHeight(Utils.dipToPx(40.0f));
        }
    }

}
