/*
 * Lets a signed-in user change their display name, gender and avatar. onCreate takes the starting
 * values from the launching intent's extras ("img", "name", "gender", "account") and keeps the
 * name and gender as the baseline that isChanged compares against. An avatar change runs through a
 * chain of activity results: the photo dialog starts the camera (request 12) or the gallery
 * (request 11), both go through cropImage (request 13), and the cropped bitmap is uploaded at
 * once. The Done button uploads only a changed name or gender. The back button and the Back key
 * both go through confirmExit, which asks before throwing away unsaved edits.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookshelf.usergrade.AvatarUploadTask;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.common.DrawableInfo;
import com.baidu.shucheng91.common.ToastUtils;
import com.nd.android.pandareader.common.AvatarSize;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.nd.android.pandareader.util.DisplayUtils;
import com.nd.android.pandareader.util.theme.PhotoPickerView;
import com.nd.android.pandareader.util.skin.ProviderRegistry;
import com.nd.android.pandareaderlib.util.DebugLog;

import java.io.File;

public class UserEditActivity extends BaseActivity implements View.OnClickListener{
    private TextView backButton,//返回按钮
            accountText;//登陆账号
    TextView genderText;//性别
    EditText nameInput;//用户名编辑框
    private ImageView clearButton,//清除编辑框文字按钮
            avatarView,//头像
            moreGenderView; //性别的更多选择

    private byte[] avatarBytes;//用户头像信息
    /**
     * cameraImageName is the base name of the camera output file; it is set when the camera is
     * launched and read again in onActivityResult to rebuild the same external-storage ".jpg"
     * path.
     */
    private String account,originalName,cameraImageName = null;
    private AvatarSize avatarSize;//头像尺寸
    /**
     * Holds the last cropped avatar, or null if none was picked; the Done branch passes it on
     * together with the name and gender.
     */
    private Bitmap avatarBitmap = null;

    private AlertDialogBuilder photoDialog;//拍照或图库对话框
    private LinearLayout cameraLayout,galleryLayout;//拍照和图库
    TextView saveButton;//完成按钮

    int originalGender = -1;
    int gender = -1;

    Intent resultIntent;

    /**
     * These IDs are passed to showDialog and matched in onCreateDialog.
     */
    private final int genderDialogId = 1 , //性别dialog的标号
            photoDialogId = 2,//拍照或图库对话框
            exitDialogId = 3;//退出对话框
    private final String resultKey = "resultState/code";
    private final int genderArrayId = R.array.gender;

    Handler handler = new UserEditHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_activity);

        resultIntent = new Intent();
        avatarSize = DrawableInfo.getDrawableSize(R.drawable.default_big_avatar);
        // The avatar box is shrunk by 5 dp on each side; for example, with a 100 px drawable on a
        // 2.0 density screen, 5 dp is 10 px and the view becomes 90 px.
        avatarSize.height = avatarSize.height - DisplayUtils.dipToPx(5.0F);
        avatarSize.width = avatarSize.width - DisplayUtils.dipToPx(5.0F);

        //获取用户头像信息
        avatarBytes = getIntent().getExtras().getByteArray("img");
        //获取用户名称
        originalName = getIntent().getExtras().getString("name");
        //获取用户性别
        gender = getIntent().getExtras().getInt("gender");
        //获取用户登陆账号
        account = getIntent().getExtras().getString("account");

        View topBar = findViewById(R.id.layout_top);
        ((TextView)topBar.findViewById(R.id.name_label)).setText(R.string.edit_account);
        backButton = (TextView)topBar.findViewById(R.id.common_back);
        backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        saveButton = (TextView)topBar.findViewById(R.id.right_view);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.pad_text_complete);
        saveButton.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
        saveButton.setOnClickListener(this);
        saveButton.setEnabled(false);

        accountText = (TextView)findViewById(R.id.tv_account);
        accountText.setText(getString(R.string.usergrade_edit_account , account));
        nameInput = (EditText)findViewById(R.id.et_name);
        genderText = (TextView)findViewById(R.id.sp_gender);

        //设置头像尺寸、资源
        avatarView = (ImageView) findViewById(R.id.iv_change_head);
        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.height = avatarSize.height;
        params.width = avatarSize.width;
        avatarView.setLayoutParams(params);

        // Any gender outside 0..2 becomes 0 before it indexes the gender string array;
        // originalGender is set after this clamp, so the clamped value counts as unchanged.
        if(gender>2 || gender<0){
            gender = 0;
        }
        originalGender = gender;
        //性别列表
        String [] genderArray = getResources().getStringArray(genderArrayId);
        genderText.setText(genderArray[gender]);
        if(avatarBytes!=null){
            // The decoded image is scaled to the shrunk avatar size and passed through
            // toAvatarBitmap, the same steps the crop result uses for its preview.
            Bitmap bm = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
            bm = Bitmap.createScaledBitmap(bm, avatarSize.width, avatarSize.height, true);
            bm = DrawableInfo.toAvatarBitmap(bm);
            avatarView.setImageBitmap(bm);
        }

        clearButton = (ImageView)findViewById(R.id.iv_clear_name);
        moreGenderView = (ImageView)findViewById(R.id.more_gender);
        moreGenderView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        genderText.setOnClickListener(this);

        //设置原始名称
        nameInput.setText(originalName );
        //设置光标的选择范围
        nameInput.setSelection(originalName .length());
        //输入框变化监听
        nameInput.addTextChangedListener(new NameWatcher(this));

    }

    //用户名和性别比对
    final boolean isChanged(String name,int gender){
        // Callers pass originalGender, so this returns true when the trimmed name differs from the
        // original or the gender field has moved away from its starting value.
        return !((name.equals(originalName) && (this.gender==gender)));
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ly_from_camera://相机拍照
                if (null != photoDialog)
                    photoDialog.dismiss();
                try {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The current time in milliseconds gives each capture its own file name;
                    // onActivityResult needs the same value to find the photo.
                    cameraImageName = "" + System.currentTimeMillis();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), cameraImageName + ".jpg")));
                    startActivityForResult(intent, 12);
                } catch (Exception e) {
                    DebugLog.log("$$$ No Camera.");
                    ToastUtils.show(R.string.tip_no_camera);
                }
                break;
            case R.id.ly_from_gallery://图库选择
                if (null != photoDialog)
                    photoDialog.dismiss();
                try {
                    intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 11);
                } catch (Exception e) {
                    DebugLog.log("$$$ No Gallery.");
                    ToastUtils.show(R.string.tip_no_gallery);
                }
                break;
            case R.id.iv_change_head://头像修改
                showDialog(photoDialogId);
                break;
            case R.id.iv_clear_name://清除用户名
                nameInput.setText("");
                break;
            case R.id.sp_gender://性别选择
                showDialog(genderDialogId);
                break;
            case R.id.more_gender://更多性别选择的按钮
                showDialog(genderDialogId);
                break;
            case R.id.common_back://返回按钮
                confirmExit();
                break;
            case R.id.right_view://完成按钮
                DisplayUtils.hideKeyboard(this);
                String newName = getNameText();
                // getNameText trims, so a name made only of spaces is rejected here as empty.
                if("".equals(newName)){
                    ToastUtils.show(R.string.usergrade_edit_null_alert, Toast.LENGTH_SHORT);
                    return;
                }
                // With nothing changed the activity simply finishes and no upload task is started.
                if(isChanged(newName,originalGender))
                    new AvatarUploadTask(this,resultIntent,avatarBitmap,newName,gender).execute();
                else this.finish();
                break;
        }
    }

    //返回编辑框中输入的名称
    final String getNameText(){
        // Any null along the way yields "", so callers can compare the result without checking for
        // null.
        return (nameInput!=null && nameInput.getText() != null && nameInput.getText().toString() != null)?nameInput.getText().toString().trim():"";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 11:
                //图库选取
                if (null != data) {
                    cropImage(data.getData());
                }
                break;
            case 12://相机回调
                // The camera returns its photo through the file named at launch, so this branch
                // needs RESULT_OK and the saved name rather than the returned data.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(cameraImageName)) {
                    cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), cameraImageName + ".jpg")));
                }
                break;
            case 13://裁图回调
                if (null != data) {
                    // The bitmap comes back under "data" because cropImage asks for return-data;
                    // the preview uses a scaled avatar copy, while the full crop is uploaded at
                    // once with a fresh intent rather than resultIntent.
                    setMustShowWaiting(true);
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        avatarBitmap = (Bitmap) bundle.getParcelable("data");
                        if(avatarBitmap!=null){
                            Bitmap bm = Bitmap.createScaledBitmap(avatarBitmap, avatarSize.width, avatarSize.height, true);
                            bm = DrawableInfo.toAvatarBitmap(bm);
                            avatarView.setImageBitmap(bm);

                            final Intent intent = new Intent();
                            new AvatarUploadTask(UserEditActivity.this,intent,avatarBitmap).execute();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends the picked image to the crop action with a 1:1 aspect and a 200 x 200 output; the
     * result returns as request 13. If no activity can handle the intent, the exception is caught
     * and the gallery toast is shown.
     */
    private void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 13);
        } catch (Exception e) {
            DebugLog.log("$$$ No Gallery.");
            ToastUtils.show(R.string.tip_no_gallery);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case genderDialogId:
                return new AlertDialogBuilder.Builder(this)
                        .setTitle("性别")
                        .setItems(genderArrayId, gender, new GenderPickListener(this))
                        .setNegativeButton(R.string.cancel, new DialogCancelListener(this))
                        .create();

            case photoDialogId://拍照或图库对话框
                // The two rows in this layout send their clicks to onClick, whose camera and
                // gallery branches dismiss photoDialog; that is why the dialog is kept in a field.
                View menuView = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
                galleryLayout = (LinearLayout) menuView.findViewById(R.id.ly_from_gallery);
                cameraLayout = (LinearLayout) menuView.findViewById(R.id.ly_from_camera);
                galleryLayout.setOnClickListener(this);
                cameraLayout.setOnClickListener(this);

                photoDialog = new AlertDialogBuilder.Builder(this)
                        .setTitle(getString(R.string.usergrade_photo))
                        .setView(menuView)
                        .setNegativeButton(getString(R.string.cancel), new PhotoCancelListener(this))
                        .create();
                // Tapping outside does not close the dialog, so it closes only through its cancel
                // button or a camera/gallery choice.
                photoDialog.setCanceledOnTouchOutside(false);

                //注册对话框视图
                ProviderRegistry.getInstance().register(PhotoPickerView.class, menuView);
                return photoDialog;

            case exitDialogId://退出Dialog
                // BackYesListener and BackNoListener get the user's answer to leaving with unsaved
                // edits; this dialog is shown only from confirmExit.
                return new AlertDialogBuilder.Builder(this)
                        .setTitle(R.string.hite_humoral)
                        .setMessage(R.string.user_edit_back)
                        .setPositiveButton(R.string.label_yes, new BackYesListener(this))
                        .setNegativeButton(R.string.label_no, new BackNoListener(this))
                        .create();

            default:
                return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed and follows the same path as the top-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides the keyboard first; if the trimmed name or the gender differs from its starting value,
     * the exit dialog is shown, otherwise the activity finishes at once.
     */
    private void confirmExit(){
        DisplayUtils.hideKeyboard(this);
        //判断用户信息较原始信息是否有变化
        if(isChanged(getNameText(),originalGender))
            showDialog(exitDialogId);
        else this.finish();
    }
}
