/*
 * Drives a payment dialog through three network steps. It loads the dialog content from
 * getInquiryUrl, then requests an order from getPayUrl and hands it to PayHelper for the chosen
 * channel, then polls a pay-state URL on a worker thread until it gets a result or a stop
 * condition. Results come back as Messages on the handler that is also given to PayHelper and to
 * the poll loop, and handleMessage runs the matching step on the main thread. dialogBean,
 * orderBean, payType and awaitingPayment are therefore state shared across steps, and checkOrder
 * must load dialogBean before startPayment reads it. Subclasses supply the URLs, the login flag
 * and the pending and success handling.
 */
package com.baidu.shucheng.ui.purchase;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.baidu.netprotocol.PurchaseDialogBean;
import com.baidu.netprotocol.PurchaseOrderBean;
import com.baidu.netprotocol.PurchasePollingStateBean;
import com.baidu.shucheng.ui.member.PayHelper;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.NetRequest.RequestType;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.google.gson.Gson;

import framework.core.base.mvp.BasePresenter;
import framework.core.base.mvp.BaseView;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

abstract class AbstractPurchaseDialogPresenter extends BasePresenter<BaseView> implements PurchasePresenterContract {

    /**
     * Same object as the base presenter's view, kept with its dialog-specific type so the purchase
     * setters can be called on it.
     */
    protected PurchaseDialogContract<AbstractPurchaseDialogPresenter> view;
    protected PurchaseDialogBean dialogBean;
    /**
     * Selected channel: 0 until a choice is made, 2 after selectAlipay and 7 after
     * selectMemberPay. onOrderLoaded sends 7 to PayHelper.payWithWeixin and every other value to
     * payWithAlipay.
     */
    protected int payType;
    /**
     * Set only when a payType 7 order is handed to PayHelper. It is cleared by the failure,
     * timeout and inquiry steps, and the lifecycle observer reads it to decide whether
     * resumePolling runs.
     */
    private boolean awaitingPayment;
    private DialogLifecycleObserver lifecycleObserver;
    /**
     * Order parsed in onOrderLoaded; onOrderInquired builds the polling URL from it and treats
     * null as a pay error.
     */
    private PurchaseOrderBean orderBean;

    protected abstract String getInquiryUrl();

    protected abstract boolean needsLogin();

    protected abstract String getPayUrl();

    protected abstract void showPayPending(String purchaseOrder);

    /**
     * Registers itself on the view first, so the view can forward clicks. It observes the activity
     * lifecycle only when the activity is a LifecycleOwner, and dismiss removes the observer under
     * the same check.
     */
    public AbstractPurchaseDialogPresenter(PurchaseDialogContract<AbstractPurchaseDialogPresenter> view) {
        super(view);
        this.view = view;
        view.setPresenter(this);

        if (hasLifecycleOwner()) {
            lifecycleObserver = new DialogLifecycleObserver(this);
            LifecycleOwner lifecycleOwner = (LifecycleOwner) view.getActivity();
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * Brings the payment choices in line with the current membership. The payType == 0 checks pick
     * a default only while no choice exists, so calls from resetDialog keep an earlier selection.
     * Non-members get Alipay, a disabled member row and a hidden member option.
     */
    private void refreshView() {
        if (isMember()) {
            String message = ApplicationInit.baseContext.getString(R.string.purchase_member_hint);
            view.setMessage(message);
            if (payType == 0) {
                selectMemberPay();
            }
        } else {
            if (payType == 0) {
                selectAlipay();
            }
            view.setPayEnabled(false);
            view.setMemberOptionVisibility(View.GONE);
            String message = ApplicationInit.baseContext.getString(
                    R.string.purchase_alipay_hint);
            view.setMessage(message);
        }
    }

    private boolean hasLifecycleOwner() {
        return view.getActivity() instanceof LifecycleOwner;
    }

    /**
     * Shrinks only the last character of the price text to half size; for a five-character price
     * only index 4 gets the span. Any exception, such as an empty price text where the start index
     * would be -1, yields an empty builder instead of a crash.
     */
    private SpannableStringBuilder buildPriceText() {
        try {
            SpannableStringBuilder span = new SpannableStringBuilder(dialogBean.getPriceDesc());
            span.setSpan(new RelativeSizeSpan(0.5F), span.length() - 1, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableStringBuilder();
    }

    private void onPayFailed() {
        awaitingPayment = false;
        ToastUtil.showToast(R.string.purchase_pay_failed);
        resetDialog();
    }

    /**
     * Shared by unparseable dialog data, a missing order and poll result 18267. It does not touch
     * awaitingPayment, then restores the choice state like the other outcome handlers.
     */
    private void onPayError() {
        ToastUtil.showToast(
                R.string.purchase_pay_error);
        resetDialog();
    }

    private void onPayTimeout() {
        awaitingPayment = false;

        ToastUtil.showToast(R.string.purchase_pay_timeout);
        resetDialog();
    }

    /**
     * Clears awaitingPayment before polling, so a pending resumePolling finds nothing to undo.
     * needsLogin() becomes the poll loop's metadataToast flag.
     */
    private void onOrderInquired() {
        awaitingPayment = false;
        if (orderBean == null) {
            onPayError();
            return;
        }
        pollPayState(handler,
                UrlBuilder.buildOrderInquiryUrl(orderBean.getPayOrderInquiry()), needsLogin());
    }

    /**
     * Only the payType 7 route sets awaitingPayment, so only that route is reset by resumePolling
     * when the activity resumes without a result.
     */
    private void onOrderLoaded(String data) {
        orderBean = PurchaseOrderBean.getIns(data);
        if (orderBean == null) {
            onPayError();
            return;
        }
        if (payType == 7) {
            awaitingPayment = true;
            PayHelper.payWithWeixin(orderBean, handler, view.getActivity(), false);
        } else {
            PayHelper.payWithAlipay(orderBean, handler, view.getActivity(), false);
        }
    }

    /**
     * Expects dialogBean to be non-null, which onDialogBeanLoaded checks first. show() must come
     * before the setters because the view binds its widgets there.
     */
    private void showDialogContent() {
        view.hideWaiting();
        view.show();

        view.setPriceText(buildPriceText());
        view.setDescription(dialogBean.getDesc());
        refreshView();
        PurchaseStatistics.recordShow(ApplicationInit.baseContext, needsLogin());
    }

    private void onDialogBeanLoaded(String data) {
        dialogBean = PurchaseDialogBean.getIns(data);
        if (dialogBean == null) {
            view.hideWaiting();
            ToastUtil.showToast(R.string.reward_fetch_failed);
            return;
        }
        showDialogContent();
    }

    /**
     * Returns from the paying state to the choice state. It re-enables the button and dismissal,
     * stops the spinners, re-applies the payment choice, and restores the title and button text
     * that startPayment replaced.
     */
    private void resetDialog() {
        view.setPayButtonClickable(true);
        view.setCancelable(true);
        view.stopLoading();
        refreshView();
        view.setTitle(ApplicationInit.baseContext.getString(
                R.string.purchase_title));
        view.setButtonText(ApplicationInit.baseContext.getString(
                R.string.purchase_pay_now));
    }

    @Override
    public void selectMemberPay() {
        // Non-members cannot pick member pay; the call is ignored and payType stays as it was.
        if (!isMember()) {
            return;
        }
        payType = 7;
        view.setMemberSelected(true);
        view.setAlipaySelected(false);
    }

    @Override
    public void selectAlipay() {
        payType = 2;
        view.setMemberSelected(false);
        view.setAlipaySelected(true);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Removes the lifecycle observer before closing, so a later resume no longer reaches this
     * presenter.
     */
    protected void dismiss() {
        if (hasLifecycleOwner()) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) view.getActivity();
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
        view.close();
    }

    protected void onPollTimeout() {
        ToastUtil.showToast(R.string.purchase_poll_timeout);
        dismiss();
    }

    /**
     * Waits 100 ms and then runs on the main thread. Any main-thread messages already queued, such
     * as one leading to onOrderInquired, therefore run first and may clear awaitingPayment. If the
     * flag is still set, the dialog returns to the choice state without polling.
     */
    @SuppressLint("CheckResult")
    public void resumePolling() {
        Single
                .timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    if (!awaitingPayment || view == null) {
                        return;
                    }
                    awaitingPayment = false;
                    resetDialog();
                });
    }

    protected void onOrderError() {
        view.hideWaiting();
        ToastUtil.showToast(R.string.reward_fetch_failed);
    }

    /**
     * Loads the dialog content; without a network only a toast is shown. 0x4755 and 0x4756 are
     * 18261 and 18262 in decimal, the handleMessage cases for onDialogBeanLoaded and onOrderError.
     */
    @Override
    public void checkOrder() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.network_unavailable);
            return;
        }
        view.showWaiting();
        requestData(getInquiryUrl(), 0x4755, 0x4756);
    }

    protected boolean isMember() {
        return ReaderSettings.getInstance().isMember();
    }

    protected void onPurchaseSuccess(Message message) {
    }

    /**
     * Locks the button and dismissal, switches the view to the paying state and requests an order.
     * 0x4757 and 0x4758 are 18263 and 18264, handled by onOrderLoaded and onPayError.
     */
    @Override
    public void startPayment() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.network_unavailable);
            return;
        }

        // Any payType other than 2, including the initial 0, is recorded as weixin.
        String channel = payType == 2 ? "alipay" : "weixin";
        PurchaseStatistics.recordClick(ApplicationInit.baseContext, channel, "button");

        view.setPayButtonClickable(false);
        view.setCancelable(false);
        view.showPayingState();
        String message = ApplicationInit.baseContext.getString(
                R.string.purchase_paying);
        view.setMessage(message);
        view.setTitle(dialogBean.getDesc());
        message = ApplicationInit.baseContext.getString(R.string.purchase_paying_button);
        view.setButtonText(message);
        requestData(getPayUrl(), 0x4757, 0x4758);
    }

    // Polls the pay state every 2 seconds for up to 10 seconds while the network is available.
    private static void pollPayState(Handler handler, String url, boolean metadataToast) {
        // Runs off the main thread and reports only through handler messages. Each exit sends one
        // final message (18265 with data, 18266, 18267 or 18268), while 18265 without data may
        // also be sent on passes that keep polling.
        ThreadUtils.execute(() -> {
            long startTime = System.currentTimeMillis();
            while (true) {
                // Losing the network ends the loop with the same 18268 message as the time limit.
                if (!NetworkUtils.isNetworkAvailable()) {
                    break;
                }
                // Every pass that continues sleeps 2000 ms, so at most five requests are made. For
                // example, the sixth check comes at 10000 ms or later and breaks.
                long duration = Math.abs(System.currentTimeMillis() - startTime);
                if (duration >= 10000L) {
                    break;
                }
                ApiResponse result = new NetRequest(Looper.getMainLooper()).syncRequest(
                        RequestType.ACT, 7001, url,
                        ApiResponse.class);
                // A failed request, a non-zero code, unparseable data or payState 0 all fall
                // through to the sleep at the bottom and try again.
                if (result != null && result.getCode() == 0) {
                    PurchasePollingStateBean data = PurchasePollingStateBean.getIns(result.getData());
                    if (data != null && data.getPayState() != 0) {
                        if (data.getPayState() == 1) {
                            // With metadataToast set, payState 1 ends polling only once a metadata
                            // toast is present, sent as JSON to showPayPending; otherwise it waits
                            // and asks again.
                            if (metadataToast) {
                                if (data.getMetadataToast() != null) {
                                    handler.sendMessage(Message.obtain(handler,
                                            18265,
                                            new Gson().toJson(data.getMetadataToast())));
                                    return;
                                }
                                SystemClock.sleep(2000);
                                continue;
                            } else {
                                // Without metadataToast, payState 1 is a success when no
                                // verification is needed. When verification is needed, it posts
                                // 18265 without data and falls through to the verify check,
                                // repeating on each pass until verification completes.
                                if (data.getVerify() != 1) {
                                    handler.sendMessage(Message.obtain(handler,
                                            18266));
                                    return;
                                }
                                handler.sendMessage(Message.obtain(handler,
                                        18265));
                            }
                        }
                        // A pending verification keeps polling. Once verifyState is 1, the success
                        // message carries book, chapter and URL in its bundle under the keys
                        // ChapterPurchasePresenter reads back.
                        if (data.getVerify() == 1) {
                            if (data.getVerifyState() != 1) {
                                SystemClock.sleep(2000);
                                continue;
                            }
                            Message msg = Message.obtain(handler,
                                    18266);

                            Bundle bundle = msg.getData();
                            bundle.putString("com.nd.android.pandareader.action.PurchaseBookId",
                                    data.getBookId());
                            bundle.putString("com.nd.android.pandareader.action.PurchaseChapterId",
                                    data.getChapterId());
                            bundle.putString("com.nd.android.pandareader.action.PurchaseUrl",
                                    data.getChapterUrl());

                            handler.sendMessage(msg);
                            return;
                        }
                        // Any other non-zero payState without verification becomes 18267, handled
                        // as a pay error.
                        handler.sendMessage(
                                Message.obtain(handler, 18267));
                        return;
                    }
                }
                SystemClock.sleep(2000);
            }
            handler.sendMessage(Message.obtain(handler, 18268));
        });
    }

    @Override
    protected void handleMessage(Message message) {
        // The base handler sees every message first; codes not listed below get no further
        // handling here.
        super.handleMessage(message);
        switch (message.what) {
            case 13233:
                onPayTimeout();
                break;
            case 13232:
                onOrderInquired();
                break;
            case 13234:
                onPayFailed();
                break;
            case 18261:
                onDialogBeanLoaded((String) message.obj);
                break;
            case 18262:
                onOrderError();
                break;
            case 18263:
                onOrderLoaded((String) message.obj);
                break;
            case 18268:
                onPollTimeout();
                break;
            case 18264:
            case 18267:
                onPayError();
                break;
            case 18265:
                showPayPending((String) message.obj);
                break;
            case 18266:
                onPurchaseSuccess(message);
                break;
        }
    }

    @Override
    protected Class<? extends BaseView> getViewClass() {
        return null;
    }

    /**
     * Holds the presenter weakly so the activity's lifecycle does not keep it reachable. On resume
     * it calls resumePolling only while awaitingPayment is set.
     */
    static class DialogLifecycleObserver implements LifecycleObserver {
        private WeakReference<AbstractPurchaseDialogPresenter> presenterRef;

        DialogLifecycleObserver(AbstractPurchaseDialogPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            AbstractPurchaseDialogPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            if (!presenter.awaitingPayment) {
                return;
            }
            presenter.resumePolling();
        }
    }
}
