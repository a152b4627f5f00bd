package com.baidu.shucheng.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.netprotocol.WelfareDetail;
import com.baidu.pandareader.engine.Epub.common.ImageViewActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.common.LoadMoreAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.List;

public class MessageAdapter extends LoadMoreAdapter<MessageDetail> {
    private ImageLoader imageLoader;
    /**
     * Text color for bubbles not treated as self; self bubbles use white in bindTextColor.
     */
    private int otherTextColor;
    /**
     * 10 dp and 15 dp in pixels; smallPadding sets bubble padding, and largePadding only feeds
     * maxTextWidth.
     */
    int smallPadding,largePadding;
    /**
     * Width cap for text in right-side bubbles; a value of zero or less means no cap is applied.
     */
    int maxTextWidth;
    private OnMessageActionListener listener;

    public MessageAdapter(Context context, List<? extends MessageDetail> list, ImageLoader imageLoader) {
        super(context, (List<MessageDetail>) list);
        // loadingAnimation is a field initialised where it is declared, and those initialisers run
        // before this body, so configuring it here is valid. It spins 360 degrees about its center
        // each second, at constant speed, forever.
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1000);
        this.imageLoader = imageLoader;
        Resources resources = context.getResources();
        otherTextColor =resources.getColor(R.color.neutral_gray);
        smallPadding = Utils.dpToPx(10f);
        largePadding = Utils.dpToPx(15f);
        Utils.dpToPx(5f);
        Utils.dpToPx(25f);
        Utils.dpToPx(8f);
        Color.parseColor("#EAEAEA");
        Color.parseColor("#9BCAE6");
        Utils.dpToPx(6f);
        // Screen width minus 50 dp, 63 dp and twice the large padding. For example, if dpToPx
        // gives 3 px per dp on a 1080 px screen: 1080 − 150 − 189 − 90 = 651 px.
        maxTextWidth = ScreenUtils.getScreenWidth(context)-Utils.dpToPx(50f)-Utils.dpToPx(63f)-largePadding*2;
    }


    @Override
    public boolean hasMore() {
        // showLoadMore() is false by default; a subclass that returns true must also override
        // getLoadMoreView, which otherwise throws.
        return showLoadMore();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected View createLoadMoreView(ViewGroup parent) {
        return getLoadMoreView(parent);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 from the superclass is passed through as is.
        int position4Init = super.getItemViewType(position);
        if(position4Init==1){
            return 1;
        }
        MessageDetail messageDetail = getItem(position);
        // Equal user ids give type 0, the left layout; different ids give type 2, the right
        // layout.
        boolean self = messageDetail.getUser_id()==messageDetail.getOther_user_id();
        return self ? 0 : 2;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        MessageDetail bean = getItem(position);
        // Opposite test to getItemViewType, so self is true exactly for type 2 rows in the right
        // layout. Self rows get the account avatar, white text and the send-status icon.
        boolean self = bean.getUser_id()!=bean.getOther_user_id();
        ViewHolder holder = null;
        int itemViewType = getItemViewType(position);
        if(itemViewType != 2){
            holder = ViewHolder.get(context, convertView, parent, R.layout.item_private_message_left_layout, position);
        } else{
            holder = ViewHolder.get(context, convertView, parent, R.layout.item_private_message_right_layout, position);
            // Only right-side text is capped; left rows use whatever the layout allows.
            if(maxTextWidth >0){
                TextView content = (TextView) holder.getView(R.id.message_content);
                content.setMaxWidth(maxTextWidth);
            }
        }
        //时间
        TextView tvTime = (TextView) holder.getView(R.id.time);
        //内容区域
        LinearLayout contentLayout = (LinearLayout) holder.getView(R.id.content_layout);
        //头像
        RoundImageView avatar = (RoundImageView) holder.getView(R.id.avatar);
        avatar.setType(0);
        //内容
        TextView msgView = (TextView) holder.getView(R.id.message_content);
        ImageView image = (RoundImageView) holder.getView(R.id.image_content);
        // The image listener is always set, but the click handler acts only when the image's
        // tag_data holds a non-empty path, which loadImage sets.
        image.setOnClickListener(clickListener);
        contentLayout.setOnLongClickListener(longClickListener);
        // The long-click listener reads the message from img_id, so every row's bubble tags its
        // own bean.
        contentLayout.setTag(R.id.img_id,bean);
        //绑定数据到UI上
        this.bindChatTime(bean, tvTime);
        this.bindAvatar(bean, self,avatar);
        this.bindSendStatus(bean,self,(ImageView) holder.getView(R.id.send_error));
        this.bindContent(bean, self,contentLayout,msgView,image);
        View root = holder.getConvertView();
        root.setTag(R.id.tag_data ,bean);
        return root;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce is keyed per view through its hash code, so taps on different views do not
            // block each other.
            if (!Utils.checkViewClickInterval(v.hashCode(), 500)) {
                return;
            }
            if(v.getId()==R.id.send_error){
                Object tag = v.getTag();
                if(tag instanceof MessageDetail){
                    MessageDetail message = (MessageDetail) tag;
                    // Only the failed state opens the retry dialog; the icon's tag is the message
                    // set in bindSendStatus.
                    if(message.getSend_status()==3){
                        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
                        builder.setTitle(R.string.prompt);
                        builder.setMessage(context.getString(R.string.msg_send_failed));
                        builder.setNegativeButton(R.string.cancel,null);
                        builder.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(listener!=null){
                                    listener.onResend(message);
                                }
                            }
                        });
                        builder.show();
                    }
                }
            }else if(v.getId()==R.id.image_content){

                // tag_data holds the URL or local path the image last loaded; a null drawable
                // means nothing is shown yet, so the viewer is not opened.
                Object tag = v.getTag(R.id.tag_data);
                if(v instanceof ImageView&&(tag instanceof String)&&!TextUtils.isEmpty((String)tag)){
                    ImageView imageView = (ImageView) v;
                    if(imageView.getDrawable()==null){
                        return;
                    }
                    String path = tag.toString();
                    if(path.startsWith("http")){
                        path = imageLoader.getCachedFilePath(null,path);
                        Logger.log("xxxxxx","pathName="+path);
                    }
                    int objWidth = imageView.getWidth();
                    int objHeight = imageView.getHeight();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding reads the image size without loading pixels; a size of
                    // zero or less means the file could not be read, so nothing opens.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if(options.outWidth<=0 || options.outHeight<=0){
                        return;
                    }
                    int screenWidth = ScreenUtils.getScreenWidth(context);
                    int screenHeight = ScreenUtils.getScreenHeight(context);
                    int width = screenWidth;
                    // Fits the screen width first, then shrinks if too tall. On a 1080x1920
                    // screen, an 800x1200 image becomes 1080x1620. A 500x1500 image first becomes
                    // 1080x3240, then 640x1920.
                    int height = (int) (options.outHeight * (width * 1.0f / options.outWidth));
                    if(height>screenHeight){
                        width = (int) (width*(screenHeight*1.0f/height));
                        height = screenHeight;
                    }
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("epub_click_img_path", path);
                    intent.putExtra("epub_click_img_width", width);
                    intent.putExtra("epub_click_img_height", height);
                    // The thumbnail's on-screen rectangle is passed so the viewer can start from
                    // where the image sits.
                    RectF imageViewRect = new RectF();
                    int[] imageViewLoc = new int[2];
                    imageView.getLocationOnScreen(imageViewLoc);
                    imageViewRect.top = imageViewLoc[1];
                    imageViewRect.left = imageViewLoc[0];
                    imageViewRect.right = imageViewRect.left+objWidth;
                    imageViewRect.bottom = imageViewRect.top+objHeight;
                    intent.putExtra("epub_click_img_rect", imageViewRect);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.image_view_out, R.anim.image_view_in);


                }
            }
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(listener==null){
                return false;
            }
            // Text rows clear img_id on their hidden image, so only the bubble layout or a shown
            // image reports a message.
            Object tag = v.getTag(R.id.img_id);
            if(tag instanceof MessageDetail){
                MessageDetail message = (MessageDetail) tag;
                listener.onMessageLongClick(message);
                return true;
            }
            return false;
        }
    };

    @Override
    public MessageDetail getItem(int position) {
        int p = position;
        // Skips the load-more row at position 0 when it is shown: position 4 then reads item 3.
        if(hasMore()){
            p =  position - 1;
        }
        return super.getItem(p);
    }

    private RotateAnimation loadingAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
    /**
     * Only self rows are touched. Status 2 spins the sending icon with no click; 3 shows the fail
     * icon and makes it clickable; 1 hides it while keeping its space. Other values leave the icon
     * as it was. The message tag is what the retry click reads.
     */
    public void bindSendStatus(MessageDetail msg, boolean self, ImageView sendError) {
        if(self){
            int sendStatus = msg.getSend_status();
            switch (sendStatus){
                case 2:
                    sendError.setOnClickListener(null);
                    sendError.setVisibility(View.VISIBLE);
                    sendError.setImageResource(R.drawable.msg_send_doing);
                    sendError.startAnimation(loadingAnimation);
                    break;
                case 3:
                    sendError.setOnClickListener(clickListener);
                    sendError.clearAnimation();
                    sendError.setVisibility(View.VISIBLE);
                    sendError.setImageResource(R.drawable.msg_send_fail);
                    break;
                case 1:
                    sendError.setOnClickListener(null);
                    sendError.clearAnimation();
                    sendError.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            sendError.setTag(msg);
        }
    }

    private void bindContent(MessageDetail bean, boolean self, LinearLayout contentLayout,TextView msgView, ImageView image){

        String msg = bean.getContent();
        // The substring drops the 5-character "[img]" and the 6-character "[/img]", so
        // "[img]a.jpg[/img]" leaves "a.jpg".
        if(msg!=null && msg.startsWith("[img]") && msg.endsWith("[/img]")){
            msgView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setOnLongClickListener(longClickListener);
            image.setTag(R.id.img_id,bean);
            //绑定内容
            msg = msg.substring(5,msg.length()-6);
            // Image bubbles get 10 dp padding and text bubbles get 20 dp.
            contentLayout.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
            bindTextColor(self, true, contentLayout, msgView);
            loadImage(image,msg,R.drawable.bg_loading_pic_n);
        }else{
            msgView.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            image.setOnLongClickListener(longClickListener);
            // Clearing the tag stops a recycled view's hidden image from reporting an older
            // message.
            image.setTag(R.id.img_id,null);

            contentLayout.setPadding(smallPadding*2,smallPadding*2,smallPadding*2,smallPadding*2);
            bindTextColor(self, false, contentLayout, msgView);
            msgView.setText(msg);
        }
    }

    private void bindAvatar(MessageDetail bean, boolean self, RoundImageView avatar) {
        String url ;
        if(self){
            // With no signed-in user info the URL is empty, and an empty URL loads nothing.
            UserInfoBean userInfoBean = AccountManager.getInstance().getUserInfo();
            url = userInfoBean != null?userInfoBean.getUserHeadImg():"";
        }else{
            url = bean.getOther_user_avatar();
        }
        if(!TextUtils.isEmpty(url)){
            loadImage(avatar,url,R.drawable.icon_avatar_default);
        }
    }

    private void bindChatTime(MessageDetail bean, TextView tvTime) {
        String timeText = bean.getChatTime();
        if(!TextUtils.isEmpty(timeText)){
            tvTime.setVisibility(View.VISIBLE);
        }else {
            tvTime.setVisibility(View.GONE);
        }
        tvTime.setText(timeText);
    }

    private void bindTextColor(boolean self, boolean image, LinearLayout contentLayout,TextView msgView) {
        msgView.setTextColor(self?0xffffffff:otherTextColor);
    }

    private void loadImage(final ImageView view, String url, int ph){
        if(url.startsWith("file://")){
            url = url.substring(7,url.length());
            view.setTag(R.id.msg_id,null);
            if(url==null || !url.equals(view.getTag(R.id.tag_data))){
                view.setImageResource(ph);
                ThreadUtils.runInBackground(new LocalImageTask(url,view));
            }
        }else{
            boolean isSameWith = url.equals(view.getTag(R.id.msg_id));
            view.setTag(R.id.msg_id,url);
            if(view.getTag()==null){
                view.setTag(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int rv, Drawable drawable, String url) {
                        if(!TextUtils.isEmpty(url) && !DrawableUtils.isInvalid(drawable)){
                            if(url.equals(view.getTag(R.id.msg_id))){
                                view.setImageDrawable(drawable);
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

        view.setTag(R.id.tag_data,url);
    }

    /**
     * Decodes the file off the UI thread and posts the result back through the Activity.
     * BitmapFactory.decodeFile gives null when decoding fails.
     */
    private class LocalImageTask implements Runnable {
        private ImageView imageView ;
        private String path ;
        private LocalImageTask(String path,ImageView imageView){
            this.imageView = imageView;
            this.path = path;
        }


        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ((Activity)context).runOnUiThread(new SetBitmapRunnable(bitmap));
        }

        private class SetBitmapRunnable implements Runnable{
            private final Bitmap bitmap;

            private SetBitmapRunnable(Bitmap bitmap){
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // only set the bitmap if the view still shows the same local path
                if(path!=null&&path.equals(imageView.getTag(R.id.tag_data))){
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

    }

    public void setListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    public interface OnMessageActionListener{
        void onResend(MessageDetail message);
        void onMessageLongClick(MessageDetail message);
    }

    /** Whether the load-more row shows (the screens override it); none by default. */
    public boolean showLoadMore() {
        return false;
    }

    protected View getLoadMoreView(ViewGroup parent) {
        throw new AbstractMethodError();
    }

    /**
     * Same status mapping as bindSendStatus, for one row's icon without rebinding the whole row.
     */
    public void updateStatus(MessageDetail msg, boolean self, ImageView sendError) {
        bindSendStatus(msg, self, sendError);
    }

    /**
     * ItemActionListener's default turns every long press into onDelete.
     */
    public void setItemActionListener(ItemActionListener listener) {
        setListener(listener);
    }

    public void setAdapterListener(AdapterListener listener) {
        setListener(listener);
    }

    /** The chat's listener: a long press asks to delete the message. */
    public interface ItemActionListener extends OnMessageActionListener {
        void onDelete(MessageDetail message);

        /**
         * Implementers still write onResend; only the long-press meaning is fixed here.
         */
        @Override
        default void onMessageLongClick(MessageDetail message) {
            onDelete(message);
        }
    }

    /** The welfare list's listener: a long press asks to delete the welfare message. */
    public interface AdapterListener extends OnMessageActionListener {
        void onDeleteItem(WelfareDetail message);

        /**
         * Retry does nothing here. Long presses reach onDeleteItem only for WelfareDetail
         * messages; any other message is ignored.
         */
        @Override
        default void onResend(MessageDetail message) {
        }

        @Override
        default void onMessageLongClick(MessageDetail message) {
            if (message instanceof WelfareDetail) {
                onDeleteItem((WelfareDetail) message);
            }
        }
    }

}
