/*
 * Carries out a recharge action chosen by the rechargepandacoin_pid parameter. An empty pid posts
 * message 4010 to the handler, pid 1 refreshes user info and pays with the
 * rechargepandacoin_params remark, and pid 2 starts a two-step order. That order runs through
 * RechargeSender with this object as the delegate: a feeorder reply with code 0000 triggers a
 * feeisorder check, and a confirmed check fetches a signed notify URL and refreshes user info
 * again. The replies read the starting action from fields, so handleParams must run before any
 * reply arrives.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng91.zone.ndaction.ActionType;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;

import com.nd.android.pandareader.ActivityGroupLauncher;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareader.common.PayUrlSigner;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.nd.android.pandareader.payment.PandaCoinPayer;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.nd.android.pandareader.zone.unicom.RechargeSender;
import com.nd.android.pandareader.zone.unicom.UnicomOrderCheckRequest;
import com.nd.android.pandareader.zone.unicom.UnicomOrderRequest;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.zte.woreader.net.RequestDelegate;
import com.zte.woreader.third.response.FeeOrderInfo;
import com.zte.woreader.third.response.FeeOrderSMSResponse;
import com.zte.woreader.third.response.FeeisOrderMessage;
import com.zte.woreader.third.response.FeeisOrderedResponse;

public class RechargePandaCoinNdAction extends ActionType implements
        RequestDelegate {

    /**
     * Created for each pid 2 action and reused for the follow-up feeisorder check.
     */
    private RechargeSender rechargeSender;

    /**
     * Holds the last action handled. requestFinished reads the order parameters from it and
     * ignores replies while it is null.
     */
    NdAction params;

    // 当前操作的top webview
    WebView webView;

    // Sends the user to login first, otherwise opens the recharge page
    static void openRechargePage(final RechargePandaCoinNdAction action) {
        action.getActivity();
        if (TextUtils.isEmpty(SessionManager.getSessionId())) {
            Intent intent = new Intent().setClassName(action.getActivity(), "com.baidu.shucheng.ui.account.LoginActivity");
            action.getActivity().startActivityForResult(intent, 10);
        } else {
            AccountManager.getInstance().refreshUserInfo(true);
            NdActionDispatcher.prepareUrl(action.getActivity());
            String url = NdActionDispatcher.getPreparedUrl();
            Activity activity = action.getActivity();
            if (activity != null && !TextUtils.isEmpty(url)) {
                if (activity instanceof ShowInfoBrowserActivity) {
                    ((ShowInfoBrowserActivity) activity).openUrl(url);
                } else if (action.webView != null) {
                    action.webView.loadUrl(url);
                } else if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", url);
                    if (baseActivity.isInPandareaderActivityGroup()) {
                        ActivityGroupLauncher.launch(activity, ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Forces a user info refresh. It runs before a pid 1 payment and after a confirmed order.
     */
    public static void refreshUserGrade() {
        AccountManager.getInstance().refreshUserInfo(true);
    }

    /**
     * Keeps the WebView for openRechargePage, then runs the parameters with no handler and isFirst
     * false. It returns handleParams' result, which is 0 on every path.
     */
    @Override
    protected final int handle(final WebView webView,
            final NdAction actionParams, final NdActionHandler actionHandler) {
        super.handle(webView, actionParams, actionHandler);
        this.webView = webView;
        return handleParams(actionParams, null, false);

    }

    /**
     * Receives message 4010 for a missing pid and 4020, with a text, for failures.
     */
    Handler handler = new PayHandler(this);

    DialogInterface.OnClickListener cancelListener = new CancelListener(this);

    @Override
    protected final int handleParams(final NdAction actionParams,
            final NdActionHandler actionHandler, final boolean isFirst) {
        super.handleParams(actionParams, actionHandler, isFirst);
        params = actionParams;
        String pid = actionParams.getParam("rechargepandacoin_pid");
        // An empty pid is not an error to the caller: it only posts 4010 and returns 0.
        if (TextUtils.isEmpty(pid)) {
            if (handler != null) {
                handler.sendEmptyMessage(4010);
            }
            return 0;
        } else if ("1".equals(pid)) {
            refreshUserGrade();
            PandaCoinPayer payer = new PandaCoinPayer();
            String remark = actionParams.getParam("rechargepandacoin_params");
            payer.pay(remark, getActivity());
        } else if ("2".equals(pid)) {
            // 联通充值
            final UserSession session = SessionManager.getCurrentSession();
            // Order type and count are fixed at 1. The account comes from the current session, or
            // falls back to the user code when there is none.
            UnicomOrderRequest data = new UnicomOrderRequest();
            data.payCode = actionParams.getParam("unicom_pay_code");
                data.userCode = actionParams.getParam("unicom_user_code");
                data.orderId = actionParams.getParam("unicom_order_id");
                data.orderType = 1;
                data.orderCount = 1;
                data.account = session != null ? session.getAccount() : data.userCode;
            data.productId = actionParams.getParam("unicom_product_id");
            data.productDesc = actionParams.getParam("unicom_product_desc");
            data.smsCode = actionParams
                    .getParam("unicom_sms_code");
            rechargeSender = new RechargeSender();
            // The reply arrives later in requestFinished or requestFailed, since this object is
            // the delegate.
            rechargeSender.send("feeorder", data, this);

            ErrorLogger.debug("%% " + data.payCode + "-" + data.userCode +
                        "-" + data.orderId);
            ErrorLogger.info("%%  ==== shouldUrlLoading end!!! ====");
        }
        // Any pid other than 1 or 2 reaches here without doing anything.
        return 0;
    }

    @Override
    public final String getName() {
        return "paypandacoin";
    }

    @Override
    public void requestFailed(String failedMsg) {
        if (handler != null) {
            Message.obtain(handler, 4020, failedMsg).sendToTarget();
        }
    }

    @Override
    public void requestFinished(Object baseResponse) {
        // Drops replies that are empty or that arrive before any action has been handled.
        if (baseResponse == null || params == null) {
            ErrorLogger.info("%%  ==== do nothing ====");
            return;
        }
        if (baseResponse instanceof FeeOrderSMSResponse) {
            FeeOrderSMSResponse res = (FeeOrderSMSResponse)baseResponse;
            // Only code 0000 leads to the order check, which reuses the stored user code and order
            // id with check type 2. Any other code shows the reply's message in a toast.
            if ("0000".equals(res.getCode())) {
                UnicomOrderCheckRequest data = null;
                if (rechargeSender != null) {
                    data = new UnicomOrderCheckRequest();
                    data.userCode = params
                            .getParam("unicom_user_code");
                    data.orderId = params
                            .getParam("unicom_order_id");
                    data.checkType = 2;
                    data.remark = "";
                    rechargeSender.send("feeisorder", data,
                            this);
                }
                ErrorLogger.debug("%% == fee order ok! ==");
            } else {
                ToastUtil.show(res.getMessage());
                ErrorLogger.debug("%% == fee order fail! ==");
            }
        } else if (baseResponse instanceof FeeisOrderedResponse) {
            FeeisOrderedResponse res = (FeeisOrderedResponse)baseResponse;
            String code = res.getCode();
            // A check code other than 0000 is only logged; the user sees nothing.
            if ("0000".equals(code)) {
                FeeisOrderMessage m = res.getMessage();
                // A null message ends the flow with no further step.
                if (m != null) {
                    String orderId = null;
                    FeeOrderInfo fo = m.getFeeOrderInfo();
                    if (fo != null) {
                        orderId = fo.getWoorderid();
                    }
                    if (m.getIsorder()){
                        String userId = params.getParam(
                                "unicom_user_code");
                        String oId = params.getParam(
                                "unicom_order_id");
                        String pkey = params.getParam(
                                "unicom_pay_code");
                        // The transaction id prefers the order id from the reply and falls back to
                        // the action's order id. With no fee order info or an empty id, tId equals
                        // oId.
                        String tId = TextUtils.isEmpty(orderId) ? oId : orderId;
                        // The notify URL is signed from the order id, pay code, transaction id and
                        // user code. It is fetched through DownloadManager with a PayCallback
                        // holding the same values.
                        String notifyUrl = PayUrlSigner.buildNotifyUrl(oId, pkey, tId, userId, "YOUR_PAY_SIGN_KEY");
                        PayCallback callback = new PayCallback(this, pkey,
                                oId, userId);
                        DownloadManager.getInstance().requestUrl(notifyUrl, callback);
                        refreshUserGrade();
                    } else {
                        if (handler != null) {
                            Message.obtain(
                                    handler,
                                    4020,
                                    ApplicationInit.appContext
                                            .getString(R.string.hint_unicom_wo_pay))
                                    .sendToTarget();
                        }
                        ErrorLogger.errorMsg("%% == fee order fail!!! ==");
                    }
                }
            } else {
                ErrorLogger.debug("%% == fee is ordered response fail: " + code + " ==");
            }
            ErrorLogger.info("%%  ==== FeeisOrderedResponse end!!! ====");
        }
    }
}
