/*
 * Chains up to two requests so that a profile change is reported once, as a whole: execute posts
 * the picture, its success calls sendName, and that success calls succeed. A null answer, a code
 * other than 0 or a network error at either step ends in fail instead. One NetRequest carries both
 * requests. Both succeed and fail hide the waiting sign before anything else.
 */
package com.baidu.shucheng91.bookshelf.usergrade;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.nd.android.pandareader.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Sends the signed-in user's new avatar (and, from the profile forms, the new name and gender) to the
 * book service: the picture to its avatar address, then the name and gender to its profile address.
 * On success the caller's intent gets the extras "avatar_url", "nick_name"/"name" and "gender" and
 * becomes the activity's result; the profile form (a name given) is closed. A screen of the app shows
 * its waiting sign meanwhile. Answers come on the main looper.
 */
public class AvatarUploadTask {

    /** Told the new avatar's address (null when only the name changed), or that the change failed. */
    public interface UploadCallback<T> {
        void onSuccess(T url);

        void onFailure();
    }

    private final Activity activity;
    private final Intent intent;
    private final Bitmap bitmap;
    private final String name;
    private final int gender;
    private final NetRequest netRequest = new NetRequest();
    /**
     * Optional; when unset, success still sets the activity's result and failure still shows its
     * toast, but no one else is told.
     */
    private UploadCallback<String> uploadCallback;

    public AvatarUploadTask(Activity activity, Intent intent, Bitmap bitmap) {
        // Avatar-only upload: the null name skips the profile request, and the gender of -1 then
        // only reaches the result extra "gender".
        this(activity, intent, bitmap, null, -1);
    }

    public AvatarUploadTask(Activity activity, Intent intent, Bitmap bitmap, String name, int gender) {
        this.activity = activity;
        this.intent = intent;
        this.bitmap = bitmap;
        this.name = name;
        this.gender = gender;
    }

    public void setUploadCallback(UploadCallback<String> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public void execute() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(0);
        }
        // No picture (a name-only edit): go straight to the profile step, which reports a null
        // avatar address.
        if (bitmap == null) {
            sendName(null);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        ContentValues form = new ContentValues();
        // The PNG at full quality travels as one unwrapped Base64 string in the form field
        // "image"; the ids 7001 and 7002 tell the two requests apart.
        form.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getUpdateAvatarUrl(), ApiResponse.class,
                form, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
                        // A rejected picture never reaches the profile step, so a name change is
                        // not sent after a failed avatar upload.
                        if (data != null && data.getCode() == 0) {
                            sendName(avatarOf(data));
                        } else {
                            fail();
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        fail();
                    }
                }, true);
    }

    /**
     * A missing "avatar" key, unparsable data or null data gives null rather than failing, so an
     * accepted upload still counts as a success, only without an address.
     */
    private static String avatarOf(ApiResponse data) {
        try {
            return new JSONObject(data.getData()).optString("avatar", null);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private void sendName(final String avatarUrl) {
        // With no name there is nothing to edit, so the avatar step's address is the final result.
        if (name == null) {
            succeed(avatarUrl);
            return;
        }
        ContentValues form = new ContentValues();
        form.put("nickname", name);
        form.put("gender", gender);
        netRequest.request(NetRequest.RequestType.ACT, 7002, UrlBuilder.getUserEditUrl(), ApiResponse.class,
                form, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
                        if (data != null && data.getCode() == 0) {
                            succeed(avatarUrl);
                        } else {
                            fail();
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        fail();
                    }
                }, true);
    }

    private void succeed(String avatarUrl) {
        hideWaiting();
        AccountManager.getInstance().refresh(true);
        // The extras and the result are set only when there is both an activity and an intent; the
        // callback below is told either way.
        if (activity != null && intent != null) {
            intent.putExtra("avatar_url", avatarUrl);
            intent.putExtra("nick_name", name);
            intent.putExtra("name", name);
            intent.putExtra("gender", gender);
            activity.setResult(Activity.RESULT_OK, intent);
            // Only the profile form (a name given) closes itself; an avatar-only caller stays open
            // with its result set.
            if (name != null) {
                activity.finish();
            }
        }
        if (uploadCallback != null) {
            uploadCallback.onSuccess(avatarUrl);
        }
    }

    private void hideWaiting() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }

    private void fail() {
        hideWaiting();
        // Failure leaves the activity's result untouched; only the toast and the callback report
        // it.
        ToastUtil.show(R.string.user_avater_edit_fail);
        if (uploadCallback != null) {
            uploadCallback.onFailure();
        }
    }
}
