/*
 * Shares a ShareInfo to Weibo and runs Weibo authorization and login, keeping the SDK objects and
 * the access token in static fields that every call reads and replaces. authorizeAndShare is the
 * usual entry point. It loads the saved token, rebuilds AuthInfo and the share API, then shares,
 * opens ShareActivity, or starts SSO authorization; on success ShareAuthListener saves the token
 * and resumes the same share. shareWeibo posts through the HTTP client when the Weibo app is
 * missing, and otherwise builds an SDK request off the main thread and hands it to the app.
 * ShareRequestListener reports the outcome through dialogs, broadcasts or a reward request.
 * weiboApi is assigned only in authorizeAndShare, so that call must run before shareWeibo.
 */
package com.baidu.shucheng91.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.netprotocol.NdActionData;
import com.baidu.shucheng.ui.common.BaseWebViewActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.DownloadRecorder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.share.ShareActivity;
import com.baidu.shucheng91.share.ShareDialog2;
import com.baidu.shucheng91.share.MessageDialog;
import com.baidu.shucheng91.share.ShareMenuActivity;
import com.baidu.shucheng91.share.ShareResultActivity;
import com.baidu.shucheng91.share.ShareSetActivity;
import com.baidu.shucheng91.share.weiboapi.ShareInfoUtil;
import com.baidu.shucheng91.share.weiboapi.WeiboShareClient;
import com.baidu.shucheng91.share.weiboapi.WeiboUserClient;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import cn.bd.service.bdsys.SystemInfo;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareHelper {
    /**
     * Read once from AppConfig when the class loads, and passed to every client, AuthInfo and
     * share API built here.
     */
    public static final String appKey = AppConfig.getInstance().weiboAppKey;//应用密钥
    
    public static final String redirectUrl = AppConfig.getInstance().weiboRedirectUrl;
    private static WeiboUserClient userClient;
    /**
     * Assigned only by authorizeAndShare and never cleared by clearSession; shareWeibo and
     * buildShareRequest call it without a null check.
     */
    private static IWeiboShareAPI weiboApi;
    /**
     * Replaced by authorizeAndShare and authorizeSso, created only if missing by
     * authorizeForShare, and set to null by clearSession; shareWeibo passes it to sendRequest.
     */
    private static AuthInfo authInfo;
    /**
     * Created lazily with the token saved at that moment and reused until clearSession sets it
     * back to null.
     */
    public static WeiboShareClient shareClient;
    public static SsoHandler ssoHandler;
    /**
     * Shared share-flow token: loaded lazily from storage, replaced by ShareAuthListener, and set
     * to null only by clearSession(false). LoginAuthListener keeps its own local token and never
     * writes this field.
     */
    public static Oauth2AccessToken accessToken;

    /**
     * Posts a text-only status through the HTTP client; the result goes to ShareRequestListener
     * like every other share path.
     */
    public static void updateWeibo(Context context,String status,ShareInfo shareData){
        if(shareClient==null)
            shareClient=new WeiboShareClient(context,appKey, ShareInfoUtil.readAccessToken(context));
        shareClient.update(status, null, null, new ShareRequestListener(context,shareData));
    }

    public static void shareWeibo(final Activity activity,final ShareInfo shareData){
        if(shareClient==null)
            shareClient=new WeiboShareClient(activity,appKey, ShareInfoUtil.readAccessToken(activity));
        // Only auto-close shares are registered as pending; otherwise any earlier pending share is
        // cleared so it is not reported with this one.
        if(shareData.isAutoClose())
            ShareResultActivity.setPendingShare(shareData);
        else
            ShareResultActivity.setPendingShare(null);
        final String packageName = shareData.getPackageName();
        String imageUrl = shareData.getImageUrl();
        // The text is shortened to leave room for the image URL, and the URL is then appended with
        // no separator. The local-file path below sends shareText without the URL.
        String shareText = truncateText(shareData.getShareText(), imageUrl);
        final String str=shareText+(TextUtils.isEmpty(imageUrl)?"":imageUrl);

        boolean installed=weiboApi.isWeiboAppInstalled();
        if (!installed) {//未安装微博话客户端
            // With position 1 the extra data is treated as a local image path; it is decoded and
            // uploaded with the shortened text, and the package name is ignored.
            if (shareData.getPosition()==1) {
                Bitmap bitmap = BitmapFactory.decodeFile(shareData.getExtraData());
                shareClient.uploadImage(shareText, bitmap, null, null, new ShareRequestListener(activity,shareData));
                return;
            }
            // A non-empty package name is handed to uploadImageUrl, just as buildShareRequest
            // loads it as an image URL for the app path.
            if(TextUtils.isEmpty(packageName)) {
                shareClient.update(str, null, null, new ShareRequestListener(activity, shareData));
            } else {
                shareClient.uploadImageUrl(str, packageName, null, null, null,
                        new ShareRequestListener(activity, shareData));
            }
        } else {
            // The request is built in doInBackground because building image objects decodes files
            // or loads images. The waiting indicator is shown and hidden on the main thread around
            // that work.
            new AsyncTask<Void, Void, BaseRequest>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).showWaiting(false, 0);
                }

                @Override
                protected BaseRequest doInBackground(Void... params) {
                    return buildShareRequest(packageName, str, shareData);
                }

                @Override
                protected void onPostExecute(BaseRequest request) {
                    super.onPostExecute(request);
                    // The token is null when no token has been loaded. If the SDK reports
                    // completion through ShareAuthListener, that listener saves the returned token
                    // and, for an enabled share, calls shareWeibo again.
                    String token=accessToken!=null?accessToken.getToken():null;
                    weiboApi.sendRequest(activity,request,authInfo,token,
                            new ShareAuthListener(activity,shareData));
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).hideWaiting();
                }
            }.execute();
        }
    }

    /**
     * Chooses one of three request shapes, each stamped with the current time in milliseconds as
     * its transaction string.
     */
    private static BaseRequest buildShareRequest(String packageName, String text, ShareInfo shareData) {
        BaseRequest request;
        // Position 1 sends only an image from the file path in extra data; the text argument is
        // not used in this branch.
        if (shareData.getPosition()==1) {
            WeiboMultiMessage multiMessage = new WeiboMultiMessage();
            multiMessage.imageObject=buildImageObject(shareData.getExtraData());
            SendMultiMessageToWeiboRequest sr = new SendMultiMessageToWeiboRequest();
            sr.transaction = String.valueOf(System.currentTimeMillis());
            sr.multiMessage=multiMessage;
            request =sr;
        } else if (!TextUtils.isEmpty(packageName) && weiboApi.getWeiboAppSupportAPI() >= 10351) {
            WeiboMultiMessage multiMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = text;
            multiMessage.textObject = textObject;
            multiMessage.imageObject = buildImageObjectFromUrl(packageName);
            SendMultiMessageToWeiboRequest sr = new SendMultiMessageToWeiboRequest();
            sr.transaction = String.valueOf(System.currentTimeMillis());
            sr.multiMessage = multiMessage;
            request = sr;
        } else {
            // 初始化微博的分享消息
            WeiboMessage weiboMessage = new WeiboMessage();
            // Fallback for an empty package name or a lower support value: the message carries
            // text only, so any image is dropped.
            TextObject to = new TextObject();
            to.text = text;
            weiboMessage.mediaObject = to;
            SendMessageToWeiboRequest sr = new SendMessageToWeiboRequest();
            sr.transaction = String.valueOf(System.currentTimeMillis());
            sr.message = weiboMessage;
            request = sr;
        }
        return request;
    }

    /**
     * Budget is 136 minus the text length minus half the URL length. Text of 100 with a 40-char
     * URL: 136-100-20=16, unchanged. Text of 130: 136-130-20=-14, so the first 116 chars are kept
     * plus "...". When the overflow is at least the text length, the text comes back unchanged;
     * null text is returned as null.
     */
    private static String truncateText(String shareText,String imageUrl){
        int strLen = 0;
        if (!TextUtils.isEmpty(shareText))
            strLen = shareText.length();
        int profili = 136 - strLen - (TextUtils.isEmpty(imageUrl) ? 0 : imageUrl
                .length() / 2);
        if (profili < 0 && strLen > Math.abs(profili))
            shareText=shareText.substring(0, strLen - Math.abs(profili))+ "...";
        return shareText;
    }

    /**
     * Tags shareData with a fixed file name, serializes it under the "shareData" extra, and
     * launches ShareActivity; a TROChapterActivity caller is finished once the launch is done.
     */
    private static void startShareActivity(Activity activity,ShareInfo shareData){
        shareData.setFileName("sina");
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareData", shareData);
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        if(activity instanceof TROChapterActivity){
            activity.finish();
        }
    }

    /**
     * A token already in memory wins over the stored one. AuthInfo and the share API are rebuilt
     * and registered on every call, before any share can use weiboApi.
     */
    public static void authorizeAndShare(Activity activity,ShareInfo shareData){
        if (accessToken == null)
            accessToken = ShareInfoUtil.readAccessToken(activity);
        authInfo = new AuthInfo(ApplicationInit.baseContext, appKey, redirectUrl,
        "direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, appKey);
        weiboApi.registerApp();

        // With a valid session an enabled share is sent at once and a disabled one opens
        // ShareActivity; otherwise SSO authorization runs and resumes the share afterwards.
        if (accessToken != null && accessToken.isSessionValid()) {
            if(shareData.isEnabled())
                shareWeibo(activity,shareData);
            else
                startShareActivity(activity,shareData);
        }else
            authorizeForShare(activity,shareData);
    }

    /**
     * Handles SSO results for the share flow; it updates the static accessToken field, unlike
     * LoginAuthListener.
     */
    private static class ShareAuthListener implements WeiboAuthListener{
        private Activity activity;
        private ShareInfo shareData;

        public ShareAuthListener(Activity activity, ShareInfo shareData) {
            this.activity = activity;
            this.shareData = shareData;
        }

        @Override
        public void onComplete(Bundle values) {
            Logger.debug("sina here1");
            // The token is rebuilt from the bundle's access_token and expires_in strings. An
            // invalid session falls through silently, with no toast and no share.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                        .format(new java.util.Date(accessToken
                                .getExpiresTime()));
                Logger.info("sina authorize success.  ExpiresTime:" + date);
                // The token is saved before the uid is parsed, so a failure further down still
                // leaves it stored.
                ShareInfoUtil.saveAccessToken(activity, accessToken);
                Logger.debug("sina here2");
                try {
                    // A missing or non-numeric uid makes Long.parseLong throw
                    // NumberFormatException. The catch then skips the toast and the share and
                    // reports a failed login.
                    long uid = Long.parseLong(values.getString("uid"));
                    fetchUserInfo(activity, uid, accessToken);
                    ToastUtil.showText(activity.getString(R.string.share_authorize_success));

                    // A null shareData means authorization ran without a pending share, as when
                    // authorizeForShare gets null; only a ShareSetActivity caller is refreshed.
                    if(shareData!=null){
                        Logger.debug("sina here3");
                        if(shareData.isEnabled())
                            shareWeibo(activity, shareData);
                        else
                            startShareActivity(activity,shareData);
                    }else {
                        if (activity!=null && activity instanceof ShareSetActivity) {
                            ((ShareSetActivity) activity).refreshLoggedIn();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    onLoginResult(activity, false, null, null, null);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Logger.debug("onWeiboException is "+ Log.getStackTraceString(e));
            // Shows a failure toast only; the share is not retried.
            ToastUtil.showText(activity.getString(R.string.share_authorize_fail));
        }

        @Override
        public void onCancel() {
            ToastUtil.showRes(R.string.share_click_cancel);
            Logger.info("sina authorize onCancel");
        }
    }

    /**
     * Reuses an existing AuthInfo and always builds a new SsoHandler. The handler is kept in the
     * public ssoHandler field, so it stays reachable after this method returns.
     */
    public static void authorizeForShare(Activity activity,ShareInfo shareData) {
        Logger.debug("sina here0");
        if(authInfo==null)
            authInfo = new AuthInfo(ApplicationInit.baseContext, appKey, redirectUrl,
        "direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new ShareAuthListener(activity,shareData));
    }

    /**
     * Same as authorizeSso, which always rebuilds AuthInfo and reports through LoginAuthListener
     * broadcasts instead of sharing.
     */
    public static void startLogin(Activity activity) {
        authorizeSso(activity);
    }

    public static void authorizeSso(Activity activity) {
        authInfo = new AuthInfo(ApplicationInit.baseContext, appKey, redirectUrl,
        "direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new LoginAuthListener(activity));
    }
    
    /**
     * With isLogin true the in-memory token survives. weiboApi is never reset here, so the share
     * API registered earlier stays in place.
     */
    public static void clearSession(boolean isLogin){
        if(!isLogin)
            accessToken=null;
        ssoHandler=null;
        userClient=null;
        shareClient=null;
        authInfo=null;
    }

    /**
     * The stored account is cleared only when isLogin is false. WebView cookies are removed in
     * both cases before the static state is reset.
     */
    public static void logout(Context mContext,boolean isLogin) {
        if(!isLogin)
            ShareInfoUtil.clearAccount(mContext);
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
        cookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        clearSession(isLogin);
    }

    /**
     * Receives HTTP-client share results from updateWeibo and shareWeibo.
     */
    private static class ShareRequestListener implements RequestListener{
        private Context context;
        private ShareInfo shareData;

        public ShareRequestListener(Context context, ShareInfo shareData) {
            this.context = context;
            this.shareData = shareData;
        }

        public void onComplete(String response) {
            Logger.info("weiboShare onComplete arg0 is " + response);
            // Disabled shares trigger a reward request or a prompt. With a caption, buildShareUrl
            // gets the caption as product id, the page count as entity type, and share type 4.
            if(shareData!=null) {
                if(!shareData.isEnabled()) {
                    if (shareData.getCaption() != null) {
                        fetchShareAction(buildShareUrl(shareData.getCaption(),shareData.getPageCount(), 4, MessageDialog.shareStatType));
                    }else{
                        // Runs on the main thread
                        Runnable myRunnable = new Runnable(){
                            public void run(){
                                // An optional web URL is requested and its result only logged; the
                                // prompt dialog below is shown either way.
                                if(shareData.getWebUrl()!=null) {
                                    NetRequest request = new NetRequest(Looper.getMainLooper());
                                    request.pull(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildUrl(shareData.getWebUrl()), NdActionData.class, null, null, new PullCallback<NdActionData>() {
                                        @Override
                                        public void onPulled(int status, NdActionData o, NetRequest.ResponseInfo responseInfo) {
                                            Logger.infoValue(status);
                                        }

                                        @Override
                                        public void onError(int status, int errorCode, NetRequest.ResponseInfo responseInfo) {
                                            Logger.infoValue(status);
                                        }
                                    }, true);
                                }
                                MessageDialog.hasShareMessage=true;
                                MessageDialog.shareMessage = context.getString(R.string.share_prompt_msg);
                                MessageDialog.showPendingDialog();
                            }
                        };
                        // Posting to the main looper runs the NetRequest and the dialog on the
                        // main thread, whatever thread delivers onComplete.
                        new Handler(Looper.getMainLooper()).post(myRunnable);
                    }
                }else{
                    if (shareData != null) {
                        // Enabled shares either notify BaseWebViewActivity, for auto-close shares,
                        // or send SHARE_SUCC_ACTION as a local broadcast through the application
                        // context.
                        if(shareData.isAutoClose()) {
                            BaseWebViewActivity.notifyShareResult(context, shareData);
                        }else{
                            Intent intent = new Intent(ShareDialog2.SHARE_SUCC_ACTION);
                            LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
                        }
                    }
                }
            }
        }

        /**
         * Only a toast is shown; no failure broadcast is sent, so SHARE_SUCC_ACTION receivers hear
         * nothing for this share.
         */
        public void onWeiboException(WeiboException e) {
            Logger.info("shareWeibo error is "+Log.getStackTraceString(e));
            ToastUtil.showText(context.getString(R.string.share_fail_msg));
        }
    }

    /**
     * Reports login results as local "com.nd.android.pandareader.login" broadcasts with
     * extra_platform 3. In the code, extra_status is 1 for a valid token, 2 for an invalid token
     * or an exception, and 3 for a cancel.
     */
    private static class LoginAuthListener implements WeiboAuthListener{
        private Activity activity;

        public LoginAuthListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
            Logger.info("sina authorize onCancel");
            Intent intent=new Intent("com.nd.android.pandareader.login");
            intent.putExtra("extra_platform", 3);
            intent.putExtra("extra_status", 3);
            LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
        }

        @Override
        public void onComplete(Bundle values) {
            // The waiting indicator is shown here but not hidden in this listener.
            if(activity!=null && activity instanceof BaseActivity)
                ((BaseActivity)activity).showWaiting(0);
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // This local token shadows the static field; it is neither saved nor stored, only sent
            // in the broadcast.
            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new java.util.Date(accessToken
                                .getExpiresTime()));
                Logger.info("sina authorize success.  ExpiresTime:" + date);

                Intent intent=new Intent("com.nd.android.pandareader.login");
                intent.putExtra("extra_platform",3);
                intent.putExtra("extra_status", 1);
                // A success broadcast carries the token and the uid as strings taken from the
                // bundle.
                intent.putExtra("extra_token",accessToken.getToken());
                intent.putExtra("extra_uid", values.getString("uid"));
                LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
            }else{
                sendLoginBroadcast();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An exception reports a failed login and then sends the status-2 broadcast.
            onLoginResult(activity, false, null, null, null);
            sendLoginBroadcast();
        }

        private void sendLoginBroadcast(){
            Intent intent=new Intent("com.nd.android.pandareader.login");
            intent.putExtra("extra_platform", 3);
            intent.putExtra("extra_status", 2);
            LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
        }
    }

    /**
     * Runs two lookups: a raw users/show.json download on a background thread whose bytes are only
     * logged, and requestUserInfo, which saves the user name.
     */
    private static void fetchUserInfo(final Activity activity, final long uid, final Oauth2AccessToken accessToken) {
        // userClient is rebuilt with the token of each call.
        userClient = new WeiboUserClient(activity, appKey, accessToken);

        // uid and token go straight into the query string; a null result from the download is
        // skipped before logging.
        final String queryUrl=AppConfig.WEIBO_API_URL+"users/show.json?uid="+uid+"&access_token="+accessToken.getToken();
        ThreadUtils.execute(new Runnable() {
            public void run() {
                byte[] ret=NetworkUtils.getInstance().downloadBytes(queryUrl,-1,
                        new DownloadRecorder.DownloadProgressCallback() {
                            @Override
                            public void onProgress(int downloadProgress) {
                            }
                        });
                if(ret!=null)
                    Logger.infoWithTag("xxxxx","uid="+uid+",自己读微博接口的结果："+new String(ret));
            }
        });
        
        // A response without "name" throws JSONException and counts as a failed login. A
        // ShareMenuActivity caller is finished on success, JSON failure and exception alike.
        userClient.requestUserInfo(uid, new RequestListener() {
            public void onComplete(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String name = json.getString("name");
                    ShareInfoUtil.saveUserName(activity, name);
                    if (activity!=null && activity instanceof ShareSetActivity) {
                        ((ShareSetActivity) activity).refreshUserName();
                    }
                    // Checks the accessToken parameter passed in, which shadows the static field
                    // of the same name.
                    if (accessToken != null && accessToken.isSessionValid()) {
                        Logger.infoWithTag("xxxxx","loginSuccess result is " + response);
                        onLoginResult(activity, true, json, uid+"", accessToken.getToken());
                    } else {
                        Logger.infoWithTag("xxxxx","loginSuccess failure");
                        onLoginResult(activity, false, null, null, null);
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                    onLoginResult(activity, false, null, null, null);
                }
                if (activity!=null && activity instanceof ShareMenuActivity)
                    activity.finish();
            }

            public void onWeiboException(WeiboException e) {
                if (activity!=null && activity instanceof ShareMenuActivity)
                    activity.finish();
                onLoginResult(activity, false, null, null, null);
            }
        });
    }

    private static void onLoginResult(Activity activity, boolean loginResult, JSONObject json, String uid, String token){
    }
    
    /**
     * UrlBuilder wraps only the base act=7001 URL; the rest is appended after it. Example: id p1,
     * entity 2, share 4, stat 1 gives
     * base&resType=2&id=p1&sharetype=4&sharestatistype=1&imei=<device>&acttype=16.
     */
    public static String buildShareUrl(String productId,int entityType, int shareType, int shareStatisType){
        return new StringBuffer(UrlBuilder.buildUrl(ServerConfig.baseUrl
                    + "/Service/Api.ashx?act=7001"))
                    .append("&resType=").append(entityType)
                    .append("&id=").append(productId)
                    .append("&sharetype=").append(shareType)
                    .append("&sharestatistype=").append(shareStatisType)
                    .append("&imei=")
                    .append(SystemInfo.getImei(ApplicationInit.baseContext))
                    .append("&acttype=" + 16)
                    .toString();
    }

    /**
     * A null URL is ignored; otherwise the URL passes through UrlBuilder.buildUrl again and the
     * callback is delivered on the main looper.
     */
    public static void fetchShareAction(String url){
        if(url == null){
            return;
        }
        
        NetRequest request = new NetRequest(Looper.getMainLooper());

        request.pull(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildUrl(url), NdActionData.class, null, null, new PullCallback<NdActionData>(){
            @Override
            public void onPulled(int status, NdActionData result, NetRequest.ResponseInfo responseInfo) {
                // A returned message is shown in the pending share dialog; a null message shows
                // nothing.
                if(result.message!=null){
                    Activity activity= ActivityStack.getInstance().getTopActivity();
                    MessageDialog.hasShareMessage = true;
                    if (result.message != null)
                        MessageDialog.shareMessage = result.message;
                    else
                        MessageDialog.shareMessage = activity.getString(R.string.share_reward_default);
                    MessageDialog.showPendingDialog();
                }
                // Share count and last share time are updated on every successful pull, even when
                // no dialog appears; actionNewCount is narrowed to int.
                ReaderSettings.setShareCount((int)result.actionNewCount);
                ReaderSettings.setLastShareTime(System.currentTimeMillis());
            }
            @Override
            public void onError(int status, int errorCode, NetRequest.ResponseInfo responseInfo) {
                Logger.infoValue(status);
            }
        }, true);
    }

    /**
     * A missing file gives a toast and an empty ImageObject. Otherwise the full bitmap becomes the
     * image, and a thumbnail made by prepareThumb is compressed to PNG, decoded back and set as
     * the thumb only when bytes came out.
     */
    private static ImageObject buildImageObject(String path) {
        File thumbFile=new File(path);
        if(!thumbFile.exists()){
            ToastUtil.showText("文件不存在");
            return new ImageObject();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);

        Bitmap sourceBitmap = DrawableUtils.prepareThumb(bitmap);
        byte[] data = DrawableUtils.compressToBytes(Bitmap.CompressFormat.PNG,
                sourceBitmap, 32768);
        bitmap.recycle();
        if (data != null && data.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageObject.setThumbImage(bitmap);
        }
        return imageObject;
    }

    /**
     * Loads the image at the given URL with the default cover as fallback; only a BitmapDrawable
     * is used, so any other drawable leaves the ImageObject empty. It runs from doInBackground in
     * shareWeibo.
     */
    private static ImageObject buildImageObjectFromUrl(String url) {
        ImageObject imageObject = new ImageObject();
        ImageLoader imageLoader = new ImageLoader(Looper.getMainLooper());
        Drawable shareDrawable = imageLoader.loadDrawable(-1, null, url, R.drawable.cover_def);
        if (shareDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) shareDrawable).getBitmap();
            imageObject.setImageObject(bitmap);

            Bitmap sourceBitmap = DrawableUtils.prepareThumb(bitmap);
            byte[] data = DrawableUtils.compressToBytes(Bitmap.CompressFormat.PNG,
                    sourceBitmap, 32768);
            if (data != null && data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imageObject.setThumbImage(bitmap);
            }
        }
        return imageObject;
    }
}
