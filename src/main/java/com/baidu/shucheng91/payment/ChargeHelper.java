/*
 * Shows a recharge panel and runs a payment through it. createView inflates up to three amount
 * options and one row per pay method, selecting the first of each, and click handling keeps
 * selectedItem and selectedPayMethod current. The pay button orders on a background thread and
 * hands the returned parameters to the WeChat SDK or the Alipay client. A success from either
 * path, a local broadcast or a handler message, polls the order status for up to 15 seconds under
 * an overlay, then shows the outcome on the UI thread. createView must run before deselectOptions
 * or polling, which use the views and container it stores; every callback use is null-checked.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.view.webview.PayInfoBuilder;
import com.baidu.shucheng.ui.view.webview.pay.alipay.AlipayClient;
import com.baidu.shucheng.ui.view.webview.pay.alipay.PayResult;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.url.UrlConfig;
import com.baidu.shucheng.net.model.ApiResponse;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener serves every clickable view in the panel: pay-method rows are recognised by their
 * tag, the rest by view id.
 */
public class ChargeHelper implements View.OnClickListener {

    /**
     * Three fixed amount slots. Items after the third in the charge info get no slot and are never
     * shown.
     */
    private LinearLayout firstOption,
            secondOption,
            thirdOption;
    /**
     * Holds only the pay-method rows built in createView, so clearSelection never touches the
     * amount slots.
     */
    private List<View> optionViews = new ArrayList<>();
    /**
     * The parent given to createView; the polling overlay is added to it, beside the panel rather
     * than inside it.
     */
    private ViewGroup containerView;
    private Context context;
    /**
     * The inflated panel, used as the size reference when the polling overlay is fitted over it.
     */
    private View itemView;
    private TextView cancelButton;
    private ImageView iconView;
    private TextView titleView;
    com.baidu.shucheng91.common.image.ImageLoader imageLoader;
    private com.baidu.shucheng91.common.image.NetRequest networkHandler;
    private Button payButton;
    private View detailView;
    /**
     * Current choices, preset to the first entries by createView and replaced by clicks; the pay
     * button reads both and refuses to go on while either is null.
     */
    private CheckBuyResultMessage.PayMethod selectedPayMethod;
    private CheckBuyResultMessage.ChargeItem selectedItem;
    /**
     * Taken from the charge info in createView and sent in the order URL.
     */
    private String productId;
    /**
     * Written by the order thread from the charge info of the order response and read by the
     * polling thread to build the status URL.
     */
    private String orderId;
    private ResultMessage resultMessage;
    private ChargeCallback callback;
    /**
     * Handed to onPayStart when polling confirms payment. The channel parameter of
     * requestOrderAndPay is the selected pay method's type, not this field.
     */
    private String channel;
    /**
     * Sent as the payment type in the order URL.
     */
    private int payType;
    private String extra;
    /**
     * Registered and unregistered by the hidden view built in createView, so it only forwards the
     * recharge-success broadcast while the panel is attached to a window.
     */
    BroadcastReceiver successReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (callback != null) {
                callback.onRechargeSuccess();
            }
        }
    };
    /**
     * Registered anew for each WeChat payment just before the request is sent, because it
     * unregisters itself after the first result broadcast of any of the three actions.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 监听微信支付结果的广播
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.baidu.shucheng.ACTION_WEIXIN_PAY_SUCCESS")) {
                // On success the account is flagged for refresh and status polling starts; failure
                // and cancel only show a toast and leave the panel as it was.
                AccountManager.getInstance().setNeedRefresh(true);
                startPolling();
            } else if (TextUtils.equals(action, "com.baidu.shucheng.ACTION_WEIXIN_PAY_FAIL")) {
                com.baidu.shucheng91.common.ToastUtil.show(R.string.pay_failed);
            } else if (TextUtils.equals(action, "com.baidu.shucheng.ACTION_WEIXIN_PAY_CANCEL")) {
                com.baidu.shucheng91.common.ToastUtil.show(R.string.pay_cancelled);
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(payResultReceiver);
        }
    };

    public ChargeHelper(Context context, ResultMessage resultMessage, String channel, int payType, String extra) {
        this.context = context;
        this.imageLoader = new com.baidu.shucheng91.common.image.ImageLoader(Looper.getMainLooper());
        this.networkHandler = new com.baidu.shucheng91.common.image.NetRequest(Looper.getMainLooper());
        this.resultMessage = resultMessage;
        this.channel = channel;
        this.payType = payType;
        this.extra = extra;
    }

    public void onClick(View v) {
        // Clicks that Utils.canClick refuses for this view, keyed by its hash code with a 500
        // interval, are ignored before any selection or payment work.
        if (!Utils.canClick(v.hashCode(), 500)) {
            return;
        }
        Object t = v.getTag();
        // The tag check runs before and apart from the id switch, so a pay-method row becomes the
        // single selected method whatever its id.
        if (t instanceof CheckBuyResultMessage.PayMethod) {
            clearSelection();
            v.setSelected(true);
            selectedPayMethod = (CheckBuyResultMessage.PayMethod) v.getTag();
        }
        switch (v.getId()) {
            case R.id.charge_option_1:
            case R.id.charge_option_2:
            case R.id.charge_option_3:
                // The amount slots are mutually exclusive; the tag is a ChargeItem only for slots
                // createView filled, so a click on an empty slot highlights it without changing
                // selectedItem.
                deselectOptions();
                v.setSelected(true);
                if (t instanceof CheckBuyResultMessage.ChargeItem) {
                    selectedItem = (CheckBuyResultMessage.ChargeItem) v.getTag();
                }
                break;
            case R.id.charge_pay:
                // The checks run in order (network, amount, method), and the first that fails
                // shows its toast and stops the payment.
                if (!NetworkUtils.isNetworkAvailable()) {
                    com.baidu.shucheng91.common.ToastUtil.show(R.string.network_unavailable);
                    return;
                }
                CheckBuyResultMessage.ChargeItem selectedItem = this.selectedItem;
                if (selectedItem == null) {
                    com.baidu.shucheng91.common.ToastUtil.show(R.string.recharge_choose_amount);
                    return;
                }
                CheckBuyResultMessage.PayMethod payMethod = selectedPayMethod;
                if (payMethod == null) {
                    com.baidu.shucheng91.common.ToastUtil.show(R.string.recharge_choose_method);
                    return;
                }
                // The order URL carries the product, the payment type, the method's type string
                // and the chosen amount; the same method type then picks the SDK in
                // requestOrderAndPay.
                String orderAndRechargeUrl = UrlBuilder.buildOrderAndRechargeUrl(productId, payType, payMethod.getType(), selectedItem.getAmount());
                requestOrderAndPay(payMethod.getType(), orderAndRechargeUrl);
                break;
            case R.id.charge_detail:
                // The detail view opens only with a result message and an Activity context;
                // otherwise the click does nothing.
                if (resultMessage != null && context instanceof Activity) {
                    com.baidu.shucheng91.zone.loder.ResultHandler.open((Activity) context, resultMessage, false);
                }
                break;
            case R.id.charge_cancel:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
        }
    }

    private void hideWaitingDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideWaiting();
        }
    }

    /**
     * Called on the UI thread, from the WeChat receiver or ResultHandler. The overlay is clickable
     * so touches do not reach the panel under it while the order is checked.
     */
    private void startPolling() {
        if (callback != null) {
            callback.setLoading(true);
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.view_recharge_polling, containerView, false);
        view.setClickable(true);
        containerView.addView(view);
        Utils.fitToView(itemView, view);
        View loadingIcon = view.findViewById(R.id.polling_icon);
        // One turn per second around the icon's own centre, repeated forever; the linear
        // interpolator keeps the speed constant. The animation stops only when
        // showPayResult clears it or hides the overlay.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1000);
        loadingIcon.startAnimation(rotate);


        // The status loop blocks, so it runs on a worker thread and reports back through
        // showPayResult, which switches to the UI thread.
        com.baidu.shucheng.util.ThreadUtils.execute(new Runnable() {
            public void run() {
                // 每2秒查询一次订单状态，最多15秒
                long baseTime = System.currentTimeMillis();
                // Ends as 0 for a confirmed order, 1 if the last non-null answer had code 1, or -1
                // if none came. Any value other than 0 leads to the failure dialog.
                int status = -1;
                // Requests go out about every 2 seconds until 15 seconds have passed. If the
                // server never answers, requests leave at roughly 0, 2, ..., 14 seconds (eight of
                // them), and the loop ends near 16 seconds with status -1.
                while (Math.abs(System.currentTimeMillis() - baseTime) < 15000) {
                    ApiResponse response = networkHandler.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildOrderStatusUrl(orderId), ApiResponse.class);
                    if (response != null) {
                        // Only code 0 ends the loop early. Code 1 is recorded but polling goes on,
                        // and null or other codes leave status unchanged.
                        if (response.getCode() == 0) {
                            status = 0;
                            break;
                        } else if (response.getCode() == 1){
                            status = 1;
                        }
                    }
                    SystemClock.sleep(2000);
                }
                showPayResult(view, status);
            }
        });
    }

    /**
     * Clears only the pay-method rows; the caller then selects the clicked row.
     */
    private void clearSelection() {
        for (int i = 0; i < optionViews.size(); i++) {
            optionViews.get(i).setSelected(false);
        }
    }

    private void showWaitingDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showWaiting(false, 0);
        }
    }

    /**
     * Inflates the panel without attaching it; the caller adds the returned view to parent. It
     * also records parent and productId for later use by polling and ordering.
     */
    public View createView(ViewGroup parent, CheckBuyResultMessage.ChargeInfo chargeInfo, String disableLottery /*此字段目前已经没有啥用处*/) {
        containerView = parent;
        productId = chargeInfo.getProductId();
        itemView = LayoutInflater.from(context).inflate(R.layout.panel_recharge, parent, false);

        cancelButton = (TextView) itemView.findViewById(R.id.charge_cancel);
        cancelButton.setOnClickListener(this);

        firstOption = (LinearLayout) itemView.findViewById(R.id.charge_option_1);
        firstOption.setOnClickListener(this);
        secondOption = (LinearLayout) itemView.findViewById(R.id.charge_option_2);
        secondOption.setOnClickListener(this);
        thirdOption = (LinearLayout) itemView.findViewById(R.id.charge_option_3);
        thirdOption.setOnClickListener(this);

        iconView = (ImageView) itemView.findViewById(R.id.pay_method_icon);
        titleView = (TextView) itemView.findViewById(R.id.pay_method_name);

        iconView = (ImageView) itemView.findViewById(R.id.pay_method_icon);
        titleView = (TextView) itemView.findViewById(R.id.pay_method_name);

        detailView = itemView.findViewById(R.id.charge_detail);
        detailView.setOnClickListener(this);
        payButton = (Button) itemView.findViewById(R.id.charge_pay);
        payButton.setOnClickListener(this);
        List<CheckBuyResultMessage.ChargeItem> options = chargeInfo.getItems();
        // The first item is selected by default. With two items the third slot turns INVISIBLE,
        // keeping its space; with one item both the second and third do. With no items the option
        // block is GONE and selectedItem stays null, so pay asks for an amount.
        if (options != null && !options.isEmpty()) {
            int size = options.size();
            for (int i = 0; i < size; i++) {
                CheckBuyResultMessage.ChargeItem item = options.get(i);
                View option = null;
                if (i == 0) {
                    option = firstOption;
                    option.setSelected(true);
                    selectedItem = item;
                } else if (i == 1) {
                    option = secondOption;
                } else if (i == 2) {
                    option = thirdOption;
                }
                if (option != null) {
                    option.setTag(item);
                    String subTitle = item.getSubTitle();
                    String tip = item.getTitle();
                    item.getAmount();

                    TextView textView = (TextView) option.findViewById(R.id.charge_option_title);
                    TextView textView2 = (TextView) option.findViewById(R.id.charge_option_subtitle);
                    textView.setText(tip);
                    textView2.setText(subTitle);
                }
            }
            if (size < 3) {
                thirdOption.setVisibility(View.INVISIBLE);
            }
            if (size < 2) {
                secondOption.setVisibility(View.INVISIBLE);
            }
        } else {
            itemView.findViewById(R.id.charge_options).setVisibility(View.GONE);
        }


        // Each pay method gets its own inflated row tagged with the method. The first row starts
        // selected, and icons are loaded asynchronously after the name is set.
        List<CheckBuyResultMessage.PayMethod> payMethods = chargeInfo.getPayMethods();
        LinearLayout methodsContainer = (LinearLayout) itemView.findViewById(R.id.pay_methods);
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (payMethods != null && !payMethods.isEmpty()) {

            for (int i = 0; i < payMethods.size(); i++) {
                CheckBuyResultMessage.PayMethod payMethod = payMethods.get(i);
                View item = mInflater
                        .inflate(R.layout.item_pay_method, methodsContainer, false);
                if (i == 0) {
                    item.setSelected(true);
                    selectedPayMethod = payMethod;
                }
                item.setOnClickListener(this);
                item.setTag(payMethod);
                optionViews.add(item);
                ImageView icon = (ImageView) item.findViewById(R.id.pay_method_icon);
                TextView textView = (TextView) item.findViewById(R.id.pay_method_name);
                textView.setText(payMethod.getName());
                loadIcon(icon, payMethod.getIconUrl());
                methodsContainer.addView(item);
            }
        } else {
            methodsContainer.setVisibility(View.GONE);
        }
        if (!chargeInfo.isDetailEnabled()) {
            itemView.findViewById(R.id.charge_detail).setVisibility(View.GONE);
        }
        // 隐藏的视图，随窗口挂载注册、注销充值成功广播
        View v = new View(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                IntentFilter intentFilter = new IntentFilter("action.baidu.wx.recharge.succ");
                LocalBroadcastManager.getInstance(ApplicationInit.baseContext).registerReceiver(successReceiver, intentFilter);
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                LocalBroadcastManager.getInstance(ApplicationInit.baseContext).unregisterReceiver(successReceiver);
            }
        };
        v.setVisibility(View.GONE);
        ViewGroup frameLayout = (ViewGroup) itemView.findViewById(R.id.charge_frame);
        frameLayout.addView(v);
        return itemView;
    }

    /**
     * The waiting dialog goes up on the calling UI thread. The order request and the SDK hand-off
     * run on a worker thread, and the dialog is taken down on every path at the end.
     */
    private void requestOrderAndPay(final String channel, final String orderParam) {

        showWaitingDialog();

        com.baidu.shucheng.util.ThreadUtils.execute(new Runnable() {
            public void run() {
                CheckBuyResultMessage response = BookBuyService.requestCheckBuy(orderParam);
                if (response != null) {
                    Logger.debug("xxxxxx", "getOrderAndRecharge 11111");
                    CheckBuyResultMessage.ChargeInfo info = response.getChargeInfo();
                    // A missing charge info or missing pay parameters show the order-failed toast.
                    // A null response shows nothing and only hides the waiting dialog.
                    if (info == null || info.getPayParams() == null) {
                        ToastUtil.show(R.string.recharge_order_failed);
                    } else {
                        // orderId is stored before either SDK is started so that polling, begun by
                        // the payment result, queries this order.
                        orderId = info.getOrderId();
                        Logger.debug("xxxxxx", "getOrderAndRecharge chargeInfo = " + info);

                        if ("wxpay".equals(channel)) {
                            //  微信参数
                            PayReq req = new PayReq();
                            CheckBuyResultMessage.PayParams payment = info.getPayParams();
                            req.transaction = "chargeHelper";
                            // Null parameters become empty strings so the request fields are never
                            // null.
                            req.appId = Utils.valueOrDefault(payment.getAppId(), "");
                            req.partnerId = Utils.valueOrDefault(payment.getPartnerId(), "");
                            req.packageValue = Utils.valueOrDefault(payment.getPackageValue(), "");
                            req.prepayId = Utils.valueOrDefault(payment.getPrepayId(), "");
                            req.nonceStr = Utils.valueOrDefault(payment.getNonceStr(), "");
                            req.timeStamp = Utils.valueOrDefault(payment.getTimeStamp(), "");
                            req.sign = Utils.valueOrDefault(payment.getSign(), "");
                            Logger.debug("xxxxxx", "appId=" + req.appId
                                    + ",partnerId=" + req.partnerId
                                    + ",packageValue=" + req.packageValue + ",prepayId=" + req.prepayId
                                    + ",nonceStr=" + req.nonceStr + ",timeStamp=" + req.timeStamp + ",sign=" + req.sign);
                            try {
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("com.baidu.shucheng.ACTION_WEIXIN_PAY_SUCCESS");
                                filter.addAction("com.baidu.shucheng.ACTION_WEIXIN_PAY_FAIL");
                                filter.addAction("com.baidu.shucheng.ACTION_WEIXIN_PAY_CANCEL");
                                // The result receiver is registered before sendReq so a result
                                // broadcast sent after the request reaches it. Any exception here
                                // is logged, and the waiting dialog is still hidden.
                                LocalBroadcastManager.getInstance(context).registerReceiver(payResultReceiver, filter);
                                IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
                                msgApi.registerApp(req.appId);
                                msgApi.sendReq(req);

                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        } else if ("alipay".equals(channel)) {
                            CheckBuyResultMessage.PayParams payment = info.getPayParams();
                            String apiName = Utils.valueOrDefault(payment.getApiName(), "");
                            String appKey = Utils.valueOrDefault(payment.getAppKey(), "");
                            String appVer = Utils.valueOrDefault(payment.getAppVer(), "");
                            String format = Utils.valueOrDefault(payment.getFormat(), "");
                            String host = Utils.valueOrDefault(payment.getHost(), "");
                            String method = Utils.valueOrDefault(payment.getMethod(), "");
                            String output = Utils.valueOrDefault(payment.getOutput(), "");
                            String partnerId = Utils.valueOrDefault(payment.getAlipayPartnerId(), "");
                            String sign = Utils.valueOrDefault(payment.getSign(), "");
                            String signType = Utils.valueOrDefault(payment.getSignType(), "");
                            String signVer = Utils.valueOrDefault(payment.getSignVer(), "");
                            String status = Utils.valueOrDefault(payment.getStatus(), "");
                            String timestamp = Utils.valueOrDefault(payment.getAlipayTimestamp(), "");
                            // The Alipay order string is built from the returned parameters, again
                            // with nulls turned into empty strings. The context is cast to
                            // Activity here, so this branch needs an Activity context.
                            String info1 = PayInfoBuilder.buildOrderInfo(apiName, appKey, appVer, format, host
                                    , method, output, signType, signVer, status, timestamp, sign, partnerId);
                            Logger.debug("xxxxxx", "info=" + info1);
                            AlipayClient zhiFuBaoSDK = new AlipayClient();
                            // The result comes back through ResultHandler on the main looper,
                            // which acts only on messages whose what is 1.
                            zhiFuBaoSDK.pay(info1, new ResultHandler(payment.getOutput(), payment.getOutput()), 1, (Activity) context);
                        } else {
                            ToastUtil.show(R.string.pay_method_unknown);
                        }
                    }
                }
                // Posted on every outcome, including a null response or an unknown method, so the
                // waiting dialog never stays up after the worker finishes.
                runOnHostUiThread(new Runnable() {
                    public void run() {
                        hideWaitingDialog();
                    }

                });
            }
        });
    }

    /**
     * Bound to the main looper, so startPolling and the toasts run on the UI thread. The
     * constructor ignores both of its arguments.
     */
    class ResultHandler extends Handler {
        public ResultHandler(String bookid, String chapterId) {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    /**
                     * 支付宝支付成功、失败的通知
                     */
                    case 1: {
                        // The message object is the raw result string from the Alipay client; only
                        // its resultStatus drives the outcome.
                        PayResult result = new PayResult((String) msg.obj);

                        result.getResult();
                        String resultStatus = result.getResultStatus();

                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                        if (TextUtils.equals(resultStatus, "9000")) {
                            AccountManager.getInstance().setNeedRefresh(true);
                            startPolling();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.show(R.string.pay_failed);

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.show(R.string.pay_cancelled);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtil.show(R.string.pay_failed);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Runs after the switch for every message; any exception in parsing or handling is
                // printed and swallowed.
                super.handleMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread through runOnHostUiThread. setLoading(false) is reported after either
     * branch.
     */
    private void showPayResult(final View view, final int status) {
        runOnHostUiThread(new Runnable() {
            public void run() {
                // For status -1 or 1 the overlay is hidden and a dialog opens: help opens the
                // recharge help page and then dismisses, retry calls reset, and cancelling calls
                // onDismiss.
                if (status != 0) {
                    view.setVisibility(View.GONE);
                    final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
                    builder.setView(LayoutInflater.from(context).inflate(R.layout.dialog_recharge_failed, null));
                    builder.setPositiveButton(R.string.recharge_help, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommWebViewActivity.openWithButton(context, UrlConfig.getRechargeHelpUrl(), "");
                            if (callback != null) {
                                callback.onDismiss();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.recharge_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.reset();
                            }
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (callback != null) {
                                callback.onDismiss();
                            }
                        }
                    });
                    builder.show();
                } else {
                    // For status 0, onPayStart gets the channel field first, then onResultShown.
                    // The overlay then stops spinning, shows the done icon and text, and a tap on
                    // it dismisses.
                    if (callback != null) {
                        callback.onPayStart(channel);
                    }
                    if (callback != null) {
                        callback.onResultShown();
                    }

                    ImageView loadingIcon = (ImageView) view.findViewById(R.id.polling_icon);
                    loadingIcon.clearAnimation();
                    loadingIcon.setImageResource(R.drawable.ic_recharge_done);
                    ((TextView) view.findViewById(R.id.polling_text)).setText(R.string.recharge_done);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.recharge_result_in);
                    view.startAnimation(animation);
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onDismiss();
                            }
                        }
                    });
                }
                if (callback != null) {
                    callback.setLoading(false);
                }
            }

        });

    }

    /**
     * If the context is not a BaseActivity the runnable is dropped, so neither the waiting dialog
     * is hidden nor a polling result shown.
     */
    private void runOnHostUiThread(Runnable runnable) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).runOnUiThread(runnable);
        }
    }

    /**
     * Clears the three amount slots only; it dereferences them, so createView must have run first.
     */
    public void deselectOptions() {
        firstOption.setSelected(false);
        secondOption.setSelected(false);
        thirdOption.setSelected(false);
    }


    /**
     * Loads asynchronously with request id 0. The drawable is applied only if DrawableUtils
     * accepts it, so a failed load leaves the icon's layout default in place.
     */
    private void loadIcon(final ImageView icon, String iconUrl) {
        imageLoader.loadImage(null, iconUrl, 0, new com.baidu.shucheng91.common.image.ImageLoader.ImageLoadCallback() {
            public void onImageLoaded(int requestId, Drawable drawable, String url) {
                if (icon != null && !DrawableUtils.isInvalid(drawable)) {
                    icon.setImageDrawable(drawable);
                }
            }
        });

    }

    /**
     * May be replaced or left null at any time, since every use checks for null when it fires.
     */
    public void setCallback(ChargeCallback callback) {
        this.callback = callback;
    }

    /**
     * Every method is invoked on the main thread: from clicks, from local broadcasts, from
     * ResultHandler, or through runOnHostUiThread.
     */
    public interface ChargeCallback {
        void onCancel();

        void onRechargeSuccess();

        void onResultShown();

        /**
         * Receives the field channel, and only after polling has confirmed the order.
         */
        void onPayStart(String types);

        /**
         * Fired by the retry button of the failure dialog.
         */
        void reset();

        void onDismiss();

        /**
         * True when polling starts; false once the outcome is shown.
         */
        void setLoading(boolean flag);
    }
}
