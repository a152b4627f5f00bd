/*
 * Shows a full-width, untitled dialog that lets the user pick a gallery image or take a photo for
 * a new avatar, or cancel. Either source is handed to the system crop activity for a 1:1, 200x200
 * result. The cropped bitmap is read back along a device-specific path, passed to the listener's
 * onBitmap, and then uploaded with AvatarUploadTask. The upload outcome reaches the listener's
 * onResult. The values photoName and imageUri link each launched activity to its later result,
 * which arrives in onActivityResult under request code 11 (gallery), 12 (camera) or 13 (crop).
 */
package com.baidu.shucheng91.zone.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.usergrade.AvatarUploadTask;
import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 更换头像弹窗
 */
public class ChangeAvatarFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set through setListener and may stay null; each callback site checks for null first.
     */
    private ChangeAvatarFragment.AvatarCallback listener;
    /**
     * Millisecond timestamp set on every gallery or camera click; it names the file
     * "<photoName>.jpg" in the external storage root, e.g. "123" gives "123.jpg", which both the
     * camera capture and the Xiaomi crop output use.
     */
    private String photoName = null;
    /**
     * Both imageUri and photoName go into the saved state, so they survive a recreation of the
     * fragment.
     */
    private Uri imageUri;

    public static String getSimpleClassName() {
        return ChangeAvatarFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before the dialog is built, so it comes ahead of super.onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.nd_alert_dialog);
        super.onCreate(savedInstanceState);
        // Restoring here lets a result that arrives after the fragment was recreated still find
        // the camera file and the media-store URI.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("bitmap_uri");
            photoName = savedInstanceState.getString("photo_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getDialog().getWindow();
        // The transparent window background and MATCH_PARENT width let the inflated layout supply
        // its own background and span the screen.
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = w.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(params);

        return inflater.inflate(R.layout.dialog_change_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three rows are routed to onClick, which dispatches on the view id.
        view.findViewById(R.id.ly_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.ly_from_camera).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("bitmap_uri", imageUri);
        outState.putString("photo_name", photoName);
    }

    public void setListener(AvatarCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_from_gallery:
                try {
                    //从相册中取
                    photoName = System.currentTimeMillis() + "";
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // If no activity can handle the pick, startActivityForResult throws, and the
                    // toast below is shown instead.
                    startActivityForResult(intent, 11);
                } catch (Exception e) {
                    Logger.debug("$$$ No Gallery.");
                    ToastUtil.showToast(R.string.tip_no_gallery, 17, 0);
                }
                break;
            case R.id.ly_from_camera:
                try {                    // 拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    photoName = System.currentTimeMillis() + "";
                    // The camera writes the full photo to this file, so the request-12 branch
                    // reloads it by name rather than reading the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName + ".jpg")));
                    startActivityForResult(intent, 12);
                } catch (Exception e) {
                    Logger.debug("$$$ No Camera.");
                    ToastUtil.showToast(R.string.tip_no_camera, 17, 0);
                }
                break;
            case R.id.button_cancel:
                try {
                    dismiss();
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED, at any stage, counts as success; a cancel closes
        // the whole dialog.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 11:    // 从相册中选择
                    if (data != null) {
                        startCrop(data.getData());
                    }
                    break;
                case 12:    // 从相机中拍摄
                    // If the photo file is missing, nothing is cropped and the dialog stays open.
                    if (!TextUtils.isEmpty(photoName)) {
                        File f = new File(Environment.getExternalStorageDirectory(), photoName + ".jpg");
                        if (f.isFile()) {
                            startCrop(Uri.fromFile(f));
                        }
                    }
                    break;
                case 13:    // 裁剪完成
                    // The dialog is closed before decoding. On a BaseActivity host a waiting state
                    // is turned on before the decode and upload start.
                    dismiss();
                    if (data != null) {
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof BaseActivity) {
                            ((BaseActivity) activity).setMustShowWaiting(true);
                        }
                        handleCropResult(data);
                    }
                    break;
            }
        } else {
            dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 启动系统裁剪进程
     */
    private void startCrop(Uri uri) {
        try {
            // On Android 6.0 or higher the source is copied into the media store, adding a copy to
            // it on each crop, and the new content URI is kept in imageUri. The last fallback in
            // handleCropResult can then read it when the crop returns no bitmap. On IOException
            // the original uri is cropped instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    ContentResolver resolver = getActivity().getContentResolver();
                    // 先将 Uri 转换成媒体库的 Uri
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(resolver, MediaStore.Images.Media.getBitmap(resolver, uri), "", ""));
                    imageUri = uri;
                } catch (IOException e) {
                    Logger.error(e);
                }
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);

            // 设置宽高比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // 设置裁剪图片宽高
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            // On devices where needsDataReturn is true, return-data is false, so the crop app
            // hands back a URI instead of a bitmap extra.
            intent.putExtra("return-data", !needsDataReturn());
            // On Xiaomi with Android 8.0 or higher, the crop output goes to photoName.jpg,
            // overwriting the camera photo when that was the source.
            if (needsOutputFile()) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName + ".jpg")));
            }
            // Any failure while building or launching the crop ends in the same "no gallery"
            // toast, even when the photo came from the camera.
            startActivityForResult(intent, 13);
        } catch (Exception e) {
            Logger.debug("$$$ No Gallery.");
            ToastUtil.showToast(R.string.tip_no_gallery, 17, 0);
        }
    }

    /**
     * 360（7.1 及以上）或 QK1607 设备：裁剪结果通过返回的 Uri 读取，而非 data
     */
    private boolean needsDataReturn() {
        // True on "360" devices with Android 7.1 or higher, or when the device name is exactly
        // "QK1607".
        return ("360".equals(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) || Build.DEVICE.equals("QK1607");
    }

    /**
     * 小米 8.0 及以上：裁剪结果写入输出文件
     */
    private boolean needsOutputFile(){
        return isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isXiaomi(){
        String manufacturer = Build.MANUFACTURER;
        // Prints the manufacturer to standard output on every call; the match is exact and
        // case-sensitive.
        System.out.println("Build.MANUFACTURER = " + manufacturer);
        return manufacturer.equals("Xiaomi");
    }

    /**
     * 处理裁剪结果
     */
    private void handleCropResult(Intent data) {
        // The branches are tried in a fixed order and only the first that applies is used: the
        // Xiaomi file, then the 360/QK1607 URI, then the "data" extra, then the saved imageUri on
        // Android 6.0 or higher. For example, on Xiaomi with Android 8.0 or higher a bundled
        // bitmap is ignored.
        Bitmap bitmap = null;
        Bundle bundle = data.getExtras();

        if (needsOutputFile()) {
            try {
                bitmap = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), photoName + ".jpg").getAbsolutePath());
            } catch (Throwable e) {
                Logger.error(e);
            }
            // Clearing imageUri after a branch has used its own source keeps a stale media-store
            // URI from being read by a later crop.
            imageUri = null;
        } else if (needsDataReturn()) {
            Uri newUri = data.getData();
            if (newUri != null) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    // If the host activity is gone, the method returns without a toast, callback
                    // or upload.
                    return;
                }
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), newUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageUri = null;
            }
        } else if (bundle != null) {
            bitmap = bundle.getParcelable("data");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && imageUri != null) {
            try {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                imageUri = null;
            } catch (IOException e) {
                Logger.error(e);
            }
        }

        // A null bitmap, whether every read failed or no branch applied, gives the edit-failed
        // toast and no upload.
        if (bitmap != null) {
            if (listener != null) {    // 回调裁剪结果
                listener.onBitmap(bitmap);
            }

            // The upload gets a fresh, empty Intent together with the cropped bitmap.
            AvatarUploadTask avatarUploadTask = new AvatarUploadTask(getActivity(), new Intent(), bitmap);
            avatarUploadTask.setUploadCallback(uploadCallback);
            avatarUploadTask.execute();

        }  else {
            ToastUtil.showFormattedToast(R.string.user_avater_edit_fail);
        }
    }

    /**
     * Converts the upload outcome into the status codes documented on AvatarCallback.onResult: 0
     * with the new URL, or -1 with null.
     */
    private AvatarUploadTask.UploadCallback<String> uploadCallback = new AvatarUploadTask.UploadCallback<String>() {
        @Override
        public void onSuccess(String url) {
            if (listener != null) {
                listener.onResult(0, url);
            }
        }

        @Override
        public void onFailure() {
            if (listener != null) {
                listener.onResult(-1, null);
            }
        }
    };

    /**
     * Implemented by the host and registered with setListener. onBitmap fires before the upload
     * starts, and onResult fires once the upload finishes.
     */
    public interface AvatarCallback {

        /**
         * 返回裁剪后的图片
         */
        void onBitmap(Bitmap bitmap);

        /**
         *  更换头像的接口响应结果
         * @param status 0: 更换成功   -1: 更换失败
         * @param url 头像的新地址
         */
        void onResult(int status, String url);
    }
}
