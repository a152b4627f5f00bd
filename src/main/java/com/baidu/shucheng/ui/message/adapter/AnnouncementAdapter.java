/*
 * A list adapter for announcements with three row layouts picked from each bean's object type:
 * book rows, image rows and plain rows. getItemViewType maps the type, and getItemView inflates
 * the matching layout through ViewHolder and runs the bind helpers for it. Every layout's
 * clickable root carries the bean in its tag_data tag, because the shared click and long-click
 * listeners read the bean from there. A click logs a stat event and then opens either book detail
 * or a link. A long press goes to the registered listener. Images load through loadImage, which
 * keys each view on its last requested URL so that recycled rows never show a stale picture.
 */
package com.baidu.shucheng.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.AnnouncementBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.LoadMoreAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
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

public class AnnouncementAdapter extends LoadMoreAdapter<AnnouncementBean>  {
    private ImageLoader imageLoader;
    /**
     * Applied to every network-loaded drawable before it is shown in loadImage's callback.
     */
    private ImageProcessor roundCornerHelper;
    /**
     * Null until setListener or setDeleteListener runs; while null, long presses are not consumed.
     */
    private OnAnnouncementLongClickListener listener;

    public AnnouncementAdapter(Context context, List<AnnouncementBean> list,ImageLoader imageLoader) {
        super(context, list);
        this.imageLoader = imageLoader;
        roundCornerHelper = new ImageProcessor();
    }


    @Override
    public int getViewTypeCount() {
        // Adds two view types to the superclass's count; this adapter returns 0, 2 and 3, plus the
        // superclass's 1 passed through.
        return super.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int position4Init = super.getItemViewType(position);
        // Type 1 from the superclass is returned unchanged, before any bean is fetched for this
        // position.
        if(position4Init==1){
            return 1;
        }
        AnnouncementBean bean = getItem(position);
        int type = bean.getObject_type();
        switch (type){
            // default sits with case 3, so an unknown object type, say 5, gets type 3 and the
            // plain layout.
            default:
            case 3:
                return 3;
            case 1:
                return 0;
            case 2:
                return 2;
        }


    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        AnnouncementBean bean = getItem(position);
        ViewHolder holder = null;
        // The layout chosen here must follow getItemViewType, or ListView would hand back a
        // recycled view of the wrong layout.
        int type = getItemViewType(position);
        switch (type){
            case 0:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_announcement_layout, position);
                this.bindFullItem(bean,position,holder);
                break;
            case 2:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_announcement_image_layout, position);
                this.bindImageItem(bean,position,holder);
                break;
            case 3:
            default:
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_announcement_layout1, position);
                this.bindPlainItem(bean,position,holder);
                break;

        }
        View root = holder.getConvertView();
        // The whole row also carries the bean so that code holding only the row view can find its
        // data.
        root.setTag(R.id.tag_data,bean);
        return root;
    }

    @Override
    public AnnouncementBean getItem(int position) {
        // When hasMore() is true the list position is shifted down by one before the lookup, so
        // position 3 reads item 2. Here hasMore() is always false, so there is no shift.
        int p = position;
        if(hasMore()){
            p =  position - 1;
        }
        return super.getItem(p);
    }

    private void bindFullItem(AnnouncementBean bean, int position, ViewHolder holder) {
        //时间
        bindTime(bean, holder);
        //头像
        bindAvatar(bean, holder);
        //内容
        bindContent(bean, holder);
        //书籍信息
        bindBookInfo(bean, holder);
        //点击
        bindClickHandlers(bean, holder);
    }

    private void bindPlainItem(AnnouncementBean bean, int position, ViewHolder holder) {
        //时间
        bindTime(bean, holder);
        //头像
        bindAvatar(bean, holder);
        //内容
        bindContent(bean, holder);
        //点击
        bindClickHandlers(bean, holder);
    }

    private void bindBookInfo(AnnouncementBean bean, ViewHolder holder) {
        RoundImageView cover = (RoundImageView) holder.getView(R.id.book_image);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cover.getLayoutParams();
        // Subtype 3 gets a square 54x54 dp cover with the rare mark shown; every other subtype
        // gets 40x54 dp with the mark hidden. Both branches set the size and the mark because row
        // views are recycled.
        if(bean.getObject_subtype()==3){
            layoutParams.width = Utils.dipToPx(context,54f);
            layoutParams.height = Utils.dipToPx(context,54f);
            View mark = holder.getView(R.id.rare_book_mark);
            mark.setVisibility(View.VISIBLE);
        }else{
            layoutParams.width = Utils.dipToPx(context,40f);
            layoutParams.height = Utils.dipToPx(context,54f);
            View mark = holder.getView(R.id.rare_book_mark);
            mark.setVisibility(View.GONE);
        }
        cover.setLayoutParams(layoutParams);
        this.loadImage(cover,bean.getObject_image(), R.drawable.bg_loading_pic_x);
        TextView bookName = (TextView) holder.getView(R.id.book_name);
        TextView bookInfo = (TextView) holder.getView(R.id.book_info);
        bookName.setText(bean.getObject_title());
        bookInfo.setText(bean.getObject_subtitle());
    }

    private void bindClickHandlers(AnnouncementBean bean, ViewHolder holder) {
        View root = holder.getView(R.id.root);
        // The listeners are shared fields, so the bean tag set just below is how they know which
        // announcement was touched.
        root.setOnClickListener(clickListener);
        root.setOnLongClickListener(longClickListener);
        root.setTag(R.id.tag_data,bean);
    }

    private void bindImageItem(AnnouncementBean bean, int position, ViewHolder holder) {
        //时间
        bindTime(bean, holder);
        //头像
        bindAvatar(bean, holder);
        //内容
        bindContent(bean, holder);
        //对象信息
        bindObjectImage(bean, holder);
        //点击
        bindClickHandlers(bean, holder);
    }

    private void bindObjectImage(AnnouncementBean bean, ViewHolder holder) {
        RoundImageView image = (RoundImageView) holder.getView(R.id.header_img);
        TextView objectName = (TextView) holder.getView(R.id.content4image);
        this.loadImage(image,bean.getObject_image(), R.drawable.bg_loading_pic);
        objectName.setText(bean.getObject_title());
    }

    private void bindTime(AnnouncementBean bean, ViewHolder holder) {
        TextView tvTime = (TextView) holder.getView(R.id.time);
        String timeText = bean.getReceivedTime();
        // An empty time hides the view, so no blank line is left in the row.
        if(!TextUtils.isEmpty(timeText)){
            tvTime.setVisibility(View.VISIBLE);
        }else {
            tvTime.setVisibility(View.GONE);
        }
        tvTime.setText(timeText);
    }

    private void bindAvatar(AnnouncementBean bean, ViewHolder holder) {
        RoundImageView avatar = (RoundImageView) holder.getView(R.id.avatar);
        avatar.setType(0);
        String url = bean.getOther_user_avatar();
        if(!TextUtils.isEmpty(url)){
            loadImage(avatar,url,R.drawable.icon_avatar_default);
        }else{
            // Clearing the URL tag means a late callback for the avatar this recycled view showed
            // before no longer matches, so it cannot overwrite the default image. It also makes
            // the next loadImage call fetch again.
            avatar.setTag(R.id.msg_id,null);
            avatar.setImageResource(R.drawable.icon_avatar_default);
        }
    }

    private void bindContent(AnnouncementBean bean, ViewHolder holder) {
        TextView tvContent = (TextView) holder.getView(R.id.content);
        tvContent.setText(bean.getContent());
    }

    @Override
    protected View createLoadMoreView(ViewGroup parent) {
        return createFooterView(parent);
    }

    @Override
    public boolean hasMore() {
        // Always false, so no load-more row is counted and getItem never shifts.
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early when Utils.checkClickInterval(500) turns the click down.
            if(!Utils.checkClickInterval(500)){
                return;
            }
            Object tag = v.getTag(R.id.tag_data);
            if(tag instanceof AnnouncementBean){
                AnnouncementBean bean = (AnnouncementBean) tag;
                reportClick(bean);
                int objectType = bean.getObject_type();
                // Type 1 opens book detail with the object id, a fixed "0" and the subtype; type 2
                // and every other type open the object link.
                switch (objectType){
                    case 1:
                        BaseBookDetailActivity.openBookDetail(context, String.valueOf(bean.getObject_id()),String.valueOf(0),bean.getObject_subtype());
                        break;
                    case 2:
                        openLink(bean.getObject_link());
                        break;
                    default:
                        openLink(bean.getObject_link());
                        break;
                }
            }

        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so it is not handled here.
            if(listener==null){
                return false;
            }
            Object tag = v.getTag(R.id.tag_data);
            if(tag instanceof AnnouncementBean){
                AnnouncementBean message = (AnnouncementBean) tag;
                listener.onAnnouncementLongClick(message);
                return true;
            }
            return false;
        }
    };

    /**
     * Sends one "messageDetail" event with the announce menu, a readable object type and the
     * announcement id as a string.
     */
    private void reportClick(AnnouncementBean bean) {
        Map<String,Object> reportParams = new HashMap<>();
        reportParams.put("click_menu","announce");
        reportParams.put("type",getType(bean.getObject_type()));
        reportParams.put("announce_id",String.valueOf(bean.getId()));
        StatHelper.onEvent(
                context,
                "messageDetail",
                "messageCenter",
                "button",
                reportParams
        );
    }

    /**
     * Same grouping as the click switch: 1 gives "book", 2 gives "activity", anything else gives
     * "link".
     */
    private String getType(int object_type) {
        switch (object_type){
            case 1:
                return "book";
            case 2:
                return "activity";
            default:
                return "link";
        }
    }

    /**
     * An empty link does nothing. A link ModuleRouter accepts is routed in-app. Otherwise a URL
     * without an http: or https: prefix is first passed through UrlBuilder.toFullUrl, then opened
     * in the web view screen.
     */
    private void openLink(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(ModuleRouter.canRoute(url)){
            ModuleRouter.route(context,url);
        }else{
            String tempUrl = !url.startsWith("http:")&&!url.startsWith("https:")
                    ? UrlBuilder.toFullUrl(url)
                    :url;
            CommWebViewActivity.open(context,tempUrl);
        }
    }
    /**
     * The msg_id tag holds the URL last requested for this view; asking for the same URL again
     * skips the placeholder and the reload. The view's plain tag holds one callback, made once per
     * view and reused. That callback shows the rounded drawable only if its URL still matches
     * msg_id, so only the newest request for a recycled view is displayed.
     */
    private void loadImage(final RoundImageView view, String url, int ph){
        boolean isSameWith = url.equals(view.getTag(R.id.msg_id));
        view.setTag(R.id.msg_id,url);
        if(view.getTag()==null){
            view.setTag(new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(int rv, Drawable drawable, String url) {
                    if(!TextUtils.isEmpty(url) && !DrawableUtils.isInvalid(drawable)){
                        if(url.equals(view.getTag(R.id.msg_id))){
                            view.setImageDrawable(roundCornerHelper.process(url,drawable));
                        }
                    }
                }
            });
        }
        if(!isSameWith){
            view.setImageResource(ph);
            imageLoader.loadImage(null,url,0,(ImageLoader.ImageLoadCallback) view.getTag());
        }
    }

    public void setListener(OnAnnouncementLongClickListener listener) {
        this.listener = listener;
    }

    /** The load-more row's view (the list screen overrides it). */
    protected View createFooterView(ViewGroup parent) {
        return null;
    }

    /**
     * A DeleteListener is stored as the ordinary long-click listener; its default method turns
     * each long press into a delete request.
     */
    public void setDeleteListener(DeleteListener listener) {
        setListener(listener);
    }

    /** The list screen's listener: a long press asks to delete the announcement. */
    public interface DeleteListener extends OnAnnouncementLongClickListener {
        void onDeleteRequest(AnnouncementBean bean);

        /**
         * Implementers supply only onDeleteRequest; the long-click callback forwards to it
         * unchanged.
         */
        @Override
        default void onAnnouncementLongClick(AnnouncementBean bean) {
            onDeleteRequest(bean);
        }
    }

    public interface OnAnnouncementLongClickListener{
        void onAnnouncementLongClick(AnnouncementBean bean);
    }
}
