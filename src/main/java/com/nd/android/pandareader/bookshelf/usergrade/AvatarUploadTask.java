package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import java.io.ByteArrayOutputStream;

/**
 * Sends the profile edits to the service (form POST: nickname and gender when given, the picture as
 * Base64 PNG when there is one) and puts them into the result intent; the answer goes to the
 * screen's handler (UserEditHandler). With no name it uploads only the picture.
 */
class AvatarUploadTask implements PullCallback<String> {

    private final UserEditActivity activity;
    private final Intent intent;
    private final Bitmap avatar;
    private final String name;
    private final int gender;

    AvatarUploadTask(UserEditActivity activity, Intent intent, Bitmap avatar) {
        this(activity, intent, avatar, null, -1);
    }

    AvatarUploadTask(UserEditActivity activity, Intent intent, Bitmap avatar, String name, int gender) {
        this.activity = activity;
        this.intent = intent;
        this.avatar = avatar;
        this.name = name;
        this.gender = gender;
    }

    void execute() {
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("nickname", name);
            values.put("gender", gender);
            intent.putExtra("name", name);
            intent.putExtra("gender", gender);
        }
        if (avatar != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            intent.putExtra("img", out.toByteArray());
        }
        activity.showWaiting(0);
        new NetRequest().request(NetRequest.RequestType.ACT, 0, UrlBuilder.getUserEditUrl(), String.class, values, null, this, true);
    }

    @Override
    public void onPulled(int id, String text, NetRequest.ResponseInfo info) {
        ApiResponse response = new ApiResponse(text);
        if (response.getCode() == 0) {
            activity.handler.sendEmptyMessage(name != null ? UserEditHandler.SAVED : UserEditHandler.AVATAR_SAVED);
        } else {
            activity.handler.obtainMessage(UserEditHandler.FAILED, response.getMessage()).sendToTarget();
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
        activity.handler.sendEmptyMessage(UserEditHandler.FAILED);
    }
}
