/*
 * Runs the membership purchase flow: it loads the member list, loads the detail for a chosen card,
 * tracks which of balance deduction, WeChat and Alipay are selected, and places an order or starts
 * a signing agreement. Most network calls go through requestOrder, whose success and failure codes
 * come back as messages to MemberHandler, and that handler advances the flow and updates
 * MemberView and MemberDialogView. The three selection flags are shared state: the toggles change
 * them, refreshViews draws them, and buildPayParams and handleOrderResult read them. Methods that
 * read dialogBean, such as the toggles and initChannelState, need a detail load to have succeeded
 * first.
 */
package com.baidu.shucheng.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.baidu.netprotocol.PurchaseAlipayEntrustBean;
import com.baidu.netprotocol.PurchaseMember;
import com.baidu.netprotocol.PurchaseMemberDialogBean;
import com.baidu.netprotocol.PurchaseOrderBean;
import com.baidu.netprotocol.PurchasePollingStateBean;
import com.baidu.netprotocol.PurchaseWechatEntrustBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class MemberPurchasePresenter implements PurchasePresenter {

    private final MemberView memberView;
    private final MemberDialogView dialogView;
    private MemberHandler handler;
    private NetRequest netRequest;
    /**
     * Card chosen last; set by onVipCardSelected and startPurchase and used for the detail request
     * and the order URL.
     */
    private String vipCardId;

    private PurchaseMember purchaseMember;
    /**
     * Detail for the chosen card, replaced on each successful detail load; null until the first
     * one.
     */
    private PurchaseMemberDialogBean dialogBean;

    /**
     * True when the balance is deducted from the price; with the channel flags it decides the
     * channel value in buildPayParams.
     */
    private boolean deductEnabled;
    private boolean wechatChecked;
    private boolean alipayChecked;
    /**
     * Guards startPayLoading against a second reload until finishLoading clears it.
     */
    private boolean payInProgress;
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * One-entry cache for formatPrice: the last input paired with its formatted result.
     */
    private Pair<String, String> cachedPrice;
    /**
     * Set when the dialog closes for an outside payment and cleared when a payment outcome message
     * arrives; exposed through isOrderPending.
     */
    private boolean orderPending;
    /**
     * Entrust responses kept until checkPendingEntrust verifies them or a sign failure or cancel
     * message clears them.
     */
    private PurchaseAlipayEntrustBean alipayEntrust;
    private PurchaseWechatEntrustBean wechatEntrust;

    /**
     * Registers itself on both views before any request, and the handler holds this presenter only
     * weakly.
     */
    MemberPurchasePresenter(MemberView memberView, MemberDialogView dialogView) {
        this.memberView = memberView;
        this.dialogView = dialogView;
        this.memberView.setPresenter(this);
        this.dialogView.setPresenter(this);
        netRequest = new NetRequest();
        handler = new MemberHandler(this);
    }

    /**
     * Receives each request result as a message code and dispatches it; through the weak
     * reference, a message arriving after the presenter is collected is ignored.
     */
    static class MemberHandler extends Handler {

        private WeakReference<MemberPurchasePresenter> presenterRef;

        MemberHandler(MemberPurchasePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message message) {
            MemberPurchasePresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            switch (message.what) {
                case 11221:
                    presenter.memberView.showMember(presenter.purchaseMember = PurchaseMember.getIns((String) message.obj));
                    presenter.memberView.hideWaiting();
                    break;
                case 11222:
                    presenter.memberView.showError();
                    presenter.memberView.hideWaiting();
                    break;
                case 11223:
                    // Success stores the new bean and falls through; on failure the previous bean,
                    // if any, stays, so finishLoading may still show the dialog with older data.
                    presenter.dialogBean = PurchaseMemberDialogBean.getIns((String) message.obj);
                    //fall
                case 11224:
                    presenter.finishLoading();
                    break;
                case 11225:
                    // The order response is handled before the waiting state ends and
                    // onPayFinished is reported.
                    presenter.handleOrderResult(PurchaseOrderBean.getIns((String) message.obj));
                    presenter.memberView.hideWaiting();
                    presenter.memberView.onPayFinished();
                    break;
                case 11226:
                    presenter.memberView.hideWaiting();
                    presenter.showNetworkError();
                    presenter.memberView.onPayFinished();
                    break;
                case 11227:
                    PurchaseWechatEntrustBean wechatEntrustBean = PurchaseWechatEntrustBean.getIns((String) message.obj);
                    // An unparsable entrust response ends the wait with an error toast and leaves
                    // the previously stored entrust as it was.
                    if (wechatEntrustBean == null) {
                        presenter.memberView.hideWaiting();
                        ToastUtil.showToast(R.string.member_request_error_toast);
                        return;
                    }

                    presenter.wechatEntrust = wechatEntrustBean;

                    presenter.handleWechatEntrust(wechatEntrustBean);
                    break;
                case 11228:   //fall
                case 11230:
                    presenter.memberView.hideWaiting();
                    ToastUtil.showToast(R.string.member_request_error_toast);
                    break;
                case 11229:
                    PurchaseAlipayEntrustBean entrustBean = PurchaseAlipayEntrustBean.getIns((String) message.obj);
                    if (entrustBean == null) {
                        presenter.memberView.hideWaiting();
                        ToastUtil.showToast(R.string.member_request_error_toast);
                        return;
                    }

                    presenter.alipayEntrust = entrustBean;

                    presenter.handleAlipayEntrust(entrustBean);
                    break;
                case 11231:
                    // Reached after the continue-sign request succeeds; the polling thread later
                    // posts 11233 or 11232.
                    presenter.pollPaymentStatus();
                    break;
                case 11232:
                    presenter.memberView.onPayFinished();
                    presenter.memberView.hideWaiting();
                    ToastUtil.showToast(R.string.member_sign_get_state_failed);
                    break;
                case 11233:
                    // A confirmed sign marks the account for refresh and reloads the member list.
                    AccountManager.getInstance().setNeedRefresh(true);
                    presenter.memberView.onPayFinished();
                    presenter.requestPurchase();
                    break;
                case 13232:
                    presenter.dialogView.close();
                    // The dialog closes and orderPending stays true until one of the outcome codes
                    // below clears it.
                    presenter.orderPending = true;
                    presenter.memberView.onPayStarted();
                    break;
                case 13233:
                    ToastUtil.showToast(R.string.member_sign_failed_toast);
                    break;
                case 13234:
                    ToastUtil.showToast(R.string.member_sign_failed_msg_toast);
                    break;
                case 13235:
                    // Each outcome from here on ends the pay state and clears orderPending; the
                    // success codes 13235 and 13237 also close the member view, and 13237 and
                    // 13241 reload the member list.
                    AccountManager.getInstance().setNeedRefresh(true);
                    presenter.memberView.onPayFinished();
                    presenter.orderPending = false;
                    presenter.memberView.close();
                    ToastUtil.showToast(R.string.member_purchase_success);
                    break;
                case 13236:
                    AccountManager.getInstance().setNeedRefresh(true);
                    presenter.memberView.onPayFinished();
                    presenter.orderPending = false;
                    ToastUtil.showToast(R.string.query_bookstore_failed);
                    break;
                case 13237:
                    AccountManager.getInstance().setNeedRefresh(true);
                    presenter.memberView.onPayFinished();
                    presenter.orderPending = false;
                    presenter.memberView.close();
                    ToastUtil.showToast(R.string.member_renew_success);
                    presenter.requestPurchase();
                    break;
                case 13238:
                    presenter.memberView.hideWaiting();

                    // Sign failure or cancel drops both stored entrusts, so checkPendingEntrust
                    // has nothing left to verify.
                    presenter.alipayEntrust = null;
                    presenter.wechatEntrust = null;
                    ToastUtil.showToast(R.string.member_sign_failed_start);
                    break;
                case 13239:
                    presenter.memberView.hideWaiting();

                    presenter.alipayEntrust = null;
                    presenter.wechatEntrust = null;

                    ToastUtil.showToast(R.string.member_sign_cancelled);
                    break;
                case 13240:
                    presenter.memberView.onPayFinished();
                    presenter.orderPending = false;
                    ToastUtil.showToast(R.string.member_request_error_toast);
                    break;
                case 13241:
                    presenter.memberView.onPayFinished();
                    presenter.orderPending = false;
                    ToastUtil.showToast(R.string.member_sign_processing_finally_failed);
                    AccountManager.getInstance().setNeedRefresh(true);
                    presenter.requestPurchase();
                    break;
                case 13242:
                    presenter.memberView.onPayFinished();
                    presenter.orderPending = false;
                    ToastUtil.showToast(R.string.purchase_poll_timeout);
                    break;
                default:
                    break;
            }

        }
    }

    // Polls the sign state for up to ten seconds.
    private void pollPaymentStatus() {
        // Runs on a background thread and reports only through the handler. Each round makes a
        // blocking request; when the response has code 0 and a settled state it posts 11233 for
        // success or 11232 otherwise and stops, while an unsettled or failed round sleeps 2000 ms.
        // With instant responses that allows rounds at about 0, 2, 4, 6 and 8 seconds before the
        // timeout posts 11232.
        ThreadUtils.runOnBackground(() -> {
            long time = System.currentTimeMillis();
            // Math.abs also ends the loop if the wall clock jumps backwards by ten seconds or
            // more.
            while (Math.abs(System.currentTimeMillis() - time) < 10000) {
                ApiResponse response = new NetRequest(Looper.getMainLooper())
                        .requestSync(NetRequest.RequestType.ACT, 7001, UrlBuilder.getPollingStateUrl(null), ApiResponse.class);
                if (response != null && response.getCode() == 0) {
                    Boolean state = parsePollingState(response.getData());
                    if (state != null) {
                        if (state) {
                            handler.sendMessage(Message.obtain(handler, 11233));
                        } else {
                            handler.sendMessage(Message.obtain(handler, 11232));
                        }
                        return;
                    }
                }
                SystemClock.sleep(2000);
            }
            handler.sendMessage(Message.obtain(handler, 11232));
        });
    }

    /**
     * Treats a missing balance as positive: "" gives true, "0" gives false, "5" gives true; a
     * non-numeric string throws NumberFormatException.
     */
    private boolean hasPositiveBalance() {
        return TextUtils.isEmpty(dialogBean.getBalance()) || Double.parseDouble(dialogBean.getBalance()) > 0;
    }

    /**
     * Shown for a card with VIP status 2; only the positive button acts, sending the continue-sign
     * request whose success starts pollPaymentStatus.
     */
    private void showConfirmDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(memberView.getActivity());
        builder.setTitle(R.string.member_vip_valid);
        builder.setMessage(memberView.getActivity().getString(R.string.member_expired_message));
        builder.setNegativeButton(R.string.member_expired_invalid, null);
        builder.setPositiveButton(R.string.member_expired_continue, (dialog, which) -> {
            memberView.showWaiting();
            requestOrder(UrlBuilder.getContinueSignUrl(), 11231, 11232);
        });
        builder.show();
    }

    /**
     * With enough balance the deduction covers the price alone, so both channels are cleared; with
     * too little balance they are left as they are.
     */
    private void clearSelectedChannels() {
        if (!isBalanceEnough()) {
            return;
        }
        if (wechatChecked || alipayChecked) {
            wechatChecked = false;
            alipayChecked = false;
        }
    }

    private boolean isBalanceEnough(){
        return dialogBean.getIsEnoughBalance() == 1;
    }

    /**
     * Prices come from dialogBean for the deduct or no-deduct case. channel is 0 without
     * deduction, 1 with deduction plus a channel, 2 for deduction alone; payType is 7 for WeChat,
     * 2 for Alipay, 0 for none. Example: deduction on with Alipay checked sends getDeductBalance,
     * getPandaMoney, channel 1 and payType 2.
     */
    private String buildPayParams() {
        String price;
        String pmPrice;
        if (deductEnabled) {
            price = dialogBean.getDeductBalance();
            pmPrice = dialogBean.getPandaMoney();
        } else {
            price = dialogBean.getNoDeductBalance();
            pmPrice = "0";
        }

        int channel;
        int payType;
        if (deductEnabled) {
            if (wechatChecked || alipayChecked) {
                channel = 1;
            } else {
                channel = 2;
            }
        } else {
            channel = 0;
        }

        if (wechatChecked) {
            payType = 7;
        } else if (alipayChecked) {
            payType = 2;
        } else {
            payType = 0;
        }
        return UrlBuilder.getPurchaseOrderUrl(price, pmPrice, channel, payType, vipCardId);
    }

    private boolean isSignPayType() {
        return dialogBean.getPayType() == 2;
    }

    /**
     * Returns true to stop a purchase: silently for a null card id or missing NetRequest, with a
     * toast when offline, and by opening login when signed out.
     */
    private boolean isPurchaseBlocked(String vipCardId) {
        if (vipCardId == null || netRequest == null) {
            return true;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.net_exception);
            return true;
        }

        if (!AccountManager.isLoggedIn()) {
            LoginActivity.start(memberView.getActivity());
            return true;
        }

        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Used by refresh: if deduction is on but the balance is not positive, deduction is turned off
     * and, when no channel is set, WeChat is picked if isSubscribed is true and Alipay otherwise.
     */
    private void adjustChannelFlags() {
        if (deductEnabled && !hasPositiveBalance()) {
            deductEnabled = false;
            if (!wechatChecked && !alipayChecked) {
                if (isSubscribed()) {
                    wechatChecked = true;
                } else {
                    alipayChecked = true;
                }
            }
        }
    }

    /**
     * Ends a detail load: shows or redraws the dialog only when a bean exists, and in every case
     * clears payInProgress and the waiting state so a new reload can start.
     */
    private void finishLoading() {
        if (dialogBean != null ) {
            dialogView.showDialog();
        }
        payInProgress = false;
        memberView.hideWaiting();
    }

    private void loadMemberDetail() {
        requestOrder(UrlBuilder.getMemberDialogUrl(vipCardId), 11223, 11224);
    }

    private void resetChannelFlags() {
        deductEnabled = false;
        wechatChecked = false;
        alipayChecked = false;
        payInProgress = false;
    }

    @Override
    public boolean isOrderPending() {
        return orderPending;
    }

    /**
     * Verifies at most one stored entrust per call, Alipay first, then clears it so the same
     * entrust is not verified twice.
     */
    @Override
    public void checkPendingEntrust() {
        if (alipayEntrust != null) {
            PayHelper.verifyAlipayEntrust(alipayEntrust.getVerify(), handler, memberView.getActivity());
            alipayEntrust = null;
        } else {
            if (wechatEntrust != null) {
                PayHelper.checkWechatEntrust(memberView.getActivity());
                wechatEntrust = null;
            }
        }
    }

    /**
     * refreshBalanceOption runs before refreshButtonText because for the sign pay type it forces
     * deductEnabled off, and the button text depends on that flag.
     */
    private void refreshViews() {
        refreshDeductHint();
        refreshBalanceOption();
        refreshWechatOption();
        refreshAlipayOption();

        refreshButtonText();
    }

    private void showNetworkError() {
        ToastUtil.showToast(R.string.purchase_pay_error);
    }

    private void refreshAlipayOption() {
        dialogView.setAlipayOptionSelected(alipayChecked);
    }

    private void refreshBalanceOption() {
        if (isSignPayType()) {
            dialogView.hideOptions();

            deductEnabled = false;
        } else {
            dialogView.setBalanceOptionSelected(deductEnabled);
        }
    }

    /**
     * Sign pay type: an existing sign ("1") shows the agree text, else the WeChat sign text or
     * pay-now text. Otherwise deduction with a channel shows the deduct amount, deduction alone
     * the agree text, and no deduction the channel text with the no-deduct amount; no selection at
     * all leaves the button empty.
     */
    private void refreshButtonText() {
        String buttonText;
        if (isSignPayType()) {
            if (TextUtils.equals(dialogBean.getSign(), "1")) {
                buttonText = ApplicationInit.baseContext.getString(R.string.sign_auto_agree);
            } else {
                if (wechatChecked) {
                    buttonText = ApplicationInit.baseContext.getString(R.string.sign_auto_wechat);
                } else {
                    buttonText = ApplicationInit.baseContext.getString(R.string.pay_immediately);
                }
            }
        } else {
            if (deductEnabled) {
                if (wechatChecked || alipayChecked) {
                    buttonText = ApplicationInit.baseContext.getString(R.string.pay_wait, dialogBean.getDeductButton());
                } else {
                    buttonText = ApplicationInit.baseContext.getString(R.string.sign_auto_agree);
                }
            } else {
                if (wechatChecked) {
                    buttonText = ApplicationInit.baseContext.getString(R.string.pay_wechat, dialogBean.getNoDeductButton());
                } else if (alipayChecked) {
                    buttonText = ApplicationInit.baseContext.getString(R.string.pay_alipay, dialogBean.getNoDeductButton());
                } else {
                    buttonText = "";
                }
            }
        }
        dialogView.setPayButtonText(buttonText);
    }

    private void refreshDeductHint() {
        // Passes true, the signed-text variant, only for the sign pay type when no sign exists
        // yet.
        dialogView.setDeductHint(isSignPayType() && !TextUtils.equals(dialogBean.getSign(), "1"));
    }

    private void refreshWechatOption() {
        dialogView.setWechatOptionSelected(wechatChecked);
    }

    /**
     * Acts unless deduction is on with no channel, so deduction cannot be switched off while it is
     * the only selection, and does nothing when the balance is not positive. After the flip,
     * clearSelectedChannels applies its enough-balance rule.
     */
    public void toggleBalance() {
        if (wechatChecked || alipayChecked || !deductEnabled) {
            if (!hasPositiveBalance()) {
                return;
            }
            deductEnabled = !deductEnabled;
            clearSelectedChannels();
            refreshViews();
        }
    }

    /**
     * Checking WeChat unchecks Alipay; a toggle refused by canToggleChannel changes nothing.
     */
    public void toggleWechat() {
        if (canToggleChannel(wechatChecked)) return;
        wechatChecked = !wechatChecked;
        alipayChecked = false;

        updateDeductState(wechatChecked);
        refreshViews();
    }

    /**
     * Called on each show: for the sign pay type or an insufficient balance a channel is
     * pre-checked, WeChat if isSubscribed and Alipay otherwise; deduction then defaults to whether
     * the balance is positive.
     */
    public void initChannelState() {
        resetChannelFlags();

        if (isSignPayType() || !isBalanceEnough()) {
            if (isSubscribed()) {
                wechatChecked = true;
            } else {
                alipayChecked = true;
            }
        }

        deductEnabled = hasPositiveBalance();
    }

    /**
     * For the sign pay type without an existing sign, an entrust is started instead of an order, 7
     * for WeChat and 2 otherwise. Every other case places the order built by buildPayParams, whose
     * response reaches handleOrderResult.
     */
    public void pay() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.net_exception);
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            LoginActivity.start(memberView.getActivity());
            return;
        }
        if (dialogBean != null && isSignPayType() && !TextUtils.equals(dialogBean.getSign(), "1")) {
            if (wechatChecked) {
                startPurchase(vipCardId, 7);
            } else {
                startPurchase(vipCardId, 2);
            }

            dialogView.close();
            return;
        }
        dialogView.close();
        memberView.onPayStarted();
        memberView.showWaiting();
        requestOrder(buildPayParams(), 11225, 11226);
    }

    /**
     * Bound to the loading icon: starts its spin and reloads the detail; payInProgress blocks
     * repeats until finishLoading.
     */
    public void startPayLoading() {
        if (payInProgress) {
            return;
        }
        payInProgress = true;
        dialogView.showLoading();
        loadMemberDetail();
    }

    public void onDialogCancelled() {
    }

    public void onDialogDismissed() {
    }

    /**
     * Corrects deduction against the balance before binding the bean and redrawing every option.
     */
    public void refresh() {
        adjustChannelFlags();
        dialogView.bindData(dialogBean);
        refreshViews();
    }

    /**
     * Reads the WeChat pay setting; false disables the WeChat row and makes Alipay the default
     * channel.
     */
    public boolean isSubscribed() {
        return ReaderSettings.getInstance().isWechatPayEnabled();
    }

    /**
     * Converts a price in cents to a two-decimal amount, dropping the decimals for whole amounts:
     * "1990" gives "19.90", "2000" gives "20.00" then "20", and empty gives "0". Repeating the
     * last input returns the cached string; a non-integer input throws NumberFormatException.
     */
    public String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0";
        }

        if (cachedPrice != null && TextUtils.equals(cachedPrice.first, price)) {
            return cachedPrice.second;
        }

        long priceLong = Long.valueOf(price);
        String priceString = priceFormat.format(priceLong * 1.0 / 100.0);
        if (priceLong % 100 == 0) {
            priceString = priceString.substring(0, priceString.length() - 3);
        }

        cachedPrice = Pair.create(price, priceString);
        return cachedPrice.second;
    }

    /**
     * Checking Alipay unchecks WeChat; a toggle refused by canToggleChannel changes nothing.
     */
    public void toggleAlipay() {
        if (canToggleChannel(alipayChecked)) return;

        alipayChecked = !alipayChecked;
        wechatChecked = false;

        updateDeductState(alipayChecked);

        refreshViews();
    }

    /**
     * The parameter is the channel's new checked state. Checking a channel while deduction is on
     * and the balance is enough turns deduction off, so the channel pays alone: deduction on,
     * enough balance, tap WeChat gives channel 0 and payType 7.
     */
    private void updateDeductState(boolean alipayChecked) {
        if (!alipayChecked) return;

        if (deductEnabled && isBalanceEnough()) {
            deductEnabled = !deductEnabled;
        }
    }

    /**
     * Clears the shown list and loads it again; the handler shows the parsed PurchaseMember and
     * keeps it for openExplainUrl. Offline shows the error state without sending a request.
     */
    @Override
    public void requestPurchase() {
        if (!NetworkUtils.isNetworkAvailable()) {
            memberView.showError();
            return;
        }

        memberView.showMember(null);
        memberView.showWaiting();
        requestOrder(UrlBuilder.getPurchaseMemberUrl(), 11221, 11222);
    }

    @Override
    public void onDestroy() {
        // Announces the destroy through a local broadcast with this action.
        Intent wxAuthBroadIntent = new Intent();
        wxAuthBroadIntent.setAction("com.baidu.shucheng.ACTION_WEIXIN_ENTRUST_DESTROY");
        LocalBroadcastManager.getInstance(memberView.getActivity())
                .sendBroadcast(wxAuthBroadIntent);
    }

    @Override
    public void openExplainUrl() {
        if (purchaseMember != null && !TextUtils.isEmpty(purchaseMember.getExplain()) && !TextUtils.isEmpty(purchaseMember.getExplainUrl())) {
            // The view is cast to Context here, so memberView must be one.
            ModuleRouter.openUrl((Context) memberView, purchaseMember.getExplainUrl());
        }
    }

    @Override
    public void openUrl(String url) {
        ModuleRouter.openUrl(memberView.getActivity(), url);
    }

    @Override
    public void onVipCardSelected(PurchaseMember.VipCardBean card) {
        // A blocked card returns before vipCardId changes, so the previous card stays selected.
        if (card == null || isPurchaseBlocked(card.getId())) {
            return;
        }

        vipCardId = card.getId();

        // VIP status 2 asks to continue signing instead of loading the detail.
        if (card.getVipStatus() == 2) {
            showConfirmDialog();
        } else {
            memberView.showWaiting();
            loadMemberDetail();
        }
    }

    @Override
    public void onWechatVipClick(PurchaseMember.VipCardBean card) {
        if (card == null) {
            return;
        }
        startPurchase(card.getId(), 2);
    }

    private void startPurchase(String vipCardId, int purchaseType) {
        if (isPurchaseBlocked(vipCardId)) {
            return;
        }

        memberView.showWaiting();
        this.vipCardId = vipCardId;

        requestEntrust(purchaseType);
    }

    @Override
    public void attachScrollListener(RecyclerView recyclerView, View toolbarView, View navigationView, int bannerHeight) {
        // offset accumulates the negated scroll delta, so -offset is the distance scrolled down.
        // The toolbar fades in with it: bannerHeight 300 and 150 scrolled gives alpha 0.5 with
        // navigation hidden; from 300 on, alpha is 1 and navigation shows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int offset;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dY) {
                offset -= dY;

                if (-offset >= bannerHeight) {
                    toolbarView.setAlpha(1);
                    navigationView.setVisibility(View.VISIBLE);
                } else {
                    toolbarView.setAlpha((float) (-offset * 1.0 / bannerHeight));
                    navigationView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns null while the sign state is not 1 or the body does not parse, which makes the poll
     * retry; otherwise true only for status "2".
     */
    private Boolean parsePollingState(String json) {
        PurchasePollingStateBean pollingBean = PurchasePollingStateBean.getIns(json);
        if (pollingBean != null && pollingBean.getSignState() == 1) {
            return TextUtils.equals(pollingBean.getStatus(), "2");
        }
        return null;
    }

    /**
     * Type 2 requests the Alipay entrust and 7 the WeChat one; other values send nothing.
     */
    private void requestEntrust(int payType) {
        if (payType == 2) {
            requestOrder(UrlBuilder.getAlipayEntrustUrl(), 11229, 11230);
        } else if (payType == 7) {
            requestOrder(UrlBuilder.getWechatEntrustUrl(), 11227, 11228);
        }
    }

    @Override
    public void onAlipayVipClick(PurchaseMember.VipCardBean card) {
        if (card == null) {
            return;
        }
        startPurchase(card.getId(), 7);
    }

    /**
     * Asynchronous request; ResultCallback gets the handler with both codes, and the handler's
     * cases for them expect the response as a String in message.obj.
     */
    private void requestOrder(String url, int successCode, int failedCode) {
        netRequest.request(NetRequest.RequestType.ACT, 7001, url, ApiResponse.class, null, null,
                new ResultCallback(handler, successCode, failedCode), true);
    }

    /**
     * Returns true to refuse a toggle. The argument is the channel's current checked state: an
     * unchecked channel can always be checked, while a checked one may be unchecked only outside
     * the sign pay type with deduction on and enough balance.
     */
    private boolean canToggleChannel(boolean alipayChecked) {
        if (isSignPayType() && alipayChecked) {
            return true;
        }
        if (!isSignPayType() && alipayChecked) {
            if (!deductEnabled) {
                return true;
            }
            return !isBalanceEnough();
        }
        return false;
    }

    /**
     * Balance-only orders finish here: pay status 1 means success, and any other status shows two
     * error toasts. With a channel checked, the order goes to PayHelper for WeChat or Alipay. A
     * null bean is ignored.
     */
    private void handleOrderResult(PurchaseOrderBean orderBean) {
        if (orderBean == null) return;
        if (!alipayChecked && !wechatChecked) {
            if (orderBean.getPayStatus() == 1) {
                AccountManager.getInstance().setNeedRefresh(true);
                memberView.close();
                ToastUtil.showToast(R.string.member_purchase_success);
            } else {
                showNetworkError();
                ToastUtil.showToast(R.string.query_bookstore_failed);
            }
        } else if (wechatChecked) {
            PayHelper.payWithWeixin(orderBean, handler, memberView.getActivity(), false);
        } else {
            PayHelper.payWithAlipay(orderBean, handler, memberView.getActivity(), false);
        }
    }

    private void handleWechatEntrust(PurchaseWechatEntrustBean wechatEntrustBean) {
        PayHelper.signWechatEntrust(wechatEntrustBean, handler, memberView.getActivity());
    }

    private void handleAlipayEntrust(PurchaseAlipayEntrustBean alipayEntrustBean) {
        PayHelper.signAlipayEntrust(alipayEntrustBean, handler, memberView.getActivity());
    }
}
