/*
 * Binds each book comment into a list row, covering avatar, nickname, title, star rating, chapter
 * name, emoji-rendered content, like and reply counts, time and a top or recommended tag. Shared
 * click listeners recover the row's data from view tags. The avatar listener reads a user id
 * stored under tag_avatar and opens that user's home screen. The like listener flips the comment
 * bean's like state and count in place, so later getView calls redraw the new state, and then
 * sends the like request. setRatingVisible and setFragment only change the fields that getView and
 * the reply listener read when they next run.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.netprotocol.CommentListBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.home.HomeActivity;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.wx.pagerlib.TabView;
import com.baidu.wx.pagerlib.compat.device.DeviceCompat;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;

public class BookCommentAdapter extends ListDataAdapter<CommentListBean.BookCommentListBean> {
    /**
     * Like-count text colours, resolved once in the constructor. getView and likeClickListener
     * both choose between them with is_click_good, so a bound row and a clicked row look the same.
     */
    int normalTextColor;
    int likedTextColor;
    /**
     * May arrive null from the constructor; sendLikeRequest then creates one on the main looper
     * the first time a like is sent.
     */
    private NetRequest requestManager;
    private ImageLoader imageLoader;
    /**
     * When false, the star bar is hidden on every row whatever the comment's star level.
     */
    private boolean ratingVisible = true;
    private Fragment fragment;
    /**
     * Stays false if the device check throws, because the catch below only logs.
     */
    boolean emojiReady;

    public BookCommentAdapter(Context context, List<CommentListBean.BookCommentListBean> comments,
                              List<CommentListBean.BookCommentListBean> topComments,
                              ImageLoader imageLoader, NetRequest requestManager) {
        super(context, comments);
        // Listener for top comments; created but never attached to a view
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof CommentListBean.BookCommentListBean) {
                    if (null != topCommentListener) {
                        topCommentListener.onTopCommentClick((CommentListBean.BookCommentListBean) tag);
                    }
                }
            }
        };
        Utils.dipToPx(context, 5.0f);
        Resources resources = context.getResources();
        normalTextColor = resources.getColor(R.color.file_added_text);
        likedTextColor = resources.getColor(R.color.search_highlight);
        this.imageLoader = imageLoader;
        this.requestManager = requestManager;

        resources.getDimensionPixelSize(R.dimen.book_comment_avatar_size);

        try {
            emojiReady = DeviceCompat.isSupported();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below must set or reset each view field; otherwise a
        // row would keep the previous comment's avatar, nickname or tag.
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_book_comment, position);
        final RoundImageView avatar = (RoundImageView) viewHolder.findView(R.id
                .avatar);
        avatar.setIsCircular(true);

        CommentListBean.BookCommentListBean comment = items.get(position);
        if (comment.getUserinfo() != null) {
            if (!TextUtils.isEmpty(comment.getUserinfo().getPic())) {
                // Invalid drawables are ignored, so the avatar keeps whatever image it already
                // shows.
                imageLoader.loadDrawable(-1, null, comment.getUserinfo().getPic(), 0, 0, new
                        ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onImageLoaded(int requestCode, Drawable drawable, String url) {
                                if (!DrawableUtils.isInvalid(drawable)) {
                                    avatar.setImageDrawable(drawable);
                                }
                            }
                        });
            }
            avatar.setIsVipSmall(comment.getUserinfo().isVip());
            // avatarClickListener reads this user id; the else branch stores null here, which
            // makes a tap on an anonymous row do nothing.
            avatar.setTag(R.id.tag_avatar, comment.getUser_id());
            avatar.setOnClickListener(avatarClickListener);

            TextView nickview = (TextView) viewHolder.findView(R.id.nickname);
            nickview.setText(comment.getUserinfo().getNick());
        } else {
            avatar.setTag(R.id.tag_avatar, null);
            avatar.setImageDrawable(null);
            avatar.setIsVipSmall(false);
            ((TextView) viewHolder.findView(R.id.nickname)).setText("");
        }

        TextView tagView = (TextView) viewHolder.findView(R.id.top_rank);
        MyRatingBar ratingBar = viewHolder.findView(R.id.score);
        TextView contentTextView = viewHolder.findView(R.id.comment_content);
        TextView crTextView = viewHolder.findView(R.id.crname);
        View likeArea = viewHolder.findView(R.id.like_area);
        // The bean itself is the tag, so the single shared likeClickListener can find and change
        // the right comment.
        likeArea.setTag(comment);
        likeArea.setOnClickListener(likeClickListener);
        TextView likeCountTextView = viewHolder.findView(R.id.like_count);
        bindTopTag(comment, tagView);
        TabView likeIcon = (TabView) viewHolder.findView(R.id.like_icon);
        // 1 shows the icon fully selected and 0 unselected; animateLikeIcon sets the same values
        // when the like state is toggled.
        likeIcon.setSelectedPercent(comment.is_click_good() ? 1.0f : 0.0f);
        TextView timeView = viewHolder.findView(R.id.time);
        final TextView shortTitleView = (TextView) viewHolder.findView(R.id.short_title);
        bindReplyCount(viewHolder, comment);
        String title = comment.getCm_title();

        shortTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        shortTitleView.setText(title);
        int rating = comment.getCm_starlevel();
        // A level of zero or less hides the bar, for example 0 hides it and 4 shows four stars,
        // but only while ratingVisible is true.
        if (!ratingVisible || rating <= 0) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(rating);
        }
        String chapterInfo = comment.getCrname();
        // Shown only when the chapter name is non-empty and the comment's flag allows it.
        if (!TextUtils.isEmpty(chapterInfo) && comment.isShowChapterInfo()) {
            crTextView.setVisibility(View.VISIBLE);
            crTextView.setText(chapterInfo);
        } else {
            crTextView.setVisibility(View.GONE);
        }

        contentTextView.setText(EmojiHelper.buildEmojiText(contentTextView, comment
                .getCm_content()));
        int likeCount = comment.getCm_goodnum();
        // A count of zero shows empty text rather than "0"; for example 3 shows "3".
        boolean likeCountEmpty = likeCount == 0;
        likeCountTextView.setText(likeCountEmpty ? "" : likeCount + "");
        likeCountTextView.setTextColor(comment.is_click_good() ? likedTextColor : normalTextColor);
        timeView.setText(Utils.formatTime(Utils.parseTime(comment.getCm_time())));
        // The divider on the last row is made INVISIBLE, so it keeps its space; with 5 items only
        // position 4 hides it.
        viewHolder.findView(R.id.line1).setVisibility(getCount() - 1 == position ? View.INVISIBLE :
                View.VISIBLE);
        return viewHolder.getConvertView();
    }

    /**
     * The count view is always visible; cm_reply is a string parsed with 0 as the default, so "12"
     * shows "12", while "0", an empty value or an unparsable value all show blank text.
     */
    private void bindReplyCount(ViewHolder viewHolder, CommentListBean.BookCommentListBean comment) {
        // 评论
        View replyBtn = viewHolder.findView(R.id.reply_area);
        replyBtn.setTag(comment);
        replyBtn.setOnClickListener(replyClickListener);
        TextView replyCountView = (TextView) viewHolder.findView(R.id
                .comment_count);
        replyCountView.setVisibility(View.VISIBLE);
        int cmReply = Utils.parseIntOrDefault(comment.getCm_reply(), 0);
        if (cmReply > 0) {
            replyCountView.setText(String.valueOf(cmReply));
        } else {
            replyCountView.setText("");
        }
    }

    /**
     * The top rank is checked first, so a comment with both flags set to 1 shows the top label and
     * not the recommended one.
     */
    private void bindTopTag(CommentListBean.BookCommentListBean comment, TextView topRank) {
        if (comment.getCm_toprank() == 1) { // 置顶
            topRank.setText(R.string.comment_label_top);
            topRank.setVisibility(View.VISIBLE);
        } else if (comment.getCm_recommend() == 1) { // 精品
            topRank.setText(R.string.comment_label_recommended);
            topRank.setVisibility(View.VISIBLE);
        } else {
            topRank.setVisibility(View.GONE);
        }
    }

    /**
     * The URL is built from the book and comment ids alone, so like and unlike send the same
     * request; errors are ignored, and the local toggle already made by the caller stays as it is.
     */
    private void sendLikeRequest(final String bookId, String commentId) {
        if (requestManager == null) {
            requestManager = new NetRequest(Looper.getMainLooper());
        }
        final String url = UrlBuilder.buildCommentLikeUrl(bookId, commentId);
        requestManager.pull(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class, null, null, new
                PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int requestCode, final ApiResponse result, NetRequest.ResponseInfo responseInfo) {
                        // Only a non-null result with result code 0 records the like locally for
                        // the book.
                        if (result != null && result.getResultCode() == 0) {
                            Utils.recordBookLike(context, bookId);
                        }
                    }

                    @Override
                    public void onError(int requestCode, int retCode, NetRequest.ResponseInfo responseInfo) {
                    }
                }, true);
    }

    /**
     * Read only by the listener built in the constructor; when it is null, those clicks do
     * nothing.
     */
    TopCommentListener topCommentListener;

    public interface TopCommentListener {
        void onTopCommentClick(CommentListBean.BookCommentListBean comment);
    }

    /**
     * The guards run in order: a missing user id, a second tap within 200 ms, or no network each
     * end the click, and no network also shows a toast.
     */
    public View.OnClickListener avatarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getTag(R.id.tag_avatar) == null) {
                return;
            }
            if (!Utils.isClickAllowed(200)) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtil.show(R.string.comment_no_network);
                return;
            }
            HomeActivity.launchWithUid(v.getContext(), (String) v
                    .getTag(R.id.tag_avatar));
        }
    };

    /**
     * The like is applied optimistically before the request is sent; for example unliked with 4
     * likes becomes liked with 5, and a second tap goes back to 4. Any exception is logged instead
     * of being allowed to crash the click.
     */
    public View.OnClickListener likeClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            try {
                // Throttling is keyed on this view's hash code, so rapid taps on one row are
                // dropped while other rows stay clickable.
                if (!Utils.isViewClickAllowed(v.hashCode(), 500)) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(R.string.comment_no_network);
                    return;
                }
                if (!AccountManager.isLoggedIn()) {
                    LoginActivity.start(context);
                    return;
                }
                if (!(v.getTag() instanceof CommentListBean.BookCommentListBean)) {
                    return;
                }
                CommentListBean.BookCommentListBean comment = (CommentListBean.BookCommentListBean) v.getTag();
                final boolean cancelAction = comment.is_click_good();
                comment.setIs_click_good(!cancelAction);
                int likeCount = comment.getCm_goodnum() + (cancelAction ? -1 : 1);
                comment.setCm_goodnum(likeCount);
                // The count, animation and icon views are looked up under the tapped view, so the
                // like_area layout must contain them.
                TextView likeCountView = (TextView) v.findViewById(R.id.like_count);
                boolean likeCountEmpty = likeCount == 0;
                likeCountView.setText(likeCountEmpty ? "" : likeCount + "");
                likeCountView.setTextColor(comment.is_click_good() ?
                        likedTextColor : normalTextColor);
                sendLikeRequest(comment.getBook_id(), comment.getCm_id());
                animateLikeIcon(v.getContext(), !cancelAction, v
                        .findViewById(R.id.like_animation_icon), (TabView) v
                        .findViewById(R.id.like_icon));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    /**
     * Unliking only deselects the icon. Liking also shows a separate overlay view, plays the like
     * animation on it and hides it again (INVISIBLE) when the animation ends.
     */
    public void animateLikeIcon(Context context, final boolean like, final View likeIcon, TabView
            likeView) {
        likeView.setSelectedPercent(like ? 1 : 0);
        if (like) {
            Animation animation = AnimationUtils
                    .loadAnimation(context, R.anim.book_comment_like);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    likeIcon.setVisibility(View.INVISIBLE);
                }
            });
            likeIcon.setVisibility(View.VISIBLE);
            likeIcon.startAnimation(animation);
        }
    }

    /**
     * Unlike the like listener, this one checks login but not the network. It needs an Activity
     * context to start the comment list for a result with request code 201, and it passes the
     * fragment, which is null until setFragment is called.
     */
    public View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (!Utils.isViewClickAllowed(v.hashCode(), 500)) {
                    return;
                }

                if (!AccountManager.isLoggedIn()) {
                    LoginActivity.start(context);
                    return;
                }

                if (!(context instanceof Activity) || !(v.getTag() instanceof CommentListBean.BookCommentListBean)) {
                    return;
                }

                CommentListBean.BookCommentListBean comment = (CommentListBean.BookCommentListBean) v.getTag();
                CommentListActivity.startForResult((Activity) context, fragment,
                        comment.getBook_id(), comment.getCm_id(), true, 201);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    public void setRatingVisible(boolean ratingVisible) {
        this.ratingVisible = ratingVisible;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
