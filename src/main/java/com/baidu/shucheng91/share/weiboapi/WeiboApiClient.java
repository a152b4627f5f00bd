/*
 * Sends a Weibo open-API call on a background thread and hands its answer to a RequestListener on
 * the main thread. request schedules the work. send builds the URL or form with the account's
 * access token, reads the whole body, and turns any HTTP status of 400 or more into an
 * IOException. request reports that exception as a WeiboException, so each call that ends normally
 * or with an IOException gives the listener exactly one callback.
 */
package com.baidu.shucheng91.share.weiboapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng91.common.UrlBuilder;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls of the Weibo open API ({@link AppConfig#WEIBO_API_URL}) with the account's token, off the
 * main thread; the answer (or error) comes back on the main looper.
 */
class WeiboApiClient {

    protected final Context context;
    protected final String appKey;
    protected final Oauth2AccessToken accessToken;

    WeiboApiClient(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    /**
     * With no token object an empty string is used, so the call still goes out, with an empty
     * access_token.
     */
    protected String token() {
        return accessToken != null ? accessToken.getToken() : "";
    }

    /** GET (form null) or POST (form given) of the API path; "access_token" is added. */
    protected void request(final String path, final String form, final RequestListener listener) {
        // Created on the calling thread but bound to the main looper, so listener callbacks run on
        // the main thread whichever thread calls request.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String answer = send(path, form);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(answer);
                        }
                    });
                } catch (final IOException e) {
                    // Any IOException from send, including the one raised for an error status,
                    // reaches the listener as a WeiboException carrying its message.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(new WeiboException(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private String send(String path, String form) throws IOException {
        // The token is URL-encoded because it goes into either a query string or a form body.
        String auth = "access_token=" + UrlBuilder.encode(token());
        String url = AppConfig.WEIBO_API_URL + path;
        if (form == null) {
            // For a GET the token joins the query. A path "p" becomes "p?access_token=T", while a
            // URL already holding "?a=1" gets "&access_token=T" appended.
            url += (url.contains("?") ? "&" : "?") + auth;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // For a POST the token goes first in the body instead, so form must already be
            // URL-encoded pairs with no leading "&".
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((auth + "&" + form).getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream on error statuses, so error bodies are
            // read from getErrorStream, which can return null and leave the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            String text = body.toString("UTF-8");
            // The error body is kept in the message, for example "Weibo API 403: " followed by the
            // server's text.
            if (code >= 400) {
                throw new IOException("Weibo API " + code + ": " + text);
            }
            return text;
        } finally {
            // Disconnect runs even when writing the form or reading the body throws.
            connection.disconnect();
        }
    }
}
