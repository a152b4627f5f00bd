/*
 * Lets the user view their picture and, unless the screen is only for showing, replace it. A tap
 * on the choose button starts a pick, and the pick's result starts a 200 by 200 crop. The crop's
 * result is read back from cropUri, then base64-encoded on a background thread. The encoded form
 * goes back to the UI thread and is posted to the avatar URL. On success the account is refreshed
 * and the screen closes.
 */
package com.baidu.shucheng.ui.account;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.util.ImageCropUtils;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Shows the user's picture; unless it is only shown, the user picks a new one, crops it square and
 * it is sent to the book service as the new picture.
 */
public class ShowOrCropImageActivity extends SlidingBackActivity implements View.OnClickListener {

    /**
     * Set when the crop is launched and read when the crop's result comes back, so it carries the
     * output location between the two onActivityResult calls.
     */
    private Uri cropUri;
    private final NetRequest requestManager = new NetRequest();

    /**
     * The extras are read back in onCreate, and showOnly true hides the choose button.
     */
    public static void start(Context context, String imageUrl, boolean showOnly) {
        Intent intent = new Intent(context, ShowOrCropImageActivity.class);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("show_only", showOnly);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_or_crop_image);
        ImageLoader2.load(new ImageLoader(), getIntent().getStringExtra("image_url"),
                (ImageView) findViewById(R.id.crop_image), R.drawable.ic_default_avatar);
        View change = findViewById(R.id.crop_choose);
        // A launch without the show_only extra defaults to false, so the choose button is shown.
        change.setVisibility(getIntent().getBooleanExtra("show_only", false) ? View.GONE : View.VISIBLE);
        change.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Besides the choose button, only the back layout has this listener, so any other click
        // closes the screen.
        if (v.getId() == R.id.crop_choose) {
            ImageCropUtils.pickImage(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the screen unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ImageCropUtils.REQUEST_PICK && data != null && data.getData() != null) {
            // The crop always writes to the same cache file, so each new crop overwrites the
            // previous one.
            File out = new File(getCacheDir(), "avatar_crop.png");
            cropUri = ImageCropUtils.cropImage(this, data.getData(), 200, 200, out.getAbsolutePath());
        } else if (requestCode == ImageCropUtils.REQUEST_CROP && cropUri != null) {
            ImageCropUtils.deliverResult(this, cropUri);
            // The file is rebuilt from the path of the Uri the crop wrote to.
            upload(new File(cropUri.getPath()));
        }
    }

    private void upload(final File picture) {
        // The waiting dialog cannot be cancelled and stays up until send's callback hides it.
        showWaiting(false, 0);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ContentValues form = new ContentValues();
                try (InputStream in = new FileInputStream(picture)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // The loop reads the file in 8 KB chunks until read stops returning a positive
                    // count, which is -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    // NO_WRAP keeps the encoded picture on one line with no line breaks, under the
                    // form key image.
                    form.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                } catch (IOException e) {
                    // After a read failure the form is emptied, so send still runs but with no
                    // image entry.
                    form.clear();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send(form);
                    }
                });
            }
        });
    }

    private void send(ContentValues form) {
        // The form is the request body. Code 0 re-reads the profile and closes the screen;
        // anything else shows a toast and keeps the screen open.
        requestManager.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getUpdateAvatarUrl(), ApiResponse.class,
                form, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        if (data != null && data.getCode() == 0) {
                            // The profile is fetched again so that views showing the picture pick
                            // up the new one.
                            AccountManager.getInstance().refresh(true);
                            finish();
                        } else {
                            ToastUtil.show(R.string.change_nickname_failed);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        ToastUtil.show(R.string.change_nickname_failed);
                    }
                }, true);
    }
}
