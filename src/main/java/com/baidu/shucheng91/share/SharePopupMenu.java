/*
 * A bottom popup menu that shares a book or page to one of six target ids, including copying a
 * link to the clipboard. The constructor builds its view from the share info's list of target ids.
 * Three or more targets fill a grid, and one or two fill fixed items. Both paths route taps to one
 * listener keyed by target id. Each target sets a share type and text on the same ShareInfo object
 * and hands it to a helper or screen. The two WeiXinShareHelper targets also register a broadcast
 * receiver. On a success result, that receiver requests a reward statistic from the server. An
 * AtomicBoolean tracks the registration so register and unregister each happen at most once per
 * cycle.
 */
package com.baidu.shucheng91.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.NdActionData;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.share.adapter.ShareGridAdapter;
import com.baidu.shucheng91.share.qq.ShareAuthHelper;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.weixin.WeiXinShareHelper;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.baidu.shucheng91.R;

import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.bd.service.bdsys.SystemInfo;

public class SharePopupMenu extends AbsPopupMenu {

    public static boolean hasShareMessage = false;
    public static String shareMessage;

    /**
     * Static, so a value set on one menu is seen by every instance. The receiver passes it as the
     * statistics type of the reward request.
     */
    public static int shareStatType;
    private View menuView;
    /**
     * Orientation captured when target 1 or 2 is tapped. The receiver reads it to decide whether
     * to unregister itself and whether to delay the reward request by one second.
     */
    boolean landscape = false;
    /**
     * Read once when the menu is built. Targets 1 and 2 run only when it is true and otherwise
     * show a not-installed toast.
     */
    private boolean shareEnabled = ReaderSettings.getInstance().isShareEnabled();
    /**
     * Set once a share has been handed to WeiXinShareHelper. onMenuDismissed finishes a
     * TROChapterActivity host only while this is still false.
     */
    private boolean imageLoaded = false;

    /**
     * Targets 1 and 2 set this false and target 3 sets it true. While it is true, onMenuDismissed
     * leaves the host activity untouched.
     */
    public boolean saveMode = false;

    /**
     * 标注有没有注册这个Receiver
     */
    private final AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    private ShareInfo shareInfo;
    private Activity activity;
    private boolean hideSource;
    private int screenWidth;
    private int screenHeight;
    private GridLayoutManager gridLayoutManager;

    /**
     * The hideSource flag is also stored on the share info as its enabled flag. When true, it
     * keeps the source parameter off shared links and suppresses the reward request.
     */
    public SharePopupMenu(Activity activity, boolean hideSource, boolean limitTime, ShareInfo share) {
        super(activity, limitTime);
        this.activity = activity;
        this.hideSource = hideSource;
        imageLoaded = false;
        // Three columns by default. bindShareData widens the span to the target count in portrait
        // when there are more than two targets.
        gridLayoutManager = new GridLayoutManager(activity, 3);
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        share.setEnabled(hideSource);
        this.shareInfo = share;
        // The layout must be set before bindShareData, which looks up views in it and reads the
        // screen size and grid manager set above.
        setMenuLayout(R.layout.menu_share_popup);
        bindShareData(share);
    }

    /**
     * Maps a target id to its action. Target ids map to ShareInfo share type and text key as
     * follows: 1 to 1/p1, 2 to 2/p2, 3 to 5/p5, 4 to 3/p3, 5 to 4/p4. Target 6 only copies the
     * link.
     */
    private ShareGridAdapter.OnItemClickListener shareListener = new ShareGridAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int shareType) {
            // Taps are ignored when the click-interval check with 350 fails. This also covers the
            // fixed items, which forward here.
            if (!Utils.checkClickInterval(350)) {
                return;
            }
            switch (shareType) {
                case 1:
                    if (shareEnabled) {
                        saveMode = false;
                        if(checkDownloadAvailable()){
                            // Recorded here so the receiver can tell, when the result arrives,
                            // which orientation the share started in.
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                landscape = true;
                            } else {
                                landscape = false;
                            }
                            // Registered on a tap unless already registered. The receiver
                            // unregisters itself only in portrait.
                            IntentFilter shareIntent = new IntentFilter("wei_xin_share_code");
                            if (receiverRegistered.compareAndSet(false, true)) {
                                activity.registerReceiver(shareResultReceiver, shareIntent);
                            }
                            // In picture mode the info is not shared from here. It is passed whole
                            // to ShareActivity as the serializable extra shareData.
                            if(shareInfo.isPictureMode()){
                                shareInfo.setFileName("weixin");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("shareData", shareInfo);
                                Intent intent = new Intent(activity, ShareActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }else{
                                // shareInfo is changed in place; the source parameter is
                                // appended only once.
                                if (!hideSource)
                                    appendSourceParam(shareInfo, "source=weixin");
                                shareInfo.setShareType(1);
                                shareInfo.setShareText(shareInfo.getParam("p1"));
                                // The second argument is 0 for target 1 and 1 for target 2. It is
                                // passed on to WeiXinShareHelper unchanged.
                                shareWithType(shareInfo, 0);
                            }
                        }
                    } else {
                        ToastUtil.showToast(activity.getString(R.string.share_app_not_installed));
                    }
                    break;
                case 2:
                    if (shareEnabled) {
                        saveMode = false;
                        if(checkDownloadAvailable()){
                            IntentFilter shareIntent = new IntentFilter("wei_xin_share_code");
                            if (receiverRegistered.compareAndSet(false, true)) {
                                activity.registerReceiver(shareResultReceiver, shareIntent);
                            }
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                landscape = true;
                            } else {
                                landscape = false;
                            }
                            if(shareInfo.isPictureMode()){
                                shareInfo.setFileName("weixinCircle");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("shareData", shareInfo);
                                Intent intent = new Intent(activity, ShareActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }else{
                                // The title is changed in place; the app name is added only once.
                                String appSuffix = "--" + activity.getString(R.string.app_name);
                                // Example: with fullscreen set, a title "Book" becomes "Book--"
                                // followed by the app name. A second tap sees the suffix and
                                // leaves it alone.
                                if (shareInfo.isFullscreen() && (shareInfo.getTitle() == null || !shareInfo.getTitle().endsWith(appSuffix))) {
                                    shareInfo.setTitle(shareInfo.getTitle() + appSuffix);
                                }
                                // Targets 1 and 2 append the same source=weixin parameter. After
                                // either tap, the other's duplicate check finds it already
                                // present.
                                if (!hideSource)
                                    appendSourceParam(shareInfo, "source=" + "weixin");
                                shareInfo.setShareType(2);
                                shareInfo.setShareText(shareInfo.getParam("p2"));
                                shareWithType(shareInfo, 1);
                            }
                        }
                    } else {
                        ToastUtil.showToast(activity.getString(R.string.share_app_not_installed));
                    }
                    break;
                case 3:
                    // Set before the network check, so even an offline tap keeps onMenuDismissed
                    // from closing the host.
                    saveMode = true;
                    if(checkDownloadAvailable()){
                        shareInfo.setShareType(5);
                        shareInfo.setShareText(shareInfo.getParam("p5"));
                        WeiboShareHelper.authorizeAndShare(activity, shareInfo);
                    }
                    break;
                case 4:
                    if (ShareAuthHelper.isAvailable(activity.getApplicationContext())) {
                        if(checkDownloadAvailable()) {
                            shareInfo.setShareType(3);
                            shareInfo.setShareText(shareInfo.getParam("p3"));
                            // On Android P and later this target goes through ShareQQActivity.
                            // Earlier versions call ShareAuthHelper directly. The boolean passed
                            // to share is false here and true for target 5.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ShareQQActivity.start(activity, shareInfo);
                            } else {
                                ShareAuthHelper.getInstance(activity).share(shareInfo, false);
                            }
                        }
                    } else {
                        ToastUtil.showToast(activity.getString(R.string.share_app_not_installed));
                    }
                    break;
                case 5:
                    if (ShareAuthHelper.isAvailable(activity.getApplicationContext())) {
                        if(checkDownloadAvailable()) {
                            shareInfo.setShareType(4);
                            shareInfo.setShareText(shareInfo.getParam("p4"));
                            ShareAuthHelper.getInstance(activity).share(shareInfo, true);
                        }
                    } else {
                        ToastUtil.showToast(activity.getString(R.string.share_app_not_installed));
                    }
                    break;
                case 6:
                    // Copies the info's image url as plain text. If target 1 or 2 was tapped
                    // earlier, the copied link already carries the source parameter that
                    // appendSourceParam added. This target skips the network check.
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (null != clipboardManager) {
                        ClipData clipData = ClipData.newPlainText("book_share_url", shareInfo.getImageUrl());
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtil.showToast(R.string.share_copy_link_success);
                    }else{
                        ToastUtil.showToast(R.string.share_copy_link_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Network gate for every target except 6. When offline it shows the network-unavailable toast
     * and returns false, so the target does nothing.
     */
    private boolean checkDownloadAvailable(){
        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtil.showToast(activity.getString(R.string.network_unavailable));
            return false;
        }
        return true;
    }

    /**
     * Handles the wei_xin_share_code broadcast after a target 1 or 2 share. A success extra
     * triggers the reward request unless hideSource is set.
     */
    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // Runs before the null check, so the timed dialog is scheduled for any delivery.
            showTimedDialog();
            if (intent == null) {
                return;
            }
            // Unregisters only while the host is alive. compareAndSet keeps a second delivery or
            // finalize from unregistering twice.
            if (null != activity && !activity.isFinishing()) {
                if (!landscape && receiverRegistered.compareAndSet(true, false)) {
                    activity.unregisterReceiver(shareResultReceiver);
                }
            }
            if (intent.getAction().equals("wei_xin_share_code")) {
                // A missing success extra counts as failure and leads to no request.
                if (intent.getBooleanExtra("wei_xin_action_scu", false)) {
                    if (hideSource)
                        return;
                    if (!landscape)
                        requestShareInfo(buildShareUrl(shareInfo.getCaption(), shareInfo.getPageCount(), 1, shareStatType));
                    else {
                        // In landscape the request runs 1000 ms later through the menu's
                        // postDelayed, and the receiver stays registered.
                        postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                requestShareInfo(buildShareUrl(shareInfo.getCaption(), shareInfo.getPageCount(), 1, shareStatType));
                            }
                        }, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected void finalize() throws Throwable {
        // Unregisters a receiver that is still registered, for example after a landscape share.
        // The flag stops a second unregister if the receiver already removed itself.
        if (receiverRegistered.compareAndSet(true, false)) {
            activity.unregisterReceiver(shareResultReceiver);
        }
        super.finalize();
    }


    @Override
    protected void playHideAnimation() {
        // Hidden at once; the 250 ms hide animation then runs on the view.
        menuView.setVisibility(View.GONE);
        Animation animation = getHideAnimation();
        animation.setDuration(250L);
        animation.setAnimationListener(new ClearAnimationListener(menuView));
        menuView.startAnimation(animation);
    }

    @Override
    protected void playShowAnimation() {
        // Made visible before the 250 ms show animation starts, so the view is drawn while it
        // animates.
        menuView.setVisibility(View.VISIBLE);
        Animation out = getShowAnimation();
        out.setDuration(250L);
        out.setAnimationListener(new ClearAnimationListener(menuView));
        menuView.startAnimation(out);
    }

    /**
     * Wires the close and cancel controls first, then picks a layout from the number of target
     * ids. With none, the method stops and leaves grid and item visibility as the layout set them.
     * One or two show fixed items, and three or more show the grid.
     */
    private void bindShareData(ShareInfo shareInfo) {
        ShareMenuClickListener clickListener = new ShareMenuClickListener();
        menuView = findMenuView(R.id.login_container);
        menuView.setBackgroundColor(Color.WHITE);
        // Stays hidden until playShowAnimation makes it visible.
        menuView.setVisibility(View.GONE);
        findMenuView(R.id.share_menu_close).setOnClickListener(clickListener);
        TextView titleView = (TextView)findMenuView(R.id.share_menu_title);
        titleView.setText(Utils.formatTitle(shareInfo.getCoverUrl()));
        RecyclerView recyclerView = (RecyclerView)findMenuView(R.id.share_menu_grid);
        recyclerView.setLayoutManager(gridLayoutManager);

        RelativeLayout itemLayout = (RelativeLayout)findMenuView(R.id.share_menu_items);
        LinearLayout item1Layout = (LinearLayout) findMenuView(R.id.share_menu_item1);
        ImageView item1Image = (ImageView) findMenuView(R.id.share_menu_item1_icon);
        TextView item1Text = (TextView) findMenuView(R.id.share_menu_item1_label);
        item1Layout.setOnClickListener(clickListener);
        LinearLayout item2Layout = (LinearLayout) findMenuView(R.id.share_menu_item2);
        ImageView item2Image = (ImageView) findMenuView(R.id.share_menu_item2_icon);
        TextView item2Text = (TextView) findMenuView(R.id.share_menu_item2_label);
        item2Layout.setOnClickListener(clickListener);
        FrameLayout cancelBtn = (FrameLayout)findMenuView(R.id.share_menu_cancel);
        cancelBtn.setOnClickListener(clickListener);
        if(null == shareInfo || ListUtils.size(shareInfo.getThemeIds()) <= 0){
            return;
        }else if(shareInfo.getThemeIds().size() > 2){
            // Only in portrait does the grid put every target in one row. In landscape it keeps
            // three columns and gets no margins.
            if(screenHeight > screenWidth){
                gridLayoutManager.setSpanCount(shareInfo.getThemeIds().size());
                recyclerView.setLayoutManager(gridLayoutManager);
                // Centering margins are computed only for fewer than six targets.
                if(shareInfo.getThemeIds().size() < 6){
                    int positions = shareInfo.getThemeIds().size();
                    int itemX = Utils.dipToPx(activity, 100.0F);
                    // Example: 3 targets of 300 px with a width of 1080 px give (1080 − 900) / 2
                    // = 90 px on each side. No margin is set when the items do not fit.
                    int marginH = (screenWidth - positions * itemX) / 2;
                    if(marginH > 0){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        params.leftMargin = marginH;
                        params.rightMargin = marginH;
                    }
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
            // The adapter gets the target ids and the custom_day theme. Its clicks go to
            // shareListener, the same listener the fixed items use.
            ShareGridAdapter shareGridAdapter = new ShareGridAdapter(activity, shareInfo.getThemeIds(), ThemeManager.getTheme("custom_day"));
            shareGridAdapter.setOnItemClickListener(shareListener);
            recyclerView.setAdapter(shareGridAdapter);
        }else{
            recyclerView.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);
            // Fixed items take targets in list order, item1 the first and item2 the second.
            // ShareMenuClickListener reads the same positions.
            if(shareInfo.getThemeIds().size() == 1){
                item1Layout.setVisibility(View.VISIBLE);
                bindShareItem(shareInfo.getThemeIds().get(0), item1Image, item1Text);
            }else if(shareInfo.getThemeIds().size() == 2){
                item1Layout.setVisibility(View.VISIBLE);
                item2Layout.setVisibility(View.VISIBLE);
                bindShareItem(shareInfo.getThemeIds().get(0), item1Image, item1Text);
                bindShareItem(shareInfo.getThemeIds().get(1), item2Image, item2Text);
            }
        }
    }

    /**
     * Sets the icon and label of a fixed item from its target id. Ids outside 1 to 6 leave both
     * unchanged, and the image theme is applied in every case.
     */
    private void bindShareItem(int itemId, ImageView imageView, TextView textView){
        switch (itemId){
            case 1:
                imageView.setImageResource(R.drawable.share_qq_loves);
                textView.setText(activity.getResources().getString(R.string.share_grid_weixin));
                break;
            case 2:
                imageView.setImageResource(R.drawable.share_copy_link_loves);
                textView.setText(activity.getResources().getString(R.string.share_grid_circle));
                break;
            case 3:
                imageView.setImageResource(R.drawable.share_weixin_loves);
                textView.setText(activity.getResources().getString(R.string.share_grid_sina));
                break;
            case 4:
                imageView.setImageResource(R.drawable.share_friend_loves);
                textView.setText(activity.getResources().getString(R.string.share_grid_qq));
                break;
            case 5:
                imageView.setImageResource(R.drawable.share_sina_loves);
                textView.setText(activity.getResources().getString(R.string.share_grid_qzone));
                break;
            case 6:
                imageView.setImageResource(R.drawable.share_qq_zone_loves);
                textView.setText(activity.getResources().getString(R.string.share_grid_copy));
                break;
            default:
                break;
        }
        Utils.applyImageTheme(imageView);
    }

    /**
     * Close and cancel dismiss the menu, subject to the 350 ms click check. The fixed items
     * forward their target id to shareListener, which applies its own check.
     */
    class ShareMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_menu_cancel:
                case R.id.share_menu_close:
                    if (Utils.checkClickInterval(350)) {
                        dismiss();
                    } else {
                        return;
                    }
                    break;
                case R.id.share_menu_item1:
                    if(shareListener != null){
                        // Index 0 exists whenever item1 was shown, since bindShareData shows it
                        // only when at least one target id is present.
                        shareListener.onItemClick(shareInfo.getThemeIds().get(0));
                    }
                    break;
                case R.id.share_menu_item2:
                    if(shareListener != null){
                        shareListener.onItemClick(shareInfo.getThemeIds().get(1));
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * When saveMode is false, closing the menu has two effects. It finishes a TROChapterActivity
     * host that has not yet handed an image to WeiXinShareHelper. It also makes a
     * TextViewerActivity host call finishIfReaderNotReady and canOpenPage(false).
     */
    @Override
    public void onMenuDismissed(PageNavigator pageNavigator) {
        if(!saveMode){
            if (null != activity && activity instanceof TROChapterActivity && !imageLoaded) {
                activity.finish();
            } else if (null != activity && activity instanceof TextViewerActivity) {
                ((TextViewerActivity)activity).finishIfReaderNotReady();
                ((TextViewerActivity)activity).canOpenPage(false);
            }
        }
    }


    class ClearAnimationListener implements Animation.AnimationListener {

        private View view;

        public ClearAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        /**
         * Only the repeat callback clears the animation from the view; start and end do nothing.
         */
        @Override
        public void onAnimationRepeat(Animation animation) {
            view.clearAnimation();
        }


    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void show() {
        // Does nothing when the host is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            super.show();
        }
    }

    /**
     * Creates a ShareDialog and schedules its dismissal 500 ms later through the menu's
     * postDelayed.
     */
    public void showTimedDialog() {
        final ShareDialog dialog = new ShareDialog(activity, R.style.MessageDialogTheme);
        postDelayed(new Runnable(){

            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 500L);
    }

    /**
     * The shareType here is the WeiXinShareHelper argument, 0 or 1. It is separate from the id
     * stored with ShareInfo.setShareType.
     */
    private void shareWithType(ShareInfo shareInfo, int shareType) {
        loadImageAndShare(shareInfo, shareType);
    }


    public void setShareStatType(int shareStatType) {
        // Writes the static field, so the value applies to every menu instance.
        this.shareStatType = shareStatType;
    }


    /**
     * 拼接分享统计链接
     *
     * @param crid      分享的书籍id
     * @param rid       资源类型
     * @param shareType 发表分享的方式
     * @param type      分享统计类型
     * @return 请求链接
     */
    public String buildShareUrl(String crid, int rid, int shareType, int type) {
        StringBuffer sb = new StringBuffer(UrlUtil.buildUrl(ServerConfig.baseUrl
                + "/Service/Api.ashx?act=7001"));
        // Example: crid "abc", rid 12, shareType 1 and type 3 append
        // "&resType=12&id=abc&sharetype=1&sharestatistype=3", then the device IMEI and
        // "&acttype=16".
        sb.append("&resType=").append(rid);
        sb.append("&id=").append(crid);
        sb.append("&sharetype=").append(shareType);
        sb.append("&sharestatistype=").append(type);
        sb.append("&imei=").append(SystemInfo.getImei(ApplicationInit.baseContext));
        sb.append("&acttype=16");
        return sb.toString();
    }

    /**
     * Sends the statistics url, passed through UrlUtil.buildUrl again, as request 7001 with
     * callbacks on the main looper. Errors are ignored.
     */
    public void requestShareInfo(String requestUrl) {

        NetRequest request = new NetRequest(
                Looper.getMainLooper());
        request.request(NetRequest.RequestType.ACT, 7001,
                UrlUtil.buildUrl(requestUrl), NdActionData.class, null, null, new PullCallback<NdActionData>() {

                    @Override
                    public void onError(int what, int status, NetRequest.ResponseInfo responseInfo) {
                    }

                    @Override
                    public void onPulled(int what, NdActionData data, NetRequest.ResponseInfo response_info) {
                        String message = data.message;
                        // A non-null message is stored on MessageDialog, and its pending dialog is
                        // shown.
                        if (null != message) {
                            MessageDialog.hasShareMessage = true;
                            if (null != message) {
                                MessageDialog.shareMessage = message;
                            } else {
                                shareMessage = activity.getString(R.string.share_reward_default);
                            }
                            //消息提示框弹出
                            MessageDialog.showPendingDialog();
                        }
                        // The new count is narrowed to int before saving. The count and time are
                        // saved even when no message came back.
                        ReaderSettings.setShareCount((int) data.actionNewCount);
                        ReaderSettings.setLastShareTime(System.currentTimeMillis());
                    }
                }, true);
    }

    private void loadImageAndShare(final ShareInfo shareInfo, final int shareType) {
        // TextUtils.isEmpty(null) is true, so url is always the description.
        String url = TextUtils.isEmpty(null) ? shareInfo.getDescription() : null;
        // A non-empty description is loaded as an image asynchronously. Otherwise the source path,
        // if any, is decoded from disk.
        if (!TextUtils.isEmpty(url)) {
            new ImageLoader().load(0, null, url, 0, new ImageLoader.ImageLoadCallback() {

                @Override
                public void onImageLoaded(int result, Drawable drawable, String drawableUrl) {
                    if (null != drawable) {
                        shareInfo.setBitmap(((BitmapDrawable) drawable).getBitmap());
                    }
                    imageLoaded = true;
                    // The share runs inside the callback, after the load finishes. It also runs
                    // when no drawable came back, with no bitmap set.
                    WeiXinShareHelper.getInstance(activity).share(shareInfo, shareType);
                }

            });
        } else {
            String lPath = shareInfo.getSource();
            if (!TextUtils.isEmpty(lPath)) {
                shareInfo.setBitmap(BitmapFactory.decodeFile(lPath));
            }
            // Both paths mark imageLoaded before sharing, even when no bitmap was obtained.
            imageLoaded = true;
            WeiXinShareHelper.getInstance(activity).share(shareInfo, shareType);
        }
    }

    /**
     * Appends param with "?" when the url has no query and with "&" otherwise. It is skipped when
     * the url is empty or already has the parameter after "?" or "&". Example: "page" becomes
     * "page?source=weixin", and "page?a=1" becomes "page?a=1&source=weixin". Repeating either call
     * leaves the url unchanged.
     */
    private void appendSourceParam(ShareInfo shareInfo, String param) {
        String url = shareInfo.getImageUrl();
        if (!TextUtils.isEmpty(url) && !url.contains("?" + param) && !url.contains("&" + param)) {
            if (!url.contains("?")) {
                param = "?" + param;
            } else {
                param = "&" + param;
            }
            url += param;
            shareInfo.setImageUrl(url);
            Logger.debug(shareInfo.getImageUrl());
        }
    }
}
