package com.baidu.shucheng91.share.weiboapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.baidu.shucheng91.common.UrlBuilder;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;

/**
 * The Weibo status API, used when no Weibo app is installed: a text status (statuses/update.json),
 * a status with a picture (statuses/upload.json) or with a picture's URL (statuses/upload_url_text.json).
 */
public class WeiboShareClient extends WeiboApiClient {

    public WeiboShareClient(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void update(String status, String lat, String lon, RequestListener listener) {
        request("statuses/update.json", form(status, lat, lon), listener);
    }

    public void uploadImage(String status, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        String form = form(status, lat, lon);
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            form += "&pic=" + UrlBuilder.encode(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        request("statuses/upload.json", form, listener);
    }

    public void uploadImageUrl(String status, String imageUrl, String picId, String lat, String lon,
                               RequestListener listener) {
        String form = form(status, lat, lon) + "&url=" + UrlBuilder.encode(imageUrl);
        if (picId != null) {
            form += "&pic_id=" + UrlBuilder.encode(picId);
        }
        request("statuses/upload_url_text.json", form, listener);
    }

    private static String form(String status, String lat, String lon) {
        String form = "status=" + UrlBuilder.encode(status);
        if (lat != null) {
            form += "&lat=" + UrlBuilder.encode(lat);
        }
        if (lon != null) {
            form += "&long=" + UrlBuilder.encode(lon);
        }
        return form;
    }
}
