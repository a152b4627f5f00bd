/*
 * Shows which accounts the signed-in user has bound (a phone number plus WeChat, QQ and Weibo) and
 * lets the user bind, rebind or unbind each one. loadOAuthInfo fetches the state through the
 * shared NetRequest, and applyOAuthInfo writes it into the rows. Each third-party button's
 * selected flag then holds whether that account is bound, and onClick reads the flag to choose
 * between confirming an unbind and starting the hidden LoginFragment's auth flow. The state
 * reloads after a login success, after results with request codes 2150 or 2151, on the
 * "action_binded_phone" local broadcast and on retry. UnbindResultCallback updates these views
 * directly after an unbind.
 */
package com.baidu.shucheng.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.ClientOAuthBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.common.ViewStateController;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;

public class BindingActivity extends SlidingBackActivity implements View.OnClickListener, LoginFragment.LoginCallback {
    /**
     * Created in setupBinding and handed to bindFragment, so this activity's loads and the
     * fragment's requests go through one NetRequest.
     */
    NetRequest fragmentListener;
    /**
     * A LoginFragment created with key_binding set to true and kept hidden. The third-party
     * buttons start its auth flows, and this activity's onLoginSuccess reloads the state
     * afterwards.
     */
    private LoginFragment bindFragment;
    private ViewStateController topStateView;

    private View phoneBindButton;
    private View weixinBindButton;
    private View weiboBindButton;
    private View qqBindButton;

    private TextView phoneText;
    /**
     * Indicators for the three third-party rows. They are package-visible so UnbindResultCallback
     * can clear them after an unbind.
     */
    View weixinSelected;
    View weiboSelected;
    View qqSelected;

    private View phoneRowIcon;
    private View phoneSelectedIcon;

    private String bindUrl;

    /**
     * Registered in setupBinding and unregistered in onDestroy.
     */
    BroadcastReceiver bindedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadOAuthInfo();
        }
    };

    /**
     * Maps an unbind error code to a toast. 11003 shows unbind_needs_phone and 10002 has its own
     * text. 11002, any other code, and the -1 that UnbindResultCallback uses for a missing
     * response all share one text.
     */
    final void showErrorMessage(int error) {
        String message;
        switch (error) {
            case 10002:
                message = getString(2131625028);
                break;
            case 11002:
                message = getString(2131625827);
                break;
            case 11003:
                message = getString(R.string.unbind_needs_phone);
                break;
            default:
                message = getString(2131625827);
        }
        ToastUtil.showToast(message);
    }

    /**
     * Runs before an unbind. The network must be connected, and a bound phone number must be
     * showing. The checks run in that order, so with no network only the network toast appears.
     */
    private boolean checkBindInputs() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else if (TextUtils.isEmpty(phoneText.getText().toString())) {
            ToastUtil.showToast(R.string.unbind_needs_phone);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Must run after initView, because loadOAuthInfo's callback writes into the views found there.
     * fragmentListener and topStateView are created before the first loadOAuthInfo call since its
     * request and callbacks use both.
     */
    private void setupBinding() {
        fragmentListener = new NetRequest();
        topStateView = new ViewStateController(this, findViewById(R.id.web_fragment_container), new ViewStateController.RetryListener() {
            @Override
            public void onRetry() {
                loadOAuthInfo();
            }
        });
        topStateView.setMessageText(2131625103);
        loadOAuthInfo();
        // A fragment restored after recreation is reused. Otherwise a new one is added and hidden
        // in the same transaction, so it never shows.
        bindFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_container);
        if (bindFragment == null) {
            bindFragment = LoginFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_binding", true);
            bindFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.login_container, bindFragment).
                    hide(bindFragment).commitAllowingStateLoss();
        }
        // Also set on a reused fragment, so it sends requests through the NetRequest this activity
        // just created.
        bindFragment.setRequestSender(fragmentListener);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(bindedReceiver, new IntentFilter("action_binded_phone"));
    }

    /**
     * The phone row gets no listener here; applyOAuthInfo enables it only when a phone is bound.
     */
    private void initView() {
        TextView centerView;
        View leftView = this.findViewById(R.id.file_browser_close_button);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);
        centerView = (TextView) findViewById(R.id.share_set_title_text);
        centerView.setText(2131624166);

        View phoneBindRow = findViewById(2131299022);
        View weixinBindRow = findViewById(2131300223);
        View phoneRow = findViewById(2131297369);
        View weiboBindRow = findViewById(2131300220);
        View qqBindRow = findViewById(2131299182);

        phoneRowIcon = phoneRow.findViewById(2131297434);
        weixinSelected = weixinBindRow.findViewById(2131297439);
        phoneSelectedIcon = phoneBindRow.findViewById(2131297436);
        weiboSelected = weiboBindRow.findViewById(2131297438);
        qqSelected = qqBindRow.findViewById(2131297437);

        phoneBindButton = findViewById(2131296415);
        weixinBindButton = findViewById(2131296418);
        weiboBindButton = findViewById(2131296417);
        qqBindButton = findViewById(2131296416);
        phoneText = (TextView) findViewById(2131299021);
        phoneBindButton.setOnClickListener(this);
        weixinBindButton.setOnClickListener(this);
        weiboBindButton.setOnClickListener(this);
        qqBindButton.setOnClickListener(this);

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BindingActivity.class);
        context.startActivity(intent);
    }

    // Loads the third-party account binding state of the current user
    public void loadOAuthInfo() {
        showWaiting(false, 0);
        // The response's data string is parsed by ClientOAuthBean.getIns. Only code 0 with
        // non-empty data that parses fills the rows and makes the content view visible. Any other
        // response hides the waiting view and calls topStateView.showContent, and a transport
        // error calls showLoading.
        fragmentListener.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getClientOAuthUrl(),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse data, NetRequest.ResponseInfo info) {
                        if (data != null && data.getCode() == 0) {
                            String clientInfo = data.getData();
                            if (!TextUtils.isEmpty(clientInfo)) {
                                ClientOAuthBean clientOAuthBean =
                                        ClientOAuthBean.getIns(clientInfo);
                                if (clientOAuthBean != null) {
                                    hideWaiting();
                                    applyOAuthInfo(clientOAuthBean);
                                    topStateView.showEmpty();
                                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                        }
                        hideWaiting();
                        topStateView.showContent();
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        hideWaiting();
                        topStateView.showLoading();
                    }
                }, true);
    }

    /**
     * Called back after one of bindFragment's flows succeeds; reloading makes the buttons show the
     * new binding state.
     */
    @Override
    public void onLoginSuccess() {
        loadOAuthInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with code 11101 go to the Tencent SDK handler; results with 2150 or 2151 reload
        // the binding state.
        if (requestCode == 11101) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, null);
        } else if (requestCode == 2150 || requestCode == 2151) {
            loadOAuthInfo();
        }
        // While a Weibo SSO handler is set, every result is also passed to it; onDestroy clears
        // that static field.
        SsoHandler ssoHandler = WeiboShareHelper.ssoHandler;
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is gated by Utils.isClickAllowed, including the close button.
        if (!Utils.isClickAllowed(1000)) return;
        int id = v.getId();
        switch (id) {
            case R.id.file_browser_close_button:
                finish();
                return;
            // The phone row, clickable only when applyOAuthInfo found a bound phone. It opens a
            // rebind (type 1) with the shown number, or with the account's number when the shown
            // text is empty.
            case 2131299022:
                String phone = phoneText.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        phone = userInfo.getUserPhone();
                    }
                }
                BindPhoneActivity.launch(this, phone, null, 1);
                return;
            // The phone bind button, visible only when no phone is bound. After checkLogin, a user
            // whose account already has a phone goes to a rebind with it, and any other user goes
            // to a plain bind (type 0). A user who is not logged in is sent to the login screen.
            case 2131296415:
                AccountManager.getInstance().checkLogin(this, new AccountManager.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        UserInfoBean info = AccountManager.getInstance().getUserInfo();
                        if (info != null) {
                            String phone = info.getUserPhone();
                            if (!TextUtils.isEmpty(phone)) {
                                BindPhoneActivity.launch(BindingActivity.this, phone, null, 1);
                                return;
                            }
                        }
                        BindPhoneActivity.launch(BindingActivity.this, null, null, 0);
                    }

                    @Override
                    public void onNotLoggedIn(boolean cancel) {
                        LoginActivity.start(BindingActivity.this);
                    }
                });
                return;
            // For the three third-party buttons, the selected flag set by updateBindState means
            // bound. A bound button asks to unbind after checkBindInputs passes; an unbound one
            // starts a bindFragment flow. Positions follow confirmUnbind: WeChat 0, Weibo 2, QQ 1.
            case 2131296418:
                if (v.isSelected()) {
                    if (checkBindInputs()) {
                        confirmUnbind(v, 0);
                    }
                } else {
                    bindFragment.startPhoneLogin();
                }
                return;
            case 2131296417:
                if (v.isSelected()) {
                    if (checkBindInputs()) {
                        confirmUnbind(v, 2);
                    }
                } else {
                    bindFragment.startShareLogin();
                }
                return;
            case 2131296416:
                if (v.isSelected()) {
                    if (checkBindInputs()) {
                        confirmUnbind(v, 1);
                    }
                } else {
                    bindFragment.startAuthLogin();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427360);
        setBackGroundColor(0);
        StatHelper.recordPage(this, "thirdPartAccountBindPage", null);
        // initView must run before setupBinding, which starts the first load.
        initView();
        setupBinding();
        updateTopView(findViewById(R.id.login_container));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static Weibo handler, which LoginActivity's onActivityResult also reads.
        WeiboShareHelper.ssoHandler = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bindedReceiver);
    }

    /**
     * With a bound phone, the number shows, the bind button is hidden and the row takes clicks.
     * With none, the number is hidden but keeps its space (INVISIBLE), the bind button shows and
     * the row takes no clicks. A null list leaves the third-party rows as they were.
     */
    private void applyOAuthInfo(ClientOAuthBean clientOAuthBean) {
        this.bindUrl = clientOAuthBean.getBindUrl();
        String bindPhone = clientOAuthBean.getPhone();
        boolean isPhoneBind = !TextUtils.isEmpty(bindPhone);

        phoneText.setVisibility(isPhoneBind ? View.VISIBLE : View.INVISIBLE);
        phoneText.setText(bindPhone);
        phoneBindButton.setVisibility(isPhoneBind ? View.INVISIBLE : View.VISIBLE);
        View phoneRow = findViewById(2131299022);
        if (isPhoneBind) {
            phoneRow.setEnabled(true);
            phoneRow.setOnClickListener(this);
        } else {
            phoneRow.setEnabled(false);
            phoneRow.setOnClickListener(null);
        }
        phoneSelectedIcon.setSelected(isPhoneBind);
        if (isPhoneBind) {
            // This row shows only while no phone is bound, and then with its icon selected.
            findViewById(2131297369).setVisibility(View.GONE);
        } else {
            findViewById(2131297369).setVisibility(View.VISIBLE);
            phoneRowIcon.setSelected(true);
        }

        ClientOAuthBean.OAuthList list = clientOAuthBean.getList();
        if (list != null) {
            int wx = list.getWeixin();
            int qq = list.getQq();
            int weibo = list.getWeibo();
            boolean wxBind = ClientOAuthBean.isBinding(wx);
            boolean qqBind = ClientOAuthBean.isBinding(qq);
            boolean weiboBind = ClientOAuthBean.isBinding(weibo);
            weixinSelected.setSelected(wxBind);
            weiboSelected.setSelected(weiboBind);
            qqSelected.setSelected(qqBind);
            // These text view ids are the same ones UnbindResultCallback uses per position, so a
            // button looks the same after an unbind as after a fresh load.
            updateBindState(weixinBindButton, wxBind, 2131296414);
            updateBindState(weiboBindButton, weiboBind, 2131296413);
            updateBindState(qqBindButton, qqBind, 2131296412);
        }
    }

    /**
     * The selected flag is the bound state that onClick reads. textViewId is looked up inside
     * view, so it must belong to that button.
     */
    final void updateBindState(View view, boolean isBinding, int textViewId) {
        view.setSelected(isBinding);
        TextView textView = (TextView) view.findViewById(textViewId);
        if (!isBinding) {
            textView.setCompoundDrawablesWithIntrinsicBounds(2131231796, 0, 0, 0);
            textView.setText(R.string.bind_word);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setText(2131624165);
        }
    }

    // position: 0 WeChat, 1 QQ, 2 Weibo
    public void confirmUnbind(View v, int position) {
        // Positions outside 0 to 2 give an empty platform name in the message.
        final String unbind = position == 0 ? getString(R.string.login_platform_weixin) :
                position == 1 ? getString(R.string.login_platform_qq) :
                        position == 2 ? getString(R.string.login_platform_weibo) : "";
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle(2131624697);
        builder.setMessage(getString(2131625828, unbind));
        // UnbindConfirmListener carries this activity, the position and the button;
        // UnbindResultCallback later reads all three to update the row.
        builder.setPositiveButton(R.string.network_confirm_continue, new UnbindConfirmListener(this, position, v));
        builder.setNegativeButton(R.string.download_cancel, null);
        builder.create().show();
    }
}
