/*
 * Drives the bookshelf gift box. It fetches the box state for a source, shows a shaking countdown
 * ring in the activity's gift box layout, opens the box on request once the countdown ends, and
 * then pops up a reward dialog. Network results come back as messages to GiftBoxHandler, which
 * calls applyScanBean for scan data and applyOpenBean for open results; an open result also
 * carries the next box state. The countdown field is shared by refreshCountdown, the ring's finish
 * callback and onClick, and it decides whether a click may open the box. Messages are dropped once
 * the helper is gone or its activity is finishing.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.GiftBoxOpenBean;
import com.baidu.netprotocol.GiftBoxScanBean;
import com.baidu.shucheng.ad.videoad.ShakeInterpolator;
import com.baidu.shucheng.ad.videoad.VideoAdHelper;
import com.baidu.shucheng.ad.view.VideoRewardProgressView;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public class GiftBoxHelper implements View.OnClickListener {

    /**
     * Matches every character that is not an ASCII digit, so replacing the matches with "" leaves
     * only the digits.
     */
    private Pattern NON_DIGIT_PATTERN = Pattern.compile("[^0-9]");

    private Activity activity;

    /**
     * Created in the constructor, so it is bound to the looper of the constructing thread.
     */
    private GiftBoxHandler handler;

    private NetRequest netRequest = new NetRequest();
    private CustomDialog dialog;
    private RelativeLayout layout;
    private VideoRewardProgressView progressView;

    private GiftBoxScanBean scanBean;
    /**
     * Remaining wait, copied from the scan data; zero or less lets a click open the box.
     */
    private int countdown;
    private String source;

    public GiftBoxHelper(Activity activity, String source, GiftBoxListener listener) {
        this.activity = activity;
        handler = new GiftBoxHandler(this);

        this.source = source;
        // Loading starts at construction, so the layout may already be set up before show is
        // called.
        loadScanData();
    }

    // Blocks the gift box while no countdown is left, otherwise restarts the countdown ring
    private void refreshCountdown() {
        countdown = scanBean.getCd();
        if (countdown <= 0) {
            progressView.setBlocking(true);
        } else {
            progressView.setBlocking(false);
            progressView.setPeriod(scanBean.getSetCd());
            // cd is scaled by 1000 before it is subtracted from the period; with a period of 60000
            // and a cd of 15, the ring starts at 45000.
            progressView.setProgress(progressView.getPeriod() - scanBean.getCd() * 1000);
            progressView.startCountdown();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    private void loadScanData() {
        // Scan requests are rate-limited to a 1000 ms window, and none is sent while logged out,
        // which leaves scanBean null.
        if (!Utils.isActionAllowed(11, 1000)) {
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            return;
        }

        // Success and failure come back through the handler as MESSAGE_SCAN_DATA and
        // MESSAGE_SCAN_NO_DATA.
        netRequest.request(
                NetRequest.RequestType.ACT,
                7001,
                UrlBuilder.getGiftBoxScanUrl(this.source),
                ApiResponse.class,
                null,
                null,
                new ResultCallback(handler, MESSAGE_SCAN_DATA, MESSAGE_SCAN_NO_DATA),
                true);
    }

    private void requestOpen() {
        // The handler hides this waiting indicator for both open outcomes.
        showLoading();
        netRequest.request(
                NetRequest.RequestType.ACT,
                7001,
                UrlBuilder.getGiftBoxOpenUrl(this.source),
                ApiResponse.class,
                null,
                null,
                new ResultCallback(handler, MESSAGE_OPEN_DATA, MESSAGE_OPEN_NO_DATA),
                true);
    }

    private void showLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(0);
        }
    }

    private boolean hasIcon() {
        return scanBean != null && !TextUtils.isEmpty(scanBean.getIcon());
    }

    public void reload() {
        hideLayout();
        loadScanData();
    }

    public void show() {
        if (layout != null) {
            // An existing layout is re-shown only while the scan data has an icon. With no layout
            // yet, data is requested only if none has been received, so data without an icon does
            // not trigger a reload here.
            if (!hasIcon()) {
                return;
            }
            layout.clearAnimation();
            layout.setVisibility(View.VISIBLE);
        } else if (scanBean == null) {
            loadScanData();
        }
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(300)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.gift_box_progress) {
            // Clicks on the reward dialog's image also arrive here, but only the progress view's
            // id leads to any action.
            if (null == scanBean || !NetworkUtils.isConnected()) {
                ToastUtil.show(R.string.gift_box_unavailable);
                return;
            }

            // progressCallback clears countdown when the ring finishes, so a click during the wait
            // only shows a toast.
            if (countdown > 0) {
                ToastUtil.show(activity.getString(R.string.gift_box_counting));
                return;
            }

            // Stops the shake before the open request goes out.
            v.clearAnimation();
            requestOpen();
        }
    }

    public void hideLayout() {
        if (layout == null) {
            return;
        }

        layout.clearAnimation();
        layout.setVisibility(View.GONE);
    }

    public void releaseProgress() {
        if (progressView == null) {
            return;
        }

        try {
            progressView.clearAnimation();
            progressView.release();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private CustomDialog createDialog(final View view) {
        return new CustomDialog(activity) {
            @Override
            public View getCustomView() {
                return view;
            }
        };
    }

    private void applyScanBean(GiftBoxScanBean scanBean) {
        this.scanBean = scanBean;
        // Data without an icon, including null, hides any existing layout and leaves the progress
        // view untouched.
        if (!hasIcon()) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            return;
        }

        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        } else {
            // The layout is looked up once and then kept; if the view is missing, setup ends here.
            layout = activity.findViewById(R.id.gift_box_layout);
        }

        if (layout == null) {
            return;
        }

        progressView = layout.findViewById(R.id.gift_box_progress);
        progressView.setShakeAnimation(true);
        progressView.setAnimationInterpolator(new ShakeInterpolator(4f));

        progressView.setOnClickListener(this);
        progressView.setPeriod(scanBean.getSetCd());
        progressView.setBitmap(DrawableUtils.toBitmap(
                activity.getResources().getDrawable(R.drawable.gift_box_waiting)),
                DrawableUtils.toBitmap(activity.getResources().getDrawable(R.drawable.gift_box_ready)));

        progressView.setProgress(progressView.getPeriod() - scanBean.getCd() * 1000);
        progressView.setRingWidth(Utils.dipToPx(activity, 2f));
        progressView.setRingColor(0, 0x80FFE8D7);
        // progressCallback resets countdown when the ring finishes; refreshCountdown then sets
        // blocking, period and progress from the same bean.
        progressView.setCallback(progressCallback);

        refreshCountdown();
    }

    private void bindRewardText(TextView content, GiftBoxOpenBean.WindowBean windowBean) {
        int gold = windowBean.getGold_coin();
        int coupon = windowBean.getGift_coupon();
        // With neither gold nor coupons, the text is hidden with INVISIBLE, so it keeps its space
        // in the layout.
        if (gold == 0 && coupon == 0) {
            content.setVisibility(View.INVISIBLE);
            return;
        }

        // Example: gold 50 and coupon 3 give the prefix, an enlarged 50 with the gold unit, the
        // separator, then an enlarged 3 with the coupon unit. A part is left out if scaleText
        // returns null.
        SpannableStringBuilder builder = new SpannableStringBuilder(activity.getString(R.string.gift_box_reward_prefix));

        if (gold > 0) {
            String goldValue = String.valueOf(gold);
            SpannableStringBuilder sb = Utils.scaleText(goldValue, 0, goldValue.length(), 1.4f);
            if (sb != null) {
                sb.append(activity.getString(R.string.gift_box_gold_unit));
                builder.append(sb);
            }
        }

        if (coupon > 0) {
            String couponValue = String.valueOf(coupon);
            SpannableStringBuilder couponBuilder = Utils.scaleText(couponValue, 0, couponValue.length(), 1.4f);
            if (couponBuilder != null) {
                couponBuilder.append(activity.getString(R.string.gift_box_coupon_unit));
                builder.append(activity.getString(R.string.gift_box_separator));
                builder.append(couponBuilder);
            }
        }

        content.setText(builder);
    }

    private void startPulse(final TextView confirm) {
        confirm.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the view has been measured and the pivot falls at its centre.
                // CycleInterpolator(1) runs one full swing between 0.95 and 1.05 every 2000 ms,
                // repeated without end.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.95f, 1.05f, 0.95f, 1.05f, confirm.getWidth() / 2f, confirm.getHeight() / 2f);
                scaleAnimation.setDuration(2000);
                scaleAnimation.setInterpolator(new CycleInterpolator(1f));
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                confirm.startAnimation(scaleAnimation);
            }
        });
    }

    public void setRingHighlight(boolean highlight) {
        if (progressView != null) {
            // Passing true restores the ring colour used at setup; nothing happens before the
            // progress view exists.
            progressView.setRingColor(0, highlight ? 0x80FFE8D7 : 0xFFFFDFC8);
        }
    }

    public boolean hasScanBean() {
        return scanBean != null;
    }

    private void applyOpenBean(GiftBoxOpenBean openBean) {
        if (null == openBean) {
            // A missing open result is applied as empty scan data, which hides the layout.
            applyScanBean((GiftBoxScanBean) null);
            return;
        }
        // The chest in the open result becomes the new scan state, so the ring restarts before any
        // reward is shown.
        applyScanBean(openBean.getTreasure_chest());
        GiftBoxOpenBean.WindowBean windowBean = openBean.getWindow();
        if (windowBean == null) {
            return;
        }

        // The dialog appears only after the window icon loads; a failed load shows nothing.
        ImageLoader.load(windowBean.getIcon(), new ImageLoader.Callback() {
            @Override
            public void onSuccess(String filepath, String uri, boolean isAnimated, Drawable drawable) {
                showWindowDialog(filepath, isAnimated, drawable, windowBean);
            }

            @Override
            public void onFailure(int error, Exception reason) {

            }
        });
    }

    private void showWindowDialog(String filepath, boolean isAnimated, Drawable drawable, final GiftBoxOpenBean.WindowBean windowBean) {
        // Checked again because the image loads asynchronously, and the activity may have finished
        // in the meantime.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        View giftView = activity.getLayoutInflater().inflate(R.layout.dialog_gift_box, null);
        if (giftView == null) {
            return;
        }

        // Replaces the dialog field, so dismissDialog acts only on the latest dialog.
        dialog = createDialog(giftView);
        TextView title = giftView.findViewById(R.id.title);
        bindRewardText(title, windowBean);

        TextView confirm = giftView.findViewById(R.id.gift_box_confirm);
        bindButtonText(confirm, windowBean);
        startPulse(confirm);
        confirm.setOnClickListener(v -> {
            // Dismissal goes through a handler message, while the link opens at once.
            VideoAdHelper.sendMessage(handler, MESSAGE_WINDOW_CONFIRMED);
            ModuleRouter.open(activity, windowBean.getLink());
        });

        ImageView imageView = giftView.findViewById(R.id.gift_box_image);

        loadWindowImage(imageView, isAnimated, filepath, drawable);

        View close = giftView.findViewById(R.id.login_back);
        close.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void loadWindowImage(ImageView imageView, boolean isAnimated, String filepath, Drawable drawable) {
        imageView.setOnClickListener(GiftBoxHelper.this);
        if (isAnimated) {
            try {
                // Animated images are decoded from the cached file; an IOException leaves the
                // image empty.
                GifDrawable gifDrawable = new GifDrawable(filepath);
                imageView.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    // Enlarges the digits contained in the button text
    private void bindButtonText(TextView confirm, GiftBoxOpenBean.WindowBean windowBean) {
        String buttonContent = windowBean.getButton();
        try {
            // Example: "Get 100 coins" leaves "100", which is found at index 4, so characters 4 to
            // 7 are enlarged 1.4 times. Digits spread over several runs are joined, so indexOf
            // finds them only if that joined string also appears in the text. A null text throws
            // in the matcher, and the catch then sets it unchanged.
            String numberText = NON_DIGIT_PATTERN.matcher(buttonContent).replaceAll("");
            if (TextUtils.isEmpty(numberText) || TextUtils.isEmpty(buttonContent)) {
                confirm.setText(buttonContent);
            } else {
                int index = buttonContent.indexOf(numberText);
                confirm.setText(Utils.scaleText(buttonContent, index, index + numberText.length(), 1.4f));
            }
        } catch (Exception e) {
            e.printStackTrace();
            confirm.setText(buttonContent);
        }
    }

    /**
     * Message codes passed to ResultCallback and VideoAdHelper. MESSAGE_SCAN_NO_DATA has no case
     * in the handler, so a failed scan leaves the state as it was.
     */
    private static final int MESSAGE_SCAN_DATA = 1000;
    private static final int MESSAGE_SCAN_NO_DATA = 1001;
    private static final int MESSAGE_OPEN_DATA = 1002;
    private static final int MESSAGE_OPEN_NO_DATA = 1003;
    private static final int MESSAGE_WINDOW_CONFIRMED = 1004;


    static class GiftBoxHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the helper and its activity reachable.
         */
        private WeakReference<GiftBoxHelper> activityRef;

        GiftBoxHandler(GiftBoxHelper activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftBoxHelper activity = activityRef.get();
            // Messages are ignored once the helper has been collected or its activity is
            // finishing.
            if (activity == null || activity.isActivityGone()) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_SCAN_DATA: {
                    // A null body on success is skipped, and the previous state is kept.
                    if (msg.obj != null) {
                        GiftBoxScanBean scanBean = GiftBoxScanBean.getIns((String) msg.obj);
                        activity.applyScanBean(scanBean);
                    }
                    break;
                }

                case MESSAGE_OPEN_DATA: {
                    activity.hideLoading();
                    if (msg.obj != null) {
                        GiftBoxOpenBean openBean = GiftBoxOpenBean.getIns((String) msg.obj);
                        activity.applyOpenBean(openBean);
                    }
                    break;
                }

                case MESSAGE_OPEN_NO_DATA: {
                    activity.hideLoading();
                    ToastUtil.show(R.string.gift_box_open_failed);
                    break;
                }

                case MESSAGE_WINDOW_CONFIRMED: {
                    activity.dismissDialog();
                    break;
                }
                default:
                    break;
            }
        }
    }

    public interface GiftBoxListener {
        BaseActivity getOwnerActivity();

        void onLoadFinished(String urlTag, boolean isEnd);

        String getPageTag();

        void onShow();

        java.util.Map<String, String> getHeaderParams();

        java.util.Map<String, String> getExtraParams();

        void onHide();

        void refresh();

        void onRefreshStart();

        boolean isRefreshing();

        void onRefreshEnd();

        java.util.ArrayList<Integer> getHiddenPositions();

        void onGiftOpened(String url);

        boolean isPageVisible();
    }

    /**
     * Field initialisers run before the constructor body, so this listener is set whenever
     * applyScanBean hands it to the ring. Clearing countdown here is what lets onClick go on to
     * requestOpen.
     */
    VideoRewardProgressView.ProgressListener progressCallback = new VideoRewardProgressView.ProgressListener() {
        @Override
        public void onFinish(boolean isSecond) {
            countdown = 0;
        }
    };
}
