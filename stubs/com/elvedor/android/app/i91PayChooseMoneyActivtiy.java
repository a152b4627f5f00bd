// Stand-in for the 91pay SDK's "choose an amount" screen, the base of the app's WeChat pay callback
// (wxapi.WXPayEntryActivity). The SDK is not served: the page shows nothing, and like the WeChat SDK's
// handleIntent it hands a WeChat answer found in the starting intent ("_wxapi_command_type",
// "_wxapi_baseresp_errcode", "_wxapi_baseresp_transaction") to the page's IWXAPIEventHandler. Its
// title is the string resource named by getTopTitle().
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;

import com.elvedor.android.protocol.f;
import com.elvedor.android.util.ResourceHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class i91PayChooseMoneyActivtiy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = ResourceHelper.getResourceId(getApplication(), "string", String.valueOf(getTopTitle()));
        setTitleText(title != 0 ? getString(title) : getTopTitle());
        applyTitleBar();
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("_wxapi_command_type") && this instanceof IWXAPIEventHandler) {
            BaseResp resp = new BaseResp(intent.getIntExtra("_wxapi_command_type", 0));
            resp.a = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
            resp.b = intent.getStringExtra("_wxapi_baseresp_transaction");
            ((IWXAPIEventHandler) this).onResp(resp);
        }
    }

    protected String getTopTitle() {
        return null;
    }

    /** The pay button: the SDK asks its server for an order of the chosen amount (not here). */
    protected void doPayAction() {
    }

    protected void doRequest(String payType, String payId) {
    }

    protected void excuteWeixinPay(f payResult) {
    }
}
