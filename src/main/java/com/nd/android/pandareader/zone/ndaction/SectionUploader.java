/*
 * Builds a one-field form (key "sections") and sends it to the given URL as an ACT request through
 * NetRequest; the answer, read as an ApiResponse, goes to the caller's callback.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/** Sends the reader's reading-club channels (ids joined by commas, in order) to the club's section URL. */
public final class SectionUploader {

    private SectionUploader() {
    }

    public static void upload(Context context, String url, String sections, PullCallback<ApiResponse> callback) {
        // A null or empty URL sends nothing, so the callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ContentValues form = new ContentValues();
        form.put("sections", sections);
        new NetRequest().send(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, form, null, callback, true);
    }
}
