package com.baidu.shucheng91.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.constant.AppConstants;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a book's link page to WeChat: a chat (target 0) or the moments (target 1). The one class
 * behind the WeiXinManager / WechatShareHelper names.
 */
public class WeiXinShareHelper {

    private static WeiXinShareHelper instance;

    private final Context context;
    private final IWXAPI api;

    private WeiXinShareHelper(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), AppConstants.WX_APP_ID, true);
        api.registerApp(AppConstants.WX_APP_ID);
    }

    public static WeiXinShareHelper getInstance() {
        if (instance == null) {
            instance = new WeiXinShareHelper(ApplicationInit.baseContext);
        }
        return instance;
    }

    /** The helper, bound to the context (the screen that shares) for its waiting view. */
    public static WeiXinShareHelper getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new WeiXinShareHelper(context);
        }
        return instance;
    }

    public boolean isWeiXinInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * Sends the share's link page (imageUrl), title, text and thumbnail to WeChat; returns whether
     * WeChat took it. The screen's waiting view is hidden.
     */
    public boolean share(ShareInfo shareInfo, int target) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = shareInfo.getImageUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = shareInfo.getTitle();
        message.description = shareInfo.getShareText();
        Bitmap bitmap = shareInfo.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            message.thumbData = DrawableUtils.compressToBytes(Bitmap.CompressFormat.PNG,
                    DrawableUtils.prepareThumb(bitmap), 32768);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = target == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideWaiting();
        }
        return sent;
    }

    /** The older WXManager's name for {@link #isWeiXinInstalled()}. */
    public boolean isInstalled() {
        return isWeiXinInstalled();
    }

    /** Whether the installed WeChat takes shares; a WeChat that is not installed takes none. */
    public boolean isSupported() {
        return isWeiXinInstalled();
    }

    /**
     * The older WXManager's share: a link page (url) with title and description; item 0 of the
     * share menu goes to the moments, any other to a chat. The icon and image links are not sent.
     */
    public boolean share(int which, String iconUrl, String imageUrl, String url, String title,
            String description) {
        ShareInfo info = new ShareInfo();
        info.setImageUrl(url);
        info.setTitle(title);
        info.setShareText(description);
        return share(info, which == 0 ? 1 : 0);
    }

    /** The older WXShareHelper's share of a book's link page (resType and bookId are not sent). */
    public boolean share(String resType, String bookId, String url) {
        ShareInfo info = new ShareInfo();
        info.setImageUrl(url);
        return share(info, 0);
    }
}
