/*
 * Drives the bookshelf's new-user gift flow: a host Activity binds the singleton through attach,
 * and setCallback then reads the stored state from GiftStateStore to decide whether to request
 * gifts, show the floating receive button or just answer the listener. Every request goes through
 * requestGifts, which consumes the session from UserSession and sends the response on. A status of
 * 1 with gift data is handled right there: a single, list or combined dialog is shown and the book
 * gifts are added to the shelf on an I/O thread. Other statuses go to the handler of the flow that
 * asked. The dialog field, the button container and pendingGift are shared by all flows, so each
 * new dialog replaces the reference to the previous one. The listener gets setResult(false) while
 * the flow can go on and setResult(true) once a gift dialog closes or is replaced, after which it
 * is dropped.
 */
package com.baidu.shucheng.ui.bookshelf.gift;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.GiftData;
import com.baidu.netprotocol.GiftData.GiftBean;
import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfTracker;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.view.giftview.GiftAnimationView;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.util.ThreadUtils;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.BookParser;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.ndaction.NdAction;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareaderlib.util.Logger;

import cn.bd.service.bdsys.SystemInfo;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the privilege/gift dialogs, the floating gift button and the
 * post-gift book-shelf updates for the bookshelf screen.
 * <p>
 * The instance is a singleton bound to an {@link Activity} via {@link #attach}.
 */
public class GiftDialogManager implements GiftStateSource {

    /** The attached host Activity (set by {@link #attach}). */
    private static WeakReference<Activity> activityRef;

    /**
     * Holder idiom: the JVM builds INSTANCE on first access to InstanceHolder, so attach and
     * getInstanceIfAttached share one lazily created object without explicit locking.
     */
    private static class InstanceHolder {
        static final GiftDialogManager INSTANCE = new GiftDialogManager();
    }

    /** Returns the singleton only if an Activity is attached; otherwise null. */
    public static GiftDialogManager getInstanceIfAttached() {
        // A reference that was never set and one whose Activity has been collected both count as
        // detached; the singleton itself survives either way and keeps its fields.
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        return InstanceHolder.INSTANCE;
    }

    /** Binds the manager to an Activity for the current session. */
    public static GiftDialogManager attach(Activity activity, boolean isNewUserFlow) {
        // Both values are static, so a later attach from another Activity replaces the reference
        // and the flag for every holder of the singleton; the weak reference lets the Activity be
        // collected while the singleton lives on.
        activityRef = new WeakReference<>(activity);
        GiftDialogManager.isNewUserFlow = isNewUserFlow;
        return InstanceHolder.INSTANCE;
    }

    private static boolean isNewUserFlow;

    /**
     * Dialog last built by any show method; each one overwrites it, and dismissDialog clears it
     * only if it was showing, so it may still point at a dialog that was built but never shown.
     */
    private CustomDialog dialog;
    /**
     * Floating receive-button view, looked up lazily in showReceiveButton and looked up again when
     * the attached Activity changes.
     */
    private FrameLayout giftContainer;
    /**
     * Gift singled out by handleGiftList: the first type 1, or else a type 6. It is shown apart
     * from the list and added to the shelf with source '3'.
     */
    private GiftBean pendingGift;
    /**
     * Session id taken from UserSession; it is reused for later requests after UserSession has
     * been cleared.
     */
    private String sessionId;
    /**
     * Receives the results; notifyCallbackDone drops it, so after a gift dialog closes, a new
     * setCallback is needed before further results arrive.
     */
    private GiftDialogListener callback;

    private GiftDialogManager() {
    }

    // ---------- GiftStateSource ----------

    @Override
    public void setCallback(GiftDialogListener callback) {
        this.callback = callback;
        // Registering the listener is what starts the flow: dispatchState runs at once, so for
        // states other than 0 the listener may be answered before this call returns.
        dispatchState();
    }

    @Override
    public boolean isNewUserFlow() {
        return isNewUserFlow;
    }

    /**
     * Routes based on the state kept in {@link GiftStateStore}.
     */
    private void dispatchState() {
        // activityRef must already have been set by attach; only the referent is checked here.
        if (activityRef.get() == null) {
            return;
        }
        // State 0 requests the gift list, and state 1 (stored by showNewUserWindow) only brings
        // the button back. State 2 (stored by the result handlers), -1 and any other value just
        // answer false.
        int state = GiftStateStore.getState();
        switch (state) {
            case 0:
                fetchDialogGifts();
                break;
            case 1:
                showReceiveButton();
                notifyCallbackKeepOpen();
                break;
            case 2:
                notifyCallbackKeepOpen();
                break;
            case -1:
                notifyCallbackKeepOpen();
                break;
            default:
                notifyCallbackKeepOpen();
                break;
        }
    }

    /**
     * Requests the privileges again, only while the dialog is showing.
     */
    public void retryIfShowing() {
        // Only a dialog that is still on screen triggers a new real-time request; a null or
        // dismissed dialog makes this a no-op.
        if (dialog != null && dialog.isShowing()) {
            fetchPrivilegeAndShow();
        }
    }

    /**
     * Requests the privileges and handles the result.
     */
    private void fetchPrivilegeAndShow() {
        // Real-time request. A status of 1 with gift data is handled inside requestGifts and never
        // reaches onSuccess, so handleAuthResult sees only the other statuses.
        requestGifts(true, new GiftRequestCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleAuthResult(response);
            }

            @Override
            public void onFailure() {
                showNetworkError();
            }
        });
    }

    /**
     * Fetches the list of available gifts.
     */
    public void fetchDialogGifts() {
        // Non-real-time request. Any result other than a parsed status-1 gift list goes to
        // handleResult, which may show the new-user window.
        requestGifts(false, new GiftRequestCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleResult(response);
            }

            @Override
            public void onFailure() {
                // Network error: reset the state and notify the caller.
                GiftStateStore.setState(0);
                notifyCallbackKeepOpen();
            }
        });
    }

    // ---------- Private helpers ----------

    /**
     * Receives the result of a gift request.
     */
    interface GiftRequestCallback {
        /**
         * onFailure runs only on the transport error path; a null response body calls neither
         * method.
         */
        void onFailure();

        void onSuccess(ApiResponse response);
    }

    private void requestGifts(boolean isRealTime, GiftRequestCallback listener) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        String deviceId = SystemInfo.getDeviceId(activity);
        // A non-empty session in UserSession is moved into sessionId and cleared there, so it is
        // used up once and then reused for later requests until a new one appears.
        String cachedSession = UserSession.getSessionId();
        if (!TextUtils.isEmpty(cachedSession)) {
            sessionId = cachedSession;
            UserSession.clear();
        }

        // The URL carries the device id, the session, the real-time flag and the client info.
        String url = UrlBuilder.buildPrivilegeUrl(deviceId, sessionId, isRealTime,
                SystemInfo.getClientInfo(ApplicationInit.baseContext));

        // Tag 7001 is echoed back to both callbacks and appears in the error log.
        new NetRequest().send(NetRequest.RequestType.ACT, 7001, url,
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int tag, ApiResponse o, NetRequest.ResponseInfo responseInfo) {
                        // A null body ends the request silently: no listener method runs, so the
                        // caller's callback gets no answer.
                        if (o == null) {
                            return;
                        }
                        int status = o.getStatus();
                        Logger.debug(o.toString());
                        // Status 1 means gifts are available. Any open dialog is first closed
                        // without its own dismiss behaviour, then the list is shown and the state
                        // moves to 2. If the data does not parse into GiftData, the response goes
                        // to the listener like any other status.
                        if (status == 1) {
                            clearDialogListener();
                            GiftData giftData = GiftData.getIns(o.getData());
                            if (giftData == null) {
                                listener.onSuccess(o);
                                return;
                            }
                            handleGiftList(giftData.getList());
                            // State 2 is stored after handleGiftList even when that method
                            // returned early because of a missing Activity or an empty list.
                            GiftStateStore.setState(2);
                            return;
                        }
                        listener.onSuccess(o);
                    }

                    @Override
                    public void onError(int tag, int errorCode, NetRequest.ResponseInfo info) {
                        listener.onFailure();
                        Logger.error("privilege network error:tag = " + tag
                                + ",errorCode=" + errorCode + ",flag" + info);
                    }
                }, true);
    }

    /**
     * Shows the dialog that fits the received gift list.
     */
    private void handleGiftList(List<GiftBean> list) {
        Activity activity = activityRef.get();
        // No dialog is built for an Activity that is gone or finishing, and in that case the
        // listener is not told anything.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null or empty list has nothing to show: the listener gets false and no book is added
        // to the shelf.
        if (list == null) {
            notifyCallbackKeepOpen();
            return;
        }
        int size = list.size();
        if (size == 0) {
            notifyCallbackKeepOpen();
            return;
        }
        // Picks the highlighted gift in list order. A type 1 is taken and stops the loop; a type 6
        // is taken only while pendingGift is still unset. For types [2, 6, 1] with pendingGift
        // unset, the loop stops at the type 6 at index 1.
        for (int i = 0; i < size; i++) {
            if (list.get(i).getType() == 1) {
                pendingGift = list.get(i);
                break;
            } else if (isBookGift(list.get(i)) && pendingGift == null) {
                pendingGift = list.get(i);
                break;
            }
        }
        // Reported before the list is trimmed, so every gift's type is counted.
        reportBenefitTypes(activity, list);
        // A single gift always gets the single dialog, even when it is the pending one. It is then
        // removed from the list, so the background step adds it only once, with source '3'.
        if (size == 1) {
            showSingleGiftDialog(activity, list.get(0));
            if (pendingGift != null) {
                list.remove(pendingGift);
            }
        } else {
            // With several gifts, the pending one is pulled out and shown on top while the rest
            // fill the list. For example, [2, 1 (A), 6 (B)] shows A above a list of [2, B], and B
            // is added to the shelf without a source.
            if (pendingGift == null) {
                showGiftListDialog(activity, list);
            } else {
                list.remove(pendingGift);
                showCombinedGiftDialog(activity, pendingGift, list);
            }
        }
        // Add the book-related gifts to the shelf in a background thread.
        applyGiftsInBackground(list);
    }

    /**
     * Reports the gift-type statistics event.
     */
    private void reportBenefitTypes(Activity activity, List<GiftBean> list) {
        // Maps gift types to string codes: 1 becomes '4', 2 becomes '1', 3 becomes '2' and 6
        // becomes '3', while types 4, 5 and any others are skipped. For example, types [2, 4, 1]
        // give ['1', '4'].
        JSONArray typeArray = new JSONArray();
        for (GiftBean g : list) {
            int stashType;
            switch (g.getType()) {
                case 1: stashType = 4; break;
                case 2: stashType = 1; break;
                case 3: stashType = 2; break;
                case 6: stashType = 3; break;
                default: continue;
            }
            typeArray.put("" + stashType);
        }
        Map<String, Object> arg = new HashMap<>();
        arg.put("prerogative_type", typeArray);
        // book_id and book_time describe only the pending gift; without one, the event carries
        // just the type array.
        if (pendingGift != null) {
            arg.put("book_id", pendingGift.getUrl());
            if (!TextUtils.isEmpty(pendingGift.getBookTime())) {
                arg.put("book_time", pendingGift.getBookTime());
            }
        }
        StatHelper.report(activity, "newUserBenefits", "", arg);
    }

    /**
     * Handles the response of a gift request started from the receive button.
     */
    private void handleGiftResult(ApiResponse response) {
        if (activityRef.get() == null) {
            return;
        }
        // Result of the receive-button request. -2 and -1 are final: they store state 2 and show
        // the server message. 0 may show the new-user window. Other statuses change nothing, and
        // the button stays hidden after the click.
        int status = response.getStatus();
        switch (status) {
            case -2:
                GiftStateStore.setState(2);
                showResultMessage(response);
                break;
            case 0:
                showTitleFromJson(response);
                break;
            case -1:
                GiftStateStore.setState(2);
                showResultMessage(response);
                break;
            default:
                // Unknown status: do nothing.
                break;
        }
    }

    /**
     * Reads the title from the response data and shows the new-user window,
     * otherwise notifies the caller.
     */
    private void showTitleFromJson(ApiResponse response) {
        // getString throws JSONException when the key is missing or the data is not a JSON object,
        // so both cases answer false, just like an empty title.
        String data = response.getData();
        try {
            if (!TextUtils.isEmpty(data)) {
                String title = new JSONObject(data).getString("title");
                if (!TextUtils.isEmpty(title)) {
                    showNewUserWindow(title);
                    return;
                }
            }
            notifyCallbackKeepOpen();
        } catch (JSONException e) {
            e.printStackTrace();
            notifyCallbackKeepOpen();
        }
    }

    /**
     * Shows the "new user window".
     */
    private void showNewUserWindow(String title) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // State 1 is stored right after the dialog is shown, so a later dispatchState brings back
        // only the button instead of requesting again.
        showMessageDialog(activity, title);
        GiftStateStore.setState(1);
        StatHelper.reportClick(activity, "newUserWindow", null);
    }

    /**
     * Shows the gift button.
     */
    public void showReceiveButton() {
        // Nothing is shown unless GiftStateStore reports the user as eligible.
        if (!GiftStateStore.isEligible()) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Views are looked up once per Activity: the cached container is reused while it belongs
        // to the current Activity and looked up again after attach switches to another one.
        if (giftContainer == null || giftContainer.getContext() != activity) {
            // Tapping either view requests the gifts again and hides the button; fetchAndShowGifts
            // shows it again only on network failure.
            View.OnClickListener clickListener = v -> {
                fetchAndShowGifts();
                hideReceiveButton();
                StatHelper.reportClick(ApplicationInit.baseContext,
                        "receiveGiftBtnClick", "receiveGift", "button");
            };
            // A missing view throws on setOnClickListener and the exception is swallowed. If the
            // container was found but iv_gift was not, the container is kept with its listener
            // already set.
            try {
                giftContainer = activity.findViewById(R.id.iv_bookshelf_gift);
                giftContainer.setOnClickListener(clickListener);
                activity.findViewById(R.id.iv_gift).setOnClickListener(clickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (giftContainer != null) {
            giftContainer.setVisibility(View.VISIBLE);
            // The tag mirrors the visibility value under v_gift_write; hideReceiveButton keeps it
            // in step.
            giftContainer.setTag(R.id.v_gift_write, View.VISIBLE);
        }
        // The event is reported on every call, including repeat calls while the button is already
        // visible.
        reportSingleGiftPage();
    }

    /**
     * Fetches the gift list again (gift button).
     */
    private void fetchAndShowGifts() {
        // Same request as fetchDialogGifts, but results go to handleGiftResult, where -1 is final
        // instead of another attempt at the new-user window.
        requestGifts(false, new GiftRequestCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleGiftResult(response);
            }

            @Override
            public void onFailure() {
                // Network error: show a message and the gift button again.
                showNetworkError();
                showReceiveButton();
            }
        });
    }

    /**
     * Shows the network error message.
     */
    private void showNetworkError() {
        if (activityRef.get() == null) {
            return;
        }
        ToastUtil.show(activityRef.get().getResources().getText(R.string.gift_network_error));
    }

    /**
     * Hides the gift button.
     */
    public void hideReceiveButton() {
        // Does nothing until showReceiveButton has found the container.
        if (giftContainer != null) {
            giftContainer.setVisibility(View.GONE);
            giftContainer.setTag(R.id.v_gift_write, View.GONE);
        }
    }

    /**
     * Reports the "view-gift page" statistics event.
     */
    private void reportSingleGiftPage() {
        Map<String, Object> arg = new HashMap<>();
        arg.put("book_id", "");
        StatHelper.report(ApplicationInit.baseContext, "singleGiftPage", null, arg);
    }

    /**
     * Creates the float view for gift type 2.
     */
    private GiftAnimationView createSparkleView(Activity activity) {
        return new GiftAnimationView(activity, R.drawable.bookshelf_new_user_gift,
                R.drawable.new_user_gift_fly_background);
    }

    /**
     * Creates the float view for gift type 3.
     */
    private GiftAnimationView createBadgeView(Activity activity) {
        return new GiftAnimationView(activity, R.drawable.bookshelf_gift_dialogview,
                R.drawable.new_user_gift_fly_gift_bg);
    }

    /**
     * Creates the float view for gift types 4 and 5.
     */
    private GiftAnimationView createGiftView(Activity activity) {
        return new GiftAnimationView(activity, R.drawable.gift_3, R.drawable.new_book_fly_background);
    }

    /**
     * Creates the float view for a book gift with its loaded cover.
     */
    private GiftAnimationView createAdView(Activity activity, Drawable drawable, boolean isAd) {
        // The loaded cover is passed in with the spark image; the ad background resource is filled
        // in only when isAd is true.
        int bottomResId = -1;
        if (isAd) {
            bottomResId = R.drawable.new_book_gift_fly_background_ad;
        }
        return new GiftAnimationView(activity, R.drawable.new_book_gift_fly_spark,
                -1, drawable, -1, bottomResId);
    }

    /**
     * Creates a dialog with the given view.
     */
    private CustomDialog createDialog(Activity activity, View view) {
        // Anonymous subclass whose content is the given view; the same view instance is returned
        // on every getCustomView call.
        return new CustomDialog(activity) {
            @Override
            public View getCustomView() {
                return view;
            }
        };
    }

    /**
     * Shows the new-user dialog whose button requests the privileges.
     */
    private void showMessageDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View dialogView = View.inflate(activity, R.layout.dialog_common, null);
        TextView textView = dialogView.findViewById(R.id.tv_single_gift_title);
        Button btnAction = dialogView.findViewById(R.id.btn_single_gift_action);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while Utils.canClick(1000) returns false.
                if (!Utils.canClick(1000)) {
                    return;
                }
                // Offline taps only show a toast and keep the dialog open.
                if (!NetworkUtils.isAvailable()) {
                    ToastUtil.show(R.string.please_check_network);
                    return;
                }
                // Logged-in users get a real-time privilege request. Others are sent to login and
                // the dialog stays open, so retryIfShowing can repeat the request later.
                if (AccountManager.isLoggedIn()) {
                    fetchPrivilegeAndShow();
                } else {
                    LoginActivity.start(activity);
                }
                StatHelper.reportClick(ApplicationInit.baseContext,
                        "getGiftBtnClick", "receiveGift", "button");
            }
        });
        textView.setText(message);
        // Stored in the shared field so that retryIfShowing, clearDialogListener and dismissDialog
        // reach this dialog.
        dialog = createDialog(activity, dialogView);
        dialogView.findViewById(R.id.iv_dialog_common_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
        // A close by the user brings the receive button back and reports true. clearDialogListener
        // removes this listener first, so a close caused by a gift list or a final result does
        // neither.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showReceiveButton();
                notifyCallbackDone();
            }
        });
        dialog.show();
    }

    /**
     * Shows the single-gift dialog.
     */
    private void showSingleGiftDialog(final Activity activity, final GiftBean gift) {
        if (activity == null || activity.isFinishing() || gift == null) {
            return;
        }
        View dialogView = View.inflate(activity, R.layout.layout_single_gift_dialog, null);
        final FrameLayout container = dialogView.findViewById(R.id.fl_single_gift_container);
        TextView tvTitle = dialogView.findViewById(R.id.tv_single_gift_title);
        TextView tvDesc = dialogView.findViewById(R.id.tv_single_gift_tip);
        Button btnAction = dialogView.findViewById(R.id.btn_single_gift_action);
        tvTitle.setText(gift.getTitle());
        tvDesc.setText(gift.getDesc());
        // The label is a fixed prefix from the resources followed by the server's button text.
        btnAction.setText(activity.getResources().getText(R.string.new_user_gift_btn) + gift.getButton());
        // Assigned before showing, so for book gifts the field points at a dialog that stays
        // hidden until the cover arrives.
        dialog = createDialog(activity, dialogView);
        bindGiftClick(btnAction, gift);
        dialogView.findViewById(R.id.iv_dialog_common_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        if (isBookGift(gift)) {
            // Book gift: load the cover asynchronously, then show the dialog.
            TextView shufangGenused = dialogView.findViewById(R.id.tv_shufang_genused_book);
            // Book gifts rearrange the texts: the title moves to the book-name view, the
            // description becomes the heading, and a fixed resource string replaces the
            // description.
            shufangGenused.setText(gift.getTitle());
            tvTitle.setText(gift.getDesc());
            tvDesc.setText(activity.getResources().getText(R.string.book_gift_desc));
            // The dialog appears only after a non-empty cover has loaded. An empty cover leaves it
            // hidden and answers the listener with false.
            new ImageLoader().load(-1, null, gift.getPic(), 0, 0, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(int position, Drawable drawable, String url) {
                    try {
                        // The Activity is read again because the load finishes later and the
                        // Activity passed in may be gone by then.
                        final Activity activity = activityRef.get();
                        if (activity == null) {
                            return;
                        }
                        if (DrawableUtils.isEmpty(drawable)) {
                            notifyCallbackKeepOpen();
                        } else {
                            container.addView(createAdView(activity, drawable, gift.isAd()));
                            if (!activity.isFinishing()) {
                                dialog.show();
                                attachDismissListener(dialog);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Non-book gifts get their type animation and are shown right away, with the dismiss
            // listener set after show.
            addGiftIcon(activity, gift.getType(), container);
            if (!activity.isFinishing()) {
                dialog.show();
                attachDismissListener(dialog);
            }
        }
    }

    /**
     * Returns true if the given gift type is a book gift.
     */
    private boolean isBookGift(GiftBean gift) {
        // Types 1 and 6 are the book gifts. They decide cover loading, the book_id in reports and
        // which gifts are added to the shelf.
        return gift.getType() == 1 || gift.getType() == 6;
    }

    /**
     * Shows the gift-list dialog.
     */
    private void showGiftListDialog(final Activity activity, final List<GiftBean> list) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View dialogView = View.inflate(activity, R.layout.dialog_gift_list, null);
        ListView listView = dialogView.findViewById(R.id.lv_gifts_list);
        // A new ColorDrawable is transparent, so list rows get no selection highlight.
        listView.setSelector(new ColorDrawable());
        listView.setAdapter(new GiftListAdapter(activity, list));
        dialog = createDialog(activity, dialogView);
        dialogView.findViewById(R.id.iv_dialog_gift_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.show();
        attachDismissListener(dialog);
    }

    /**
     * Sets the dismiss listener so the caller knows when the dialog closes.
     */
    private void attachDismissListener(CustomDialog d) {
        if (d != null) {
            // Replaces any earlier dismiss listener. A close reports true and drops the callback
            // but, unlike the new-user dialog, does not bring the receive button back.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notifyCallbackDone();
                }
            });
        }
    }

    /**
     * Shows the combined gift dialog (special benefit + list).
     */
    private void showCombinedGiftDialog(final Activity activity, final GiftBean pendingBook,
                                        final List<GiftBean> leftList) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View dialogView = View.inflate(activity, R.layout.dialog_combined_gift, null);
        // The remaining gifts fill the list part, and pendingBook fills the header above it.
        setupGiftList(activity, leftList, dialogView);
        bindGiftView(pendingBook, dialogView);
        dialog = createDialog(activity, dialogView);
        dialogView.findViewById(R.id.iv_dialog_gift_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.show();
        attachDismissListener(dialog);
    }

    /**
     * Removes the dismiss listener, dismisses the dialog and notifies the caller.
     */
    private void clearDialogListener() {
        if (dialog != null) {
            // The listener is removed before dismissing so the new-user dialog's close handler
            // (button plus true result) does not run. The true result is then sent here directly,
            // even if the dialog was not showing.
            dialog.setOnDismissListener(null);
            dismissDialog();
            notifyCallbackDone();
        }
    }

    /**
     * Sets up the gift list in the combined dialog (its height depends on the item count).
     */
    private void setupGiftList(Activity activity, List<GiftBean> leftList, View dialogView) {
        ListView listView = dialogView.findViewById(R.id.lv_gifts_list);
        listView.setSelector(new ColorDrawable());
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // The height follows the item count. One item gets 80dp, plus a 40dp top margin when the
        // params are LinearLayout ones; two or more get 105dp.
        if (leftList.size() == 1) {
            lp.height = Utils.dipToPx(80.0F);
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lp;
                layoutParams.topMargin = Utils.dipToPx(40.0F);
            }
        } else {
            lp.height = Utils.dipToPx(105.0F);
        }
        listView.setLayoutParams(lp);
        listView.setAdapter(new GiftListAdapter(activity, leftList));
    }

    /**
     * Binds the content views of the combined dialog.
     */
    private void bindGiftView(final GiftBean gift, View dialogView) {
        final ImageView ivAd = dialogView.findViewById(R.id.iv_ad);
        // The ad badge shows only for a type 1 gift flagged as an ad.
        if (gift.getType() == 1 && gift.isAd()) {
            ivAd.setVisibility(View.VISIBLE);
        } else {
            ivAd.setVisibility(View.GONE);
        }
        final ImageView coverBook = dialogView.findViewById(R.id.iv_dialog_gift_book);
        loadImageInto(gift.getPic(), coverBook);
        TextView tvTitle = dialogView.findViewById(R.id.tv_dialog_gift_content);
        tvTitle.setText(gift.getTitle());
        TextView tvDesc = dialogView.findViewById(R.id.tv_dialog_gift_desc);
        tvDesc.setText(gift.getDesc());
        Button btnAction = dialogView.findViewById(R.id.btn_gift_action);
        btnAction.setText(ApplicationInit.baseContext.getResources().getText(R.string.new_user_gift_btn) + gift.getButton());
        bindGiftClick(btnAction, gift);
        // Tapping the cover opens the book detail, while the button follows the type-based action
        // of bindGiftClick.
        coverBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookDetail(gift.getUrl());
            }
        });
    }

    /**
     * Adds the animation matching the gift type into the dialog content.
     */
    private void addGiftIcon(Activity activity, int giftType, FrameLayout container) {
        // Types 4 and 5 share one view. Book types 1 and 6 and unknown types add nothing here.
        if (giftType == 2) {
            container.addView(createSparkleView(activity));
        } else if (giftType == 3) {
            container.addView(createBadgeView(activity));
        } else if (giftType == 4) {
            container.addView(createGiftView(activity));
        } else if (giftType == 5) {
            container.addView(createGiftView(activity));
        }
    }

    /**
     * Handles the response of the gift-list request.
     */
    private void handleResult(ApiResponse response) {
        if (activityRef.get() == null) {
            return;
        }
        // Result of the initial gift-list request. -2 stores state 2, shows the message and
        // answers false. 0 and -1 both try the new-user window. Other statuses do nothing, so the
        // listener gets no answer.
        int status = response.getStatus();
        switch (status) {
            case -2:
                GiftStateStore.setState(2);
                showResultMessage(response);
                notifyCallbackKeepOpen();
                break;
            case 0:
                showTitleFromJson(response);
                break;
            case -1:
                showTitleFromJson(response);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the gift-result message.
     */
    private void showResultMessage(ApiResponse response) {
        String stringMsg = response.getMessage();
        // An empty server message shows no toast.
        if (TextUtils.isEmpty(stringMsg)) {
            return;
        }
        ToastUtil.show(stringMsg);
    }

    /**
     * Dismisses the dialog.
     */
    private void dismissDialog() {
        // The field is cleared only when a showing dialog is dismissed; a hidden or null dialog
        // leaves it unchanged.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Notifies the caller with {@code true} and drops the callback.
     */
    private void notifyCallbackDone() {
        // true is sent at most once per registered callback, because the reference is dropped
        // right after.
        if (callback != null) {
            callback.setResult(true);
            callback = null;
        }
    }

    /**
     * Notifies the caller with {@code false} and keeps the callback.
     */
    private void notifyCallbackKeepOpen() {
        if (callback != null) {
            callback.setResult(false);
        }
    }

    /**
     * Handles the result of the privilege request: shows the message and,
     * on -2/-1, updates the state and closes the dialog.
     */
    private void handleAuthResult(ApiResponse response) {
        if (activityRef.get() == null) {
            return;
        }
        // -2 and -1 store state 2 and close the new-user dialog through clearDialogListener. -3
        // only shows the message and leaves the dialog open for another tap. Other statuses are
        // ignored.
        int status = response.getStatus();
        switch (status) {
            case -2:
                showResultMessage(response);
                GiftStateStore.setState(2);
                clearDialogListener();
                break;
            case -3:
                showResultMessage(response);
                break;
            case -1:
                showResultMessage(response);
                GiftStateStore.setState(2);
                clearDialogListener();
                break;
        }
    }

    /**
     * Handles gift taps according to the gift type (open book, web page, book detail).
     */
    private void bindGiftClick(View clickView, final GiftBean gift) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                String clickMenu = null;
                // Each type maps to a report label and an action: 1 and 6 open the book, 2 and 4
                // open the URL, 5 opens the detail page, and 3 only reports. Unknown types report
                // a null label.
                switch (gift.getType()) {
                    case 1:
                        clickMenu = "singleBook";
                        openChapter(activity, gift);
                        break;
                    case 2:
                        clickMenu = "gift";
                        openUrl(activity, gift.getUrl());
                        break;
                    case 3:
                        clickMenu = "privilege";
                        break;
                    case 4:
                        clickMenu = "newUser";
                        openUrl(activity, gift.getUrl());
                        break;
                    case 5:
                        clickMenu = "newUser";
                        openBookDetail(gift.getUrl());
                        break;
                    case 6:
                        clickMenu = "special";
                        openChapter(activity, gift);
                        break;
                }
                Map<String, Object> arg = new HashMap<>();
                arg.put("click_menu", clickMenu);
                if (isBookGift(gift)) {
                    // Book-related gifts write book information into the report.
                    arg.put("book_id", gift.getUrl());
                }
                // The dialog is closed after reporting. For types 2 and 4 that is a no-op, because
                // openUrl has already closed and cleared it.
                StatHelper.report(activity, "newUserGetBenefitsClick", "newUserBenefits", "button", arg);
                // Close the dialog once the user clicks the gift.
                dismissDialog();
            }
        });
    }

    /**
     * Adapter for the gift list.
     */
    private class GiftListAdapter extends BaseAdapter {
        private final Activity activity;
        private final List<GiftBean> giftList;

        private GiftListAdapter(Activity activity, List<GiftBean> giftList) {
            this.activity = activity;
            this.giftList = giftList;
        }

        @Override
        public int getCount() {
            return giftList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder;
            View rootView;
            // View holder pattern: a new row stores its child views in its tag, and a recycled row
            // reads them back.
            if (convertView == null) {
                holder = new GiftViewHolder();
                rootView = View.inflate(activity, R.layout.new_user_dialog_gift_list_item, null);
                holder.rootView = rootView;
                holder.iconView = rootView.findViewById(R.id.iv_gifts_item_book);
                holder.adBadge = rootView.findViewById(R.id.gifts_item_ad);
                holder.titleView  = rootView.findViewById(R.id.tv_gifts_item_content);
                holder.descView = rootView.findViewById(R.id.tv_gifts_item_desc);
                holder.buttonView = rootView.findViewById(R.id.btn_gifts_item_button);
                rootView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
                rootView = convertView;
            }
            GiftBean gift = giftList.get(position);
            int giftType = gift.getType();
            // Book gifts show the badge and load their cover; other gifts hide the badge and get a
            // fixed icon for their type.
            if (isBookGift(gift)) {
                holder.adBadge.setVisibility(View.VISIBLE);
                loadImageInto(gift.getPic(), holder.iconView);
            } else {
                holder.adBadge.setVisibility(View.GONE);
                setTypeIcon(holder.iconView, giftType);
            }
            holder.titleView.setText(gift.getTitle());
            holder.descView.setText(gift.getDesc());
            holder.buttonView.setText(gift.getButton());
            // The row listener is set again on every bind, since a recycled row may have shown
            // another gift.
            bindGiftClick(holder.rootView, gift);
            return rootView;
        }

        /**
         * Shows the icon matching the gift type (list mode).
         */
        private void setTypeIcon(ImageView imageView, int giftType) {
            // Types outside 2 to 5 leave the image as it is.
            if (giftType == 2) {
                imageView.setImageResource(R.drawable.bookshelf_share_gift);
            } else if (giftType == 3) {
                imageView.setImageResource(R.drawable.bookshelf_special_benefit);
            } else if (giftType == 4) {
                imageView.setImageResource(R.drawable.bookshelf_new_user_icon);
            } else if (giftType == 5) {
                imageView.setImageResource(R.drawable.bookshelf_new_user_icon);
            }
        }

        class GiftViewHolder {
            private ImageView adBadge;
            private ImageView iconView;
            private TextView titleView;
            private TextView descView;
            private TextView buttonView;
            private View rootView;
        }
    }

    /**
     * Loads an image from the given URL into the ImageView (cover image).
     */
    private void loadImageInto(String url, final ImageView imageView) {
        new ImageLoader().load(-1, null, url, 0, 0,
                new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int position, Drawable drawable, String url) {
                        try {
                            // Skips the update once no Activity is attached; an empty drawable
                            // keeps the current image.
                            if (activityRef.get() == null) {
                                return;
                            }
                            if (!DrawableUtils.isEmpty(drawable)) {
                                imageView.setImageDrawable(drawable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the gift book through {@link BookOpener}.
     */
    private void openChapter(Activity activity, GiftBean gift) {
        String chapterIndex = gift.getChanpterindex();
        // A missing chapter index falls back to '0'.
        if (TextUtils.isEmpty(chapterIndex)) {
            chapterIndex = "0";
        }
        BookOpener.openBook(activity, gift.getUrl(), gift.getTitle(), "0",
                chapterIndex, "", false, false);
    }

    /**
     * Opens the gift URL as a module page or a web page.
     */
    private void openUrl(Activity activity, String url) {
        // Module URLs go to the router; any other URL opens in the web view after passing through
        // UrlBuilder.buildUrl.
        if (ModuleRouter.isModuleUrl(url)) {
            ModuleRouter.openModule(activity, url);
        } else {
            CommWebViewActivity.openWithButton((Context) activity, UrlBuilder.buildUrl(url), "");
        }
        // Closes the gift dialog after navigating.
        dismissDialog();
    }

    /**
     * Opens the book detail page.
     */
    private void openBookDetail(String url) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Records the URL with '0' before the detail page opens.
        BookshelfTracker.record(url, String.valueOf(0));
        BaseBookDetailActivity.openBookDetail(activity, url, null);
    }

    /**
     * Adds the book-related gifts to the shelf on a background thread.
     */
    private void applyGiftsInBackground(List<GiftBean> list) {
        if (list == null) {
            return;
        }
        // The copy is taken on the calling thread, so the worker iterates a fixed snapshot even if
        // the list changes later.
        final List<GiftBean> bookGiftList = new ArrayList<>(list);
        Single.create((SingleOnSubscribe<Object>) emitter -> {
            int listSize = bookGiftList.size();
            // Walks the copy from the end and adds only the book gifts, with no source.
            for (int i = listSize - 1; i >= 0; i--) {
                GiftBean gift = bookGiftList.get(i);
                if (isBookGift(gift)) {
                    openGiftBook(gift, null);
                }
            }
            // handleGiftList removed pendingGift from the list, so it is added here once, with
            // source '3'.
            if (pendingGift != null) {
                openGiftBook(pendingGift, "3");
            }
            Handler handler = BookshelfManager.getInstance().getHandler();
            if (handler != null) {
                // Message 101 goes to the bookshelf handler after all additions; it is skipped
                // when there is no handler.
                handler.sendEmptyMessage(101);
            }
            // subscribe() has no consumer, so the result value is ignored; the work runs on the
            // ThreadUtils.io() executor.
            emitter.onSuccess(true);
        }).subscribeOn(Schedulers.from(ThreadUtils.io())).subscribe();
    }

    /**
     * Adds a gift book to the shelf through {@link BookShelfManager#add(BookshelfItem)}.
     */
    private void openGiftBook(GiftBean gift, String source) {
        // Wraps the read URL built from the gift's url and title in an ndaction:readonline(...)
        // string and parses it; its target gives the Book whose id is passed to the validator.
        NdAction ndAction = NdAction.parse("ndaction:readonline("
                + UrlBuilder.buildReadUrl(gift.getUrl(),
                gift.getTitle(), "")
                + ")");
        Book book = BookParser.parse(ndAction.getTarget());
        // Any non-empty source acts only as a flag that yields '3'; null or empty gives no source.
        // For example, openGiftBook(g, null) passes null here and skips setSource below.
        String book_source = !TextUtils.isEmpty(source) ? "3" : null;
        NdlFile target = BookFileValidator.validate(gift.getTitle(), gift.getUrl(), book.getBookId(),
                ndAction.toString(), null, book_source);
        // When validation returns no file, the path falls back to the one BookShelfDao holds for
        // the URL.
        String path = (target == null)
                ? BookShelfDao.getLocalPath(gift.getUrl())
                : target.getAbsolutePath();
        BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(path);
        builder.setTitle(gift.getTitle());
        builder.setUrl(gift.getUrl());
        builder.setAutoUpdate(true);
        // Items are built hidden with auto update on.
        builder.setHidden(true);
        BookshelfItem item = builder.build();
        // With a source, the built item is also marked with source '3'.
        if (!TextUtils.isEmpty(source)) {
            item.setAutoUpdate(true);
            item.setSource("3");
        }
        BookshelfManager.add(item);
    }
}
