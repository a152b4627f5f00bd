/*
 * Binds welfare message rows in two layouts: items with an image path use item_welfare_image, and
 * the rest use item_welfare_plain, which shows a button label instead of the image.
 * getItemViewType picks the layout, and getItemView dispatches to the matching bind method. Each
 * bound item is stored under the R.id.tag tag on the row views, and the shared click and
 * long-click listeners read it back from the clicked view. A click records a statistics event and
 * opens the item's link in a module screen or a web view; a long click is passed to an optional
 * WelfareLongClickListener. Images load through a shared ImageLoader with one callback per view,
 * keyed by the tag_image_url tag.
 */
package com.baidu.shucheng.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.WelfareDetail;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.LoadMoreAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.view.imageview.RatioRectRectImageView;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.ImageProcessor;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfareAdapter extends LoadMoreAdapter<WelfareDetail> {


    private ImageLoader imageLoader;
    /**
     * Post-processes every downloaded image before it is set on a view.
     */
    private ImageProcessor formatter;
    private int cornerRadius;
    private WelfareLongClickListener longClickListener;

    public WelfareAdapter(Context context, List<WelfareDetail> dataSet, ImageLoader icache) {
        super(context, dataSet);
        this.imageLoader = icache;
        formatter = new ImageProcessor();
        // 5dp converted to pixels once, then used as the corner radius of the content image.
        cornerRadius = Utils.dipToPx(5.0F);
    }

    @Override
    public WelfareDetail getItem(int position) {
        return super.getItem(hasMore() ? position - 1 : position);
    }

    @Override
    protected View createLoadMoreView(ViewGroup parent) {
        throw new AbstractMethodError();
    }

    @Override
    public boolean hasMore() {
        throw null;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Leaves room for the extra type 2 that getItemViewType returns for rows without an image.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 from the base class is returned unchanged. Any other row is typed by its item: 0
        // when the image path is non-empty, 2 otherwise. For example, an item whose image is ""
        // gets type 2 and is drawn with the plain layout.
        int superType = super.getItemViewType(position);
        if (superType == 1) {
            return 1;
        }else {
            WelfareDetail item = getItem(position);
            String imagePath = item.getImage();

            if (!TextUtils.isEmpty(imagePath)) {

                return 0;
            }
            return 2;
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        WelfareDetail item = getItem(position);

        View convertedView;
        ViewHolder holder;

        int viewType = getItemViewType(position);
        // Type 0 uses the image layout; types 1 and 2 both fall through to the plain layout.
        switch(viewType) {
            case 0:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_welfare_image, position);
                bindTextItem(item, position, holder);
            break;
            case 1:
            default:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_welfare_plain, position);
                bindPlainItem(item, position, holder);
        }
        convertedView = holder.getConvertView();
        // The item is also stored on the row's root view under R.id.tag.
        convertedView.setTag(R.id.tag, item);
        return convertedView;
    }

    private void bindTextItem(WelfareDetail item, int position, ViewHolder holder) {
        bindTime(item, holder);
        bindAvatar(item, holder);
        bindContent(item, holder);
        bindImage(item, holder);
        bindActions(item, holder);
    }

    private void bindImage(WelfareDetail item, ViewHolder holder) {
        RatioRectRectImageView imageView = (RatioRectRectImageView) holder.getView(
                R.id.welfare_image);
        imageView.setBorderRadius(cornerRadius);
        // Only reached for type 0 rows, whose image path is non-empty; loadImage needs that
        // because it calls equals on the URL.
        loadImage(imageView, item.getImage(), R.drawable.welfare_image_default);
    }

    private void bindPlainItem(WelfareDetail item, int position, ViewHolder holder) {
        bindTime(item, holder);
        bindAvatar(item, holder);
        bindContent(item, holder);
        bindActions(item, holder);
        bindButton(item, holder);
    }

    private void bindTime(WelfareDetail item, ViewHolder holder) {
        TextView timeTextView = (TextView) holder.getView(R.id.time);
        String time = item.getReceivedTime();
        // Set to GONE for an empty time so the view takes no space; the text is set either way.
        timeTextView.setVisibility(!TextUtils.isEmpty(time) ? View.VISIBLE : View.GONE);
        timeTextView.setText(time);
    }

    private void bindAvatar(WelfareDetail item, ViewHolder holder) {
        RoundImageView avatarImageView = (RoundImageView) holder.getView(R.id.user_avatar);
        avatarImageView.setType(0);
        String avatarUrl = item.getOther_user_avatar();
        // With an empty URL no load starts, and the avatar shows the placeholder.
        if (!TextUtils.isEmpty(avatarUrl)) {
            loadImage(avatarImageView, avatarUrl, R.drawable.default_user_avatar);
        } else {
            // Clearing the recorded URL makes the next non-empty URL on this recycled view count
            // as changed and start a load. The guard also keeps a null URL out of loadImage, which
            // calls equals on it.
            avatarImageView.setTag(R.id.tag_image_url, null);
            avatarImageView.setImageResource(R.drawable.default_user_avatar);
        }
    }

    private void bindContent(WelfareDetail item, ViewHolder holder) {
        TextView contentTextView = (TextView) holder.getView(R.id.content);
        contentTextView.setText(item.getContent());
    }

    private void bindButton(WelfareDetail item, ViewHolder holder) {

        TextView buttonTextView = (TextView) holder.getView(R.id.welfare_button);
        String buttonText = item.getButton();
        // Empty or null button text falls back to the welfare_button_default string.
        if(!TextUtils.isEmpty(buttonText)) {
            buttonTextView.setText(buttonText);
        }else {
            buttonTextView.setText(context.getString(R.string.welfare_button_default));
        }
    }

    private void bindActions(WelfareDetail item, ViewHolder holder) {
        View itemView = holder.getView(R.id.welfare_item);
        // Both listeners are shared by every row; they find the item through the R.id.tag tag set
        // on this same view.
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickHandler);
        itemView.setTag(R.id.tag, item);
    }

    private void loadImage(final ImageView imageView, final String url, final int drawable) {
        // Compared before the tag is overwritten, and url must be non-null. An unchanged URL skips
        // the reload and keeps whatever the view currently shows.
        boolean imgSameWithTag = url.equals(imageView.getTag(R.id.tag_image_url));
        imageView.setTag(R.id.tag_image_url, url);
        // The callback is created on a view's first bind and reused after that; it checks the
        // view's current tag when a result arrives.
        if(imageView.getTag() == null){
            imageView.setTag(new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(int id, Drawable drawable, String url) {

                    // Rejects empty URLs, invalid drawables and results for any URL other than the
                    // latest one recorded, so a row rebound during the load keeps its new image.
                    boolean isSafe = !TextUtils.isEmpty(url)
                            && !DrawableUtils.isInvalid(drawable) && url.equals(
                            imageView.getTag(R.id.tag_image_url));
                    if (isSafe) {
                        imageView.setImageDrawable(formatter.process(url, drawable));
                    }
                }
            });
        }
        if(!imgSameWithTag){
            // The placeholder goes in first, so a recycled view does not show the previous item's
            // image while the new one loads.
            imageView.setImageResource(drawable);
            imageLoader.load(null, url, 0,
                    (ImageLoader.ImageLoadCallback) imageView.getTag()
            );

        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps that Utils.isClickAllowed(500) rejects are ignored before any stat is sent or
            // link opened.
            if(!Utils.isClickAllowed(500)){
                return;
            }
            Object data = v.getTag(R.id.tag);
            WelfareDetail item;
            // A view without a WelfareDetail under R.id.tag does nothing.
            if (data instanceof WelfareDetail) {
                item = (WelfareDetail) data;

                sendClickStat(item);
                openLink(item.getLink());
            }

        }
    };

    View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // Returns true, consuming the long click, only when a listener is set and the view
            // carries a WelfareDetail; otherwise it returns false and the event is left
            // unconsumed.
            if (longClickListener != null) {
                Object data = v.getTag(R.id.tag);
                WelfareDetail item;
                if (data instanceof WelfareDetail) {
                    item = (WelfareDetail) data;
                    longClickListener.onWelfareLongClick(item);
                    return true;
                }
            }
            return false;
        }
    };

    private void sendClickStat(WelfareDetail item) {
        // The id goes in as a string under message_id, alongside click_menu set to welfare.
        Map<String, Object> extra = new HashMap<>();
        extra.put("click_menu", "welfare");
        extra.put("message_id", String.valueOf(item.getId()));
        StatHelper.logEvent(
                context, "messageDetail", "messageCenter", "button", extra
        );
    }

    private void openLink(String link) {
        // Empty links do nothing. Module URLs go to ModuleRouter; any other link opens in
        // CommWebViewActivity, with links that lack a scheme expanded first.
        if(!TextUtils.isEmpty(link)){
            if(ModuleRouter.isModuleUrl(link)){
                ModuleRouter.open(context, link);
            }else{
                String url = link;
                if(!link.startsWith("http:") && !link.startsWith("https:")){
                    url = UrlBuilder.buildFullUrl(link);
                }
                CommWebViewActivity.open(context, url);
            }
        }
    }

    public void setLongClickListener(WelfareLongClickListener listener) {
        // The handler reads this field at long-click time, so setting it, or clearing it with
        // null, also takes effect for rows already bound.
        longClickListener = listener;
    }

    public interface WelfareLongClickListener {
        void onWelfareLongClick(WelfareDetail detail);
    }
}
