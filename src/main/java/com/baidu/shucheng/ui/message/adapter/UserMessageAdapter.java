/*
 * Binds private-message conversation rows for a list. Each getItemView call fills an
 * item_conversation layout from one UserMessage: it loads the other user's avatar, caches the
 * formatted time on the item, turns image markup or empty content into fixed hint strings, and
 * shows a bubble count. The three hint strings are read from resources once in the constructor.
 * Avatars load through the shared ImageLoader, with one callback kept on each avatar view. The
 * view's tag_image_url tag holds the latest requested URL, so a result that arrives for an older
 * URL after the row is recycled is ignored.
 */
package com.baidu.shucheng.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.UserMessageBean;
import com.baidu.shucheng.ui.common.LoadMoreAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.message.MessageTypeHelper;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.ImageProcessor;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.util.List;

/**
 * 私信列表适配器
 */
public class UserMessageAdapter extends LoadMoreAdapter<UserMessageBean.UserMessage> {

    private ImageLoader imageLoader;
    private String replyPrefix;
    private String imageMarkupText;
    private String emptyContentText;
    private ImageProcessor drawableProcessor = new ImageProcessor();

    public UserMessageAdapter(Context context, ImageLoader imageLoader, List<UserMessageBean.UserMessage> list) {
        super(context, list);
        this.imageLoader = imageLoader;
        // Resolved once here, so binding a row only concatenates or assigns these strings.
        replyPrefix = context.getString(R.string.conversation_reply_prefix);
        imageMarkupText = context.getString(R.string.conversation_image_hint);
        emptyContentText = context.getString(R.string.conversation_empty_hint);
    }

    @Override
    public boolean hasMore() {
        // Always false: this list never reports more pages to load.
        return false;
    }

    @Override
    protected View createLoadMoreView(ViewGroup parent) {
        throw new AbstractMethodError();
    }

    @Override
    public int getCount() {
        return super.getCount();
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
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_conversation, position);
        UserMessageBean.UserMessage item = getItem(position);
        RoundImageView userAvatar = (RoundImageView) viewHolder.getView(R.id.user_avatar);
        userAvatar.setType(0);
        loadAvatar(userAvatar, item.getOther_user_avatar());

        // The formatted time is computed from create_time only on the first bind and then stored
        // on the item, so rebinding a recycled row reuses the cached string.
        String formattedTime = item.getFormattedTime();
        if (TextUtils.isEmpty(formattedTime)) {
            formattedTime = Utils.formatTime(item.getCreate_time());
            item.setFormattedTime(formattedTime);
        }

        // Image-only messages become the image hint before the checks below, so they count as
        // non-empty content.
        String content = replaceImageMarkup(item.getContent());
        int author_user_id = item.getOther_user_id();
        int template_type = item.getTemplate_type();
        // Only non-empty text that MessageTypeHelper classes as a conversation message, and as
        // none of system, empty-hint or notice, goes through the reply-prefix rule. Empty content
        // falls to the else branch, and non-empty content of the other types is shown unchanged.
        if (!TextUtils.isEmpty(content)
                && !MessageTypeHelper.isSystemMessage(template_type, author_user_id)
                && !MessageTypeHelper.showsEmptyContentHint(template_type, author_user_id)
                && !MessageTypeHelper.isNoticeMessage(template_type, author_user_id)
                && MessageTypeHelper.isConversationMessage(template_type, author_user_id)) {
            // Adds replyPrefix when the item's user_id differs from other_user_id. For example,
            // user_id 5 and other_user_id 7 with content "hi" shows replyPrefix followed by "hi",
            // while equal ids show "hi" alone.
            if (item.getUser_id() != author_user_id) {
                content = replyPrefix + content;
            }
        } else if(TextUtils.isEmpty(content)){
            // Empty content is replaced only for types MessageTypeHelper marks as showing the
            // empty hint; otherwise the row shows the empty or null string as it is.
            if(MessageTypeHelper.showsEmptyContentHint(template_type, author_user_id))
                content = emptyContentText;
        }
        // 仅查找该视图，结果未使用
        viewHolder.getView(R.id.conversation_divider);

        ((TextView) viewHolder.getView(R.id.conversation_user_name)).setText(item.getOther_user_name());
        ((TextView) viewHolder.getView(R.id.message_content)).setText(content);
        ((TextView) viewHolder.getView(R.id.conversation_time)).setText(formattedTime);

        TextView bubbleTextView = (TextView) viewHolder.getView(R.id.conversation_bubble);
        setBubbleCount(item.getBubble(), bubbleTextView);

        return viewHolder.getConvertView();
    }

    @Override
    public UserMessageBean.UserMessage getItem(int position) {
        return super.getItem(position);
    }

    /**
     * 将"[img]...[/img]"格式的消息替换为图片提示文字显示.
     */
    private String replaceImageMarkup(String text) {
        // Matches only when the whole text is wrapped, so "[img]a.jpg[/img]" becomes
        // imageMarkupText while "look [img]a.jpg[/img]" is kept. Null passes through unchanged.
        return text != null
                && text.startsWith("[img]")
                && text.endsWith("[/img]") ? imageMarkupText : text;
    }

    /**
     * 设置气泡上的数据
     *
     * @param bubble 气泡数量
     */
    private void setBubbleCount(int bubble, TextView view) {
        // Counts above 99 are capped: 5 shows "5" and 100 shows "99+". Zero or a negative count
        // hides the bubble, so a recycled row does not keep an old number.
        if (bubble > 0) {
            String numString = "" + bubble;
            view.setText(bubble > 99 ? "99+" : numString);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses one ImageLoadCallback per avatar view, stored in its default tag. It skips reloading
     * when the URL equals the one already recorded, so rebinding the same user keeps the current
     * picture.
     */
    private void loadAvatar(final RoundImageView avatar, final String avatarUrl) {
        // A null URL shows the placeholder.
        if(avatarUrl != null){
            // Compared before the tag is overwritten; setting the tag first would make every call
            // look unchanged, and no load would start.
            boolean imgSameWithTag = avatarUrl.equals(avatar.getTag(R.id.tag_image_url));
            avatar.setTag(R.id.tag_image_url, avatarUrl);
            if(avatar.getTag() == null){
                avatar.setTag(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int id, Drawable drawable, String url) {
                        // 通知更新

                        if(!TextUtils.isEmpty(url) && !DrawableUtils.isInvalid(drawable) && url.equals(avatar.getTag(R.id.tag_image_url)) ){
                            // Applied only when the returned URL is still the one recorded on the
                            // view, so a late result for a recycled row is dropped. The drawable
                            // passes through drawableProcessor before it is set.
                            avatar.setImageDrawable(drawableProcessor.process(url , drawable));
                        }
                    }
                });
            }
            if(!imgSameWithTag){
                // The placeholder is shown before the load starts, so a recycled row does not
                // display the previous avatar while waiting.
                avatar.setImageResource(R.drawable.default_user_avatar);
                imageLoader.load(
                        null, avatarUrl, 0, (ImageLoader.ImageLoadCallback) avatar.getTag()
                );
            }
        }else{
            // Clearing the recorded URL makes the next non-null URL count as changed, which starts
            // a load.
            avatar.setTag(R.id.tag_image_url, null);
            avatar.setImageResource(R.drawable.default_user_avatar);
        }
    }
}
