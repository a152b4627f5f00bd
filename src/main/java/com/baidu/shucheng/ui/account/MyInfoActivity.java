/*
 * Shows and edits the signed-in user's profile: avatar, id, registration date, nickname, gender,
 * phone, password state, bio, and whether each of three third-party accounts is bound. onCreate
 * finds the views. initData then registers two AccountManager listeners that repaint the fields
 * through bindUserInfo, asks for the current profile, fetches the OAuth binding list and attaches
 * a hidden LoginFragment used to start bindings. Row taps in onClick open editor screens, a gender
 * dialog, a storage permission request for the avatar, or an unbind confirmation. The unbind
 * result is written back into oAuthList by OAuthUnbindCallback. userInfo, oAuthBean and oAuthList
 * start null; hasPhone and hasOAuthBound together decide whether the password row is shown.
 */
package com.baidu.shucheng.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.ClientOAuthBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.home.UpdateSignatureActivity;
import com.baidu.shucheng.util.permission.PermissionDialog;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;
import com.tencent.tauth.Tencent;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

import java.util.HashMap;
import java.util.List;

public class MyInfoActivity extends SlidingBackActivity implements View.OnClickListener,
        LoginFragment.LoginCallback, PermissionUtils.PermissionCallback {
    private RelativeLayout avatarLayout;
    private RoundImageView avatarImage;

    private FrameLayout userIdLayout;
    private TextView userIdText;

    private FrameLayout regDateLayout;
    private TextView regDateText;

    private FrameLayout nickNameLayout;
    private TextView nickNameText;

    private FrameLayout sexLayout;
    private TextView sexText;

    private FrameLayout phoneLayout;
    private TextView phoneText;

    private FrameLayout passwordLayout;
    private TextView passwordText;

    private FrameLayout weixinLayout;
    private TextView weixinText;

    private FrameLayout qqLayout;
    private TextView qqText;

    private FrameLayout weiboLayout;
    private TextView weiboText;

    private FrameLayout bioLayout;
    private TextView bioText;

    /**
     * Registered in initData, handed to the first getUserInfo request, and removed in onDestroy.
     */
    private AccountDataChangeListener accountDataChangeListener;

    /**
     * Repaints the same way as accountDataChangeListener and is removed separately in onDestroy.
     */
    private AccountDataChangeListener userInfoChangeListener;

    /**
     * Latest profile from AccountManager, null until the first non-null callback; every onClick
     * branch that reads it checks for null first.
     */
    private UserInfoBean userInfo;

    /**
     * Written by updatePhoneText; together with hasOAuthBound it hides the password row.
     */
    private boolean hasPhone;

    /**
     * Set true by updateOAuthView for any provider with status 1; only the null-list branch of
     * applyOAuthList sets it back to false.
     */
    private boolean hasOAuthBound;

    private AccountManager accountManager;

    /**
     * Non-null only after loadOAuthInfo parses a successful response; the three provider rows
     * treat null as not signed in.
     */
    private ClientOAuthBean oAuthBean;
    /**
     * Package-visible because OAuthUnbindCallback clears a provider's flag here directly after a
     * successful unbind.
     */
    ClientOAuthBean.OAuthList oAuthList;

    /**
     * Hidden fragment in R.id.oauth_login created with key_binding true; unbound provider rows
     * call its start methods, and onLoginSuccess reloads the binding list.
     */
    private LoginFragment bindingFragment;

    /**
     * Shared with bindingFragment through setRequestSender; created in initData before
     * loadOAuthInfo sends with it.
     */
    NetRequest requestManager;

    /**
     * Unknown codes fall back to the nickname-failure text. That includes the -1 that
     * OAuthUnbindCallback passes for a null response.
     */
    final void showErrorByCode(int errCode) {
        String message;
        switch (errCode) {
            case 10002:
                message = getString(R.string.account_unbind_failed);
                break;
            case 11002:
                message = getString(R.string.change_nickname_failed);
                break;
            case 11003:
                message = getString(R.string.unbind_needs_phone);
                break;
            default:
                message = getString(R.string.change_nickname_failed);
                break;
        }
        ToastUtil.show(message);
    }

    /**
     * Status 1 shows the bound text in red and marks hasOAuthBound; any other value shows the
     * unbound text. The flag is never cleared here, so one bound provider keeps it true. Callers
     * refresh the password row themselves.
     */
    final void updateOAuthView(TextView view, int status) {
        if (status == 1) {
            hasOAuthBound = true;
            view.setText(getString(R.string.account_binded));
            view.setTextColor(getResources().getColor(R.color.default_red_color));
        } else {
            view.setText(getString(R.string.account_no_binded));
            view.setTextColor(getResources().getColor(R.color.default_left_tab_text_color_normal));
        }
    }

    /**
     * Shows the phone or the unbound text, then records hasPhone and re-evaluates the password
     * row, so that row follows every profile repaint.
     */
    private void updatePhoneText(String phone) {
        if (TextUtils.isEmpty(phone)) {
            phoneText.setText(getString(R.string.account_no_binded));
            phoneText.setTextColor(getResources().getColor(R.color.default_left_tab_text_color_normal));
            hasPhone = false;
        } else {
            // Mask the middle digits of a full-length phone number
            if (phone.length() >= 11) {
                // A number of 11 or more characters keeps its first three characters and
                // everything from index 7, so 13812345678 becomes 138****5678. Shorter values are
                // shown as they are.
                StringBuilder builder = new StringBuilder();
                builder.append(phone.substring(0, 3)).append("****")
                        .append(phone.substring(7, phone.length()));
                phone = builder.toString();
            }
            phoneText.setText(phone);
            phoneText.setTextColor(getResources().getColor(R.color.default_red_color));
            hasPhone = true;
        }
        updatePasswordEntryVisibility();
    }

    /**
     * Gate before an unbind dialog. It needs a network and a bound phone, and toasts the reason
     * otherwise. Callers have already checked that userInfo is non-null.
     */
    private boolean checkPhoneBindable() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(R.string.net_status_no);
            return false;
        }
        if (TextUtils.isEmpty(userInfo.getUserPhone())) {
            ToastUtil.show(R.string.unbind_needs_phone);
            return false;
        }
        return true;
    }

    /**
     * Must run after initView, because the listeners and applyOAuthList write into the views that
     * initView looked up.
     */
    private void initData() {
        Intent intent = getIntent();
        // The from extra set by start becomes the source of the userProfile stat event; a missing
        // extra records null.
        if (intent != null) {
            String from = intent.getStringExtra("from");
            HashMap<String, Object> map = new HashMap<>();
            map.put("source", from);
            StatHelper.recordEvent(ApplicationInit.baseContext, "userProfile",
                    null, map);
        }
        // Created first because loadOAuthInfo and setRequestSender below both use it.
        requestManager = new NetRequest();
        accountManager = AccountManager.getInstance();
        accountDataChangeListener = getAccountDataChangeListener();
        // Both listeners are removed in onDestroy.
        accountManager.addListener(accountDataChangeListener);
        userInfoChangeListener = new UserInfoChangeListener() {
            @Override
            public void onUserInfoChange(final UserInfoBean info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null updates are ignored so the last shown values stay on screen.
                        if (info == null) {
                            return;
                        }
                        userInfo = null;
                        userInfo = info;
                        bindUserInfo(info);
                    }
                });
            }
        };
        accountManager.addListener(userInfoChangeListener);
        // The signed-in user's profile as held (read first when none is).
        accountManager.getUserInfo(accountDataChangeListener);
        loadOAuthInfo();
        // Reuses a fragment already in the container after the activity is recreated; a new hidden
        // one is added only when none is found, so recreation does not stack duplicates.
        bindingFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.oauth_login);
        if (bindingFragment == null) {
            bindingFragment = LoginFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_binding", true);
            bindingFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.oauth_login, bindingFragment).hide
                    (bindingFragment).commitAllowingStateLoss();
        }
        bindingFragment.setRequestSender(requestManager);

        // The action_binded_phone local broadcast triggers phoneBindReceiver, which refreshes the
        // account; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("action_binded_phone");
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneBindReceiver, filter);
    }

    // The password entry is only offered when neither a phone nor an OAuth account is bound
    private void updatePasswordEntryVisibility() {
        // Skips the update if the row has not been looked up yet.
        if (passwordLayout == null) {
            return;
        }
        // For example, an empty phone with all three providers unbound gives VISIBLE; any bound
        // phone or provider gives GONE.
        if (!hasPhone && !hasOAuthBound) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints every profile field from a non-null bean; both listeners reach it only after their
     * null check.
     */
    private void bindUserInfo(UserInfoBean info) {
        ImageLoader2.load(new ImageLoader(), info.getUserHeadImg(), avatarImage, R.drawable.ic_default_avatar);
        userIdText.setText(info.getUserID());
        // The value is scaled by 1000 for formatDate. The L suffix keeps the product in long
        // arithmetic, so 1500000000 becomes 1500000000000 instead of overflowing int.
        regDateText.setText(Utils.formatDate(info.getRegDate() * 1000L));
        nickNameText.setText(info.getNickName());
        bioText.setText(info.getBio());
        // 1 and 2 pick the male and female text; 0 or any other value shows the unset text.
        if (info.getUSexy() == 1) {
            sexText.setText(getString(R.string.sex_male));
        } else if (info.getUSexy() == 2) {
            sexText.setText(getString(R.string.sex_female));
        } else {
            sexText.setText(getString(R.string.sex_unused));
        }
        updatePhoneText(info.getUserPhone());
        // false shows the no-password prompt in red; true shows the password-setting text in the
        // normal colour.
        if (!info.getSetpwd()) {
            passwordText.setText(getString(R.string.account_no_having_password));
            passwordText.setTextColor(getResources().getColor(R.color.default_red_color));
        } else {
            passwordText.setText(getString(R.string.account_password_setting));
            passwordText.setTextColor(getResources().getColor(R.color.default_left_tab_text_color_normal));
        }
    }

    /**
     * Preselects the item for the stored value: 1 maps to index 0, 2 to index 1 and 0 to index 2.
     */
    private void showGenderDialog() {
        // Stored value 0 (unset) is the last dialog item, 1 and 2 come first
        int userSex = userInfo.getUSexy();
        if (userSex == 0) {
            userSex = 2;
        } else {
            userSex -= 1;
        }
        final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle(R.string.tip_select_sex);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(R.array.sex_array, userSex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Converts the chosen index back to a stored value: index 0 sends 1, index 1 sends
                // 2 and index 2 sends 0.
                dialog.cancel();
                if (which == 2) {
                    which = 0;
                } else {
                    which += 1;
                }
                // Only the gender slot carries a value; the other three arguments are empty
                // strings passed on to buildUpdateUserInfoUrl.
                updateGender("", which + "", "", "");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the wait indicator until either callback hides it. On code 0 it toasts the server
     * message and calls refresh(true); this method never touches sexText, so the row changes only
     * when a listener delivers a new profile. A non-zero code only toasts, and a null response
     * shows nothing.
     */
    private void updateGender(String authCode, String gender, String nickName, String bio) {
        showWaiting(false, 0);
        String url = UrlBuilder.buildUpdateUserInfoUrl(authCode, gender, nickName, bio);
        requestManager.send(url, ApiResponse.class, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int reqType, ApiResponse data, NetRequest.ResponseInfo
                    responseInfo) {
                hideWaiting();
                if (data != null && data.getCode() == 0) {
                    ToastUtil.show(data.getMessage());
                    AccountManager.getInstance().refresh(true);
                } else if (data != null) {
                    ToastUtil.show(data.getMessage());
                }
            }

            @Override
            public void onError(int requestType, int errCode, NetRequest.ResponseInfo responseInfo) {
                hideWaiting();
                // Transport failures get a fixed message, since no server message is available.
                ToastUtil.show("性别修改失败");
            }
        });
    }

    /**
     * Looks up each row and its value text, and routes every row click plus back to onClick.
     */
    private void initView() {
        View backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        backLayout.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.title_my_info);

        avatarLayout = (RelativeLayout) findViewById(R.id.layout_avatar);
        avatarImage = (RoundImageView) findViewById(R.id.user_avatar);
        avatarImage.setIsCircular(true);

        userIdLayout = (FrameLayout) findViewById(R.id.item_userid_layout);
        userIdText = (TextView) findViewById(R.id.user_id_text);

        regDateLayout = (FrameLayout) findViewById(R.id.item_regdate_layout);
        regDateText = (TextView) findViewById(R.id.item_regdate_text);

        nickNameLayout = (FrameLayout) findViewById(R.id.name_layout);
        nickNameText = (TextView) findViewById(R.id.nick_name_text);

        sexLayout = (FrameLayout) findViewById(R.id.sex_layout);
        sexText = (TextView) findViewById(R.id.sex_text);

        phoneLayout = (FrameLayout) findViewById(R.id.phone_layout);
        phoneText = (TextView) findViewById(R.id.phone_text);

        passwordLayout = (FrameLayout) findViewById(R.id.password_layout);
        passwordText = (TextView) findViewById(R.id.password_text);

        weixinLayout = (FrameLayout) findViewById(R.id.weixin_layout);
        weixinText = (TextView) findViewById(R.id.weixin_text);

        qqLayout = (FrameLayout) findViewById(R.id.qq_layout);
        qqText = (TextView) findViewById(R.id.qq_text);

        weiboLayout = (FrameLayout) findViewById(R.id.weibo_layout);
        weiboText = (TextView) findViewById(R.id.weibo_text);

        bioLayout = (FrameLayout) findViewById(R.id.item_bio_layout);
        bioText = (TextView) findViewById(R.id.item_bio_text);

        avatarLayout.setOnClickListener(this);
        userIdLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        bioLayout.setOnClickListener(this);
    }

    /**
     * Only a code-0 response whose non-empty data string parses through ClientOAuthBean.getIns to
     * a non-null bean replaces oAuthBean and oAuthList. Any other outcome, including onError,
     * keeps the previous values and only hides the wait indicator.
     */
    public void loadOAuthInfo() {
        showWaiting(false, 0);
        requestManager.send(NetRequest.RequestType.ACT, 7001, UrlBuilder.getOAuthInfoUrl(),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int reqType, ApiResponse data, NetRequest.ResponseInfo
                            responseInfo) {
                        hideWaiting();
                        if (data != null && data.getCode() == 0) {
                            String oAuthInfo = data.getData();
                            if (!TextUtils.isEmpty(oAuthInfo)) {
                                ClientOAuthBean bean = ClientOAuthBean.getIns(oAuthInfo);
                                if (bean != null) {
                                    oAuthBean = null;
                                    oAuthList = null;
                                    oAuthBean = bean;
                                    oAuthList = bean.getList();
                                    applyOAuthList(oAuthList);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int requestType, int errCode, NetRequest.ResponseInfo
                            responseInfo) {
                        hideWaiting();
                    }
                }, true);
    }

    /**
     * A null list paints all three rows as unbound; a non-null list paints each row from its own
     * status. Either way the password row is re-evaluated afterwards.
     */
    private void applyOAuthList(ClientOAuthBean.OAuthList oAuthList) {
        if (oAuthList != null) {
            updateOAuthView(qqText, oAuthList.getQq());
            updateOAuthView(weixinText, oAuthList.getWeixin());
            updateOAuthView(weiboText, oAuthList.getWeibo());
        } else {
            // Cleared here because updateOAuthView with status 0 leaves the flag as it was.
            hasOAuthBound = false;
            updateOAuthView(qqText, 0);
            updateOAuthView(weixinText, 0);
            updateOAuthView(weiboText, 0);
        }
        updatePasswordEntryVisibility();
    }

    @Override
    public void onLoginSuccess() {
        loadOAuthInfo();
    }

    @Override
    public void onGranted(List<String> list) {
        ShowOrCropImageActivity.start(this, userInfo.getUserHeadImg(), false);
    }

    /**
     * bindType 0 is WeChat, 1 is QQ and 2 is Weibo. These are the same codes OAuthUnbindCallback
     * uses to clear the matching flag. Any other value leaves the provider name empty.
     */
    public void confirmUnbind(TextView view, int bindType) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle(R.string.account_unbind);
        builder.setMessage(getString(R.string.tip_unbind, (bindType == 0 ? getString(R.string
                .login_type_wx) : (bindType == 1 ? getString(R.string
                .login_type_qq) : (bindType == 2 ? getString(R.string.login_type_wb) : "")))));
        // OAuthUnbindCallback later reads this bindType and view from the listener to clear the
        // flag and repaint the row; Cancel has no listener and simply dismisses.
        builder.setPositiveButton(R.string.ok, new UnbindDialogListener(this, bindType, view));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Posts each non-null update to the UI thread before touching views, and replaces userInfo
     * with it.
     */
    public AccountDataChangeListener getAccountDataChangeListener() {
        return new UserInfoChangeListener() {
            @Override
            public void onUserInfoChange(final UserInfoBean info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            userInfo = null;
                            userInfo = info;
                            bindUserInfo(info);
                        }
                    }
                });
            }
        };
    }

    /**
     * Any matching broadcast forces a refresh; the phone row changes only when a listener delivers
     * the refreshed profile.
     */
    BroadcastReceiver phoneBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager.getInstance().refresh(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11101 goes to Tencent.onActivityResultData. Every result also goes to the
        // static Weibo SSO handler while one is set.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
        if (WeiboShareHelper.ssoHandler != null) {
            WeiboShareHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Throttles taps with a 1000 interval; a rejected tap does nothing.
        if (!Utils.checkClickInterval(1000)) {
            return;
        }

        switch (v.getId()) {
            case R.id.name_layout:
                if (userInfo != null) {
                    UpdateNickActivity.start(this, userInfo.getNickName());
                }
                break;
            case R.id.layout_avatar:
                if (userInfo == null) {
                    return;
                }
                // Avatar editing needs storage permission: onGranted opens the image screen and
                // onDenied shows the save-failure message.
                PermissionUtils utils = PermissionUtils.forPermissions(PermissionUtils.STORAGE_PERMISSIONS);
                utils.setCallback(this);
                utils.requestPermissions();
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.sex_layout:
                if (userInfo != null) {
                    showGenderDialog();
                }
                break;
            case R.id.password_layout:
                if (userInfo != null) {
                    // The current setpwd flag becomes the reset extra, so a user who already has a
                    // password must enter the old one.
                    SetPasswordActivity.start(this, userInfo.getSetpwd());
                }
                break;
            case R.id.weixin_layout:
                // Each provider row needs both a profile and a loaded binding list. A provider
                // with status 1 goes through checkPhoneBindable and the confirm dialog. An unbound
                // provider, or a null list, starts that row's login through bindingFragment.
                if (userInfo != null && oAuthBean != null) {
                    if (oAuthList != null && oAuthList.getWeixin() == 1) {
                        if (checkPhoneBindable()) {
                            confirmUnbind(weixinText, 0);
                        }
                    } else {
                        bindingFragment.startPhoneLogin();
                    }
                } else {
                    ToastUtil.show(getString(R.string.change_nickname_not_login));
                }
                break;
            case R.id.qq_layout:
                if (userInfo != null && oAuthBean != null) {
                    if (oAuthList != null && oAuthList.getQq() == 1) {
                        if (checkPhoneBindable()) {
                            confirmUnbind(qqText, 1);
                        }
                    } else {
                        bindingFragment.startAuthLogin();
                    }
                } else {
                    ToastUtil.show(getString(R.string.change_nickname_not_login));
                }
                break;
            case R.id.weibo_layout:
                if (userInfo != null && oAuthBean != null) {
                    if (oAuthList != null && oAuthList.getWeibo() == 1) {
                        if (checkPhoneBindable()) {
                            confirmUnbind(weiboText, 2);
                        }
                    } else {
                        bindingFragment.startShareLogin();
                    }
                } else {
                    ToastUtil.show(getString(R.string.change_nickname_not_login));
                }
                break;
            case R.id.phone_layout:
                if (userInfo != null) {
                    String phoneNumber = userInfo.getUserPhone();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        BindPhoneActivity.launch(this, phoneNumber, null, 1);
                    } else {
                        BindPhoneActivity.launch(this, null, null, 0);
                    }
                }
                break;
            case R.id.item_bio_layout:
                if (userInfo != null) {
                    UpdateSignatureActivity.launch(this, userInfo.getBio());
                } else {
                    ToastUtil.show(getString(R.string.change_nickname_not_login));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_activity);
        initView();
        initData();
        updateTopView(findViewById(R.id.oauth_login));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // accountManager is still null only if initData never reached its assignment.
        if (accountManager != null) {
            accountManager.removeListener(accountDataChangeListener);
            accountManager.removeListener(userInfoChangeListener);
        }
        WeiboShareHelper.ssoHandler = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneBindReceiver);
    }

    /**
     * Entry point for other screens; from ends up as the source of the userProfile stat event.
     */
    public static void start(Context activity, String from) {
        Intent intent = new Intent(activity, MyInfoActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    public void onDenied(List<String> list, boolean ratio) {
        if (ratio) {
            PermissionDialog.showPermissionDialog(list, this, PermissionUtils
                            .getRationaleMessages(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtil.show(R.string.save_failure);
                        }
                    });

        } else {
            ToastUtil.show(R.string.save_failure);
        }
    }
}
