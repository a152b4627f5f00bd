/*
 * Decides how to open the phone binding screen and opens it. Callers go through route: for a
 * rebind request it checks login, the added-device flag and the phone number, and may turn the
 * request into a plain bind. It then either tries one-key login or starts this activity through
 * launchPage. onCreate reads the same intent extras back and picks BindPhoneFragment for bind type
 * 0 or RebindPhoneFragment for any other type.
 */
package com.baidu.shucheng.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.util.StatHelper;
import com.nd.android.pandareader.R;


public class BindPhoneActivity extends SlidingBackActivity {
    private int bindType;
    private boolean addDevice;

    /**
     * Returns null when no user info is loaded, so route treats that the same as an empty number.
     */
    private static String getCurrentUserPhone() {
        final UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        return userInfo != null ? userInfo.getUserPhone() : null;
    }

    public static void launch(Context context, String phoneNum, String gotoUrl, int bindType) {
        route(context, phoneNum, gotoUrl, false, bindType);
    }

    public static void launchPage(Context context, String phoneNum, String gotoUrl,
                                  boolean addDevice, int bindType) {
        // These extra keys are the ones onCreate reads. Renaming one side alone makes onCreate
        // fall back to type 0, no URL or no number.
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("key_phone_number", phoneNum);
        intent.putExtra("url", gotoUrl);
        intent.putExtra("key_bind_type", bindType);
        intent.putExtra("add_device", addDevice);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        bindType = getIntent().getIntExtra("key_bind_type", 0);
        addDevice = getIntent().getBooleanExtra("add_device", false);
        // After recreation the restored fragment is already in the container, so a new one is
        // added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.login_container) == null) {
            BindFragment fragment;
            if (bindType == 0) {
                fragment = BindPhoneFragment.newInstance(getIntent().getStringExtra("url"), addDevice);
            } else {
                fragment = RebindPhoneFragment.newInstance(
                        getIntent().getStringExtra("key_phone_number"),
                        getIntent().getStringExtra("url"), addDevice);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment)
                    .commitAllowingStateLoss();
        }
        StatHelper.recordPage(this, "bindingPage", null);
    }

    public static void route(Context context, String phoneNum, String gotoUrl, boolean addDevice,
                             int bindType) {
        // Only type 1 gets these checks. Example: the user is logged in, no device was added,
        // phoneNum is empty and the account has a phone. phoneNum becomes that phone and a rebind
        // page opens. If the account has no phone either, a toast shows and nothing opens.
        if (bindType == 1) {
            if (!AccountManager.isLoggedIn()) {
                LoginActivity.start(context);
                return;
            }
            // Once a device was added the request becomes a plain bind, and the number is not
            // given to BindPhoneFragment.
            if (BindFragment.hasAddedDevice(context)) {
                bindType = 0;
            } else if (TextUtils.isEmpty(phoneNum)) {
                phoneNum = getCurrentUserPhone();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showToast(R.string.bind_phone_no_number);
                    return;
                }
            }
        }
        // A plain bind, including a rebind just turned into type 0, tries one-key login first when
        // it is enabled.
        if (bindType == 0 && HomeConfig.isOneKeyLoginEnabled()) {
            routeAfterCheck(context, phoneNum, gotoUrl, addDevice);
        } else {
            launchPage(context, phoneNum, gotoUrl, addDevice, bindType);
        }
    }

    public static void routeAfterCheck(final Context context, final String phoneNum,
                                       final String gotoUrl, final boolean addDevice) {
        OneKeyLoginHelper.startOneKeyLogin(context, new OneKeyLoginHelper.LoginCallback() {
            @Override
            public void onFailure() {
                // The normal bind page opens only when one-key login reports failure.
                launchPage(context, phoneNum, gotoUrl, addDevice, 0);
            }
        });
    }

    /** The older bind check's name for launch. */
    public static void start(Context context, String phoneNum, String gotoUrl, int bindType) {
        launch(context, phoneNum, gotoUrl, bindType);
    }
}
