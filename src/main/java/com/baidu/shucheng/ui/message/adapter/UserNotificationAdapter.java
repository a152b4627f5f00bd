/*
 * Binds comment-notification rows. getItemView fills an item_user_notification layout from one
 * UserNotification and picks which of the action, content, quote and comment text views and the
 * like icon are shown, based on the notification's target type and action; most text is run
 * through EmojiHelper. The formatted time is cached on the item after the first bind. The avatar
 * loads through an ImageLoader with one callback stored on each view, and the tag_image_url tag
 * holds the latest requested URL so stale results are ignored. Whether a load-more row shows is
 * delegated to showLoadMore and getLoadMoreView.
 */
package com.baidu.shucheng.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.netprotocol.UserNotification;
import com.baidu.shucheng.ui.comment.emoji.EmojiHelper;
import com.baidu.shucheng.ui.common.LoadMoreAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import java.util.List;

/**
 * 个人评论通知列表适配器
 */
public class UserNotificationAdapter extends LoadMoreAdapter<UserNotification> {

    private ImageLoader imageLoader;
    private String likeLabel;
    private String replyActionText;


    public UserNotificationAdapter(Context context, ImageLoader imageLoader,
                                   List<UserNotification> list) {
        super(context, list);
        // A missing loader is replaced by one bound to the main looper, so loadAvatar never calls
        // load on null; the field is assigned nowhere else.
        this.imageLoader = imageLoader == null ? new ImageLoader(Looper.getMainLooper()) : imageLoader;
        likeLabel = context.getString(R.string.notification_like_label);
        // Read once; it becomes the action text for reply actions.
        replyActionText = context.getString(R.string.notification_reply_label);
    }

    @Override
    public UserNotification getItem(int position) {
        return super.getItem(position);
    }

    /**
     * 获取列表项的类型数量
     *
     * @return 列表项的类型数量
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * 获取列表项的类型
     *
     * @param position 列表项的索引
     * @return 列表项的类型
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getItemView(int position, final View convertView, ViewGroup parent) {
        UserNotification message = getItem(position);
        // Formatted from create_time only when the item has no cached string, then stored on the
        // item so later binds reuse it.
        String formatteddLocalTime = message.getFormattedTime();
        if (TextUtils.isEmpty(formatteddLocalTime)) {
            formatteddLocalTime = Utils.formatTime(message.getCreate_time());
            message.setFormattedTime(formatteddLocalTime);
        }

        ViewHolder viewHolder = ViewHolder.get(
                context, convertView, parent, R.layout.item_user_notification, position);
        RoundImageView userAvatar = (RoundImageView) viewHolder.getView(R.id.user_avatar);
        userAvatar.setType(0);
        // default_user_avatar stays in place while the image loads and if no valid image arrives.
        loadAvatar(userAvatar, message.getUser_avatar(), R.drawable.default_user_avatar);

        TextView quoteView = (TextView) viewHolder.getView(R.id.quote_content);
        TextView commentTextView = (TextView) viewHolder.getView(R.id.content);
        TextView authorNameTextView = (TextView) viewHolder.getView(R.id.author_name);
        TextView dateTextView= (TextView) viewHolder.getView(R.id.notification_date);
        TextView actionTextView = (TextView) viewHolder.getView(R.id.action_text);
        TextView contentTextView = (TextView) viewHolder.getView(R.id.notification_content);
        View likeImageView = viewHolder.getView(R.id.like_image);
        FrameLayout comment_repply_group = (FrameLayout) viewHolder.getView(R.id.web_fragment_container);

        authorNameTextView.setText(message.getUser_name());
        String content = message.getContent();
        String quoteContent = message.getTarget_content();
        // For a notification about a reply, the action line is shown and the original reply
        // appears as the quote. The action then decides whether the notification's own content
        // becomes the action text (like) or a separate content line (reply).
        if (message.isTargetTypeReply()) {
            actionTextView.setVisibility(View.VISIBLE);
            if (message.isActionLike()) {
                // For a like, the content string itself is the action text and is not run through
                // EmojiHelper, and the like icon marks the row.
                actionTextView.setText(content);
                contentTextView.setVisibility(View.GONE);

                likeImageView.setVisibility(View.VISIBLE);
                quoteView.setVisibility(View.VISIBLE);
                quoteView.setText(EmojiHelper.buildEmojiText(quoteView,quoteContent));

                commentTextView.setVisibility(View.GONE);
            } else if (message.isActionReply()) {
                actionTextView.setText(replyActionText);
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(EmojiHelper.buildEmojiText(contentTextView,content));
                likeImageView.setVisibility(View.GONE);

                quoteView.setVisibility(View.VISIBLE);
                quoteView.setText(EmojiHelper.buildEmojiText(quoteView,quoteContent));
                commentTextView.setVisibility(View.GONE);
            }
        } else if (message.isTargetTypeComm()){
            actionTextView.setVisibility(View.GONE);
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(EmojiHelper.buildEmojiText(contentTextView,content));
            likeImageView.setVisibility(View.GONE);
            quoteView.setVisibility(View.GONE);

            commentTextView.setText(EmojiHelper.buildEmojiText(commentTextView,quoteContent));
            commentTextView.setVisibility(View.VISIBLE);

        }
        dateTextView.setText(formatteddLocalTime);

        return viewHolder.getConvertView();
    }

    /**
     * avatarUrl may be null; a null URL matches only a null tag.
     */
    private void loadAvatar(final RoundImageView avatarIamgeView, final String avatarUrl, final int avatarDrawableId) {

        // A null URL counts as unchanged only if the view's recorded URL is also null. For
        // example, a previous tag "a.png" with a new null URL gives false, so the placeholder is
        // set and a load is requested.
        boolean imgSameWithTag = avatarUrl != null ? avatarUrl.equals(avatarIamgeView.getTag(
                R.id.tag_image_url)) : avatarIamgeView.getTag(R.id.tag_image_url) == null;

        // Recorded after the comparison and before the load, so the callback below checks against
        // this request's URL.
        avatarIamgeView.setTag(R.id.tag_image_url, avatarUrl);
        // Only the first bind of a view creates the callback; recycled views reuse it, and it
        // reads the view's current tag when a result is delivered.
        if (avatarIamgeView.getTag() == null) {
            avatarIamgeView
                    .setTag(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(int id, Drawable drawable, String url) {
                            // Drops results with an empty URL, an invalid drawable, or a URL other
                            // than the one last recorded on the view, which happens when the row
                            // was rebound before the load finished. Accepted drawables are set as
                            // delivered, with no further processing.
                            boolean isSafe = !TextUtils.isEmpty(url)
                                    && url.equals(avatarIamgeView.getTag(R.id.tag_image_url)) && !DrawableUtils.isInvalid(drawable);
                            if (isSafe) {
                                avatarIamgeView.setImageDrawable(drawable);
                            }
                        }
                    });
        }

        if (!imgSameWithTag) {
            avatarIamgeView.setImageResource(avatarDrawableId);
            imageLoader.load(null, avatarUrl, 0,
                    (ImageLoader.ImageLoadCallback) avatarIamgeView.getTag());
        }
    }


    @Override
    protected View createLoadMoreView(ViewGroup parent) {
        // Delegates to getLoadMoreView, so a subclass supplies the row by overriding that method.
        return getLoadMoreView(parent);
    }

    /** The load-more row's view (the list screen overrides it). */
    protected View getLoadMoreView(ViewGroup parent) {
        throw new AbstractMethodError();
    }

    /** Whether the load-more row shows (the list screen overrides it); none by default. */
    public boolean showLoadMore() {
        return false;
    }

    @Override
    public boolean hasMore() {
        // Reports whatever showLoadMore returns, which is false unless a subclass overrides it.
        return showLoadMore();
    }
}
