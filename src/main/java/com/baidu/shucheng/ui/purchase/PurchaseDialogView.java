/*
 * Builds and drives the purchase dialog UI for a presenter it creates itself. The constructor
 * picks OrderPurchasePresenter when no purchase key is given and ChapterPurchasePresenter
 * otherwise. The presenter stores itself here through setPresenter, and checkOrder then starts
 * loading. The dialog is inflated only when the presenter calls show(), so every widget setter
 * works only after that. Clicks are filtered by a click-interval check and forwarded to the
 * presenter. The presenter switches the dialog between the choice state and the spinning paying
 * state through showPayingState and stopLoading.
 */
package com.baidu.shucheng.ui.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.ContentDialog;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

public class PurchaseDialogView implements PurchaseDialogContract<AbstractPurchaseDialogPresenter>, View.OnClickListener {

    private TextView priceLabel;
    private View closeButton;
    private View headerView;
    private TextView priceText;
    private TextView descText;
    private View statusLayout;
    private ImageView loadingIconLeft;
    private View memberPayLayout;
    private TextView messageText;
    private ImageView memberOption;
    private ImageView loadingIcon;
    private View alipayLayout;
    private TextView titleText;
    private ImageView alipayOption;
    private ImageView loadingIconRight;
    private Button payButton;
    private ContentDialog dialog;
    private View contentView;
    private Activity activity;
    /**
     * Assigned while the presenter is being constructed, before the constructor below reaches
     * checkOrder.
     */
    private PurchasePresenterContract presenter;

    public PurchaseDialogView(Activity activity, String purchaseKey, String orderKey) {
        this.activity = activity;

        // The presenter registers itself through setPresenter.
        if (TextUtils.isEmpty(purchaseKey)) {
            new OrderPurchasePresenter(this, orderKey);
        } else {
            new ChapterPurchasePresenter(this, purchaseKey);
        }

        // Relies on the presenter having called setPresenter during its own construction.
        presenter.checkOrder();
    }

    /**
     * The key goes in as the order key with no purchase key, so OrderPurchasePresenter drives this
     * dialog.
     */
    public static void openPurchaseDialog(Context context, String purchaseKey) {
        showPurchaseDialog(context, null, purchaseKey);
    }

    /**
     * Locks or unlocks the back key and outside touches together.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
    }

    /**
     * Shows or hides the loading row and its three spinner icons as one unit.
     */
    private void setButtonsVisibility(int visibility) {
        statusLayout.setVisibility(visibility);
        loadingIconLeft.setVisibility(visibility);
        loadingIcon.setVisibility(visibility);
        loadingIconRight.setVisibility(visibility);
    }

    private void startLoadingAnimation() {
        loadingIconLeft.startAnimation(createRotateAnimation());
        loadingIcon.startAnimation(createRotateAnimation());
        loadingIconRight.startAnimation(createRotateAnimation());
    }

    /**
     * INVISIBLE hides the price and header area but keeps its space, while the two payment rows
     * become GONE and give up theirs; any other value is applied to every widget here.
     */
    private void setContentVisibility(int visibility) {
        priceLabel.setVisibility(visibility);
        closeButton.setVisibility(visibility);
        headerView.setVisibility(visibility);
        priceText.setVisibility(visibility);
        descText.setVisibility(visibility);
        if (visibility == View.INVISIBLE) {
            memberPayLayout.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.GONE);
        } else {
            memberPayLayout.setVisibility(visibility);
            alipayLayout.setVisibility(visibility);
        }
        memberOption.setVisibility(visibility);
        alipayOption.setVisibility(visibility);
    }

    @Override
    @SuppressLint("InflateParams")
    public void show() {
        contentView = activity.getLayoutInflater().inflate(R.layout.dialog_purchase, null);

        dialog = new ContentDialog(activity) {
            @Override
            public View createContentView() {
                return contentView;
            }
        };

        // Binding comes before the finishing check, so the widget fields are set even when the
        // dialog is never shown. Later presenter setters therefore do not meet null fields.
        bindViews();
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    @Override
    public void setPayButtonClickable(boolean clickable) {
        payButton.setClickable(clickable);
    }

    @Override
    public void setButtonText(String text) {
        payButton.setText(text);
    }

    @Override
    public void setAlipaySelected(boolean selected) {
        alipayOption.setSelected(selected);
    }

    @Override
    public void setMemberSelected(boolean selected) {
        memberOption.setSelected(selected);
    }

    /**
     * Hides the choices and starts the three spinners; stopLoading reverses both steps.
     */
    @Override
    public void showPayingState() {
        setContentVisibility(View.INVISIBLE);
        setButtonsVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    @Override
    public void setPayEnabled(boolean enabled) {
        memberPayLayout.setEnabled(enabled);
    }

    @Override
    public void setPriceText(SpannableStringBuilder text) {
        priceText.setText(text);
    }

    /**
     * Empty keys open nothing; otherwise the key is the purchase key and ChapterPurchasePresenter
     * drives the dialog.
     */
    public static void openPurchaseDialogIfValid(Context context, String purchaseKey) {
        if (TextUtils.isEmpty(purchaseKey)) {
            return;
        }
        showPurchaseDialog(context, purchaseKey, null);
    }

    @Override
    public void showLoadingError() {
        loadingIcon.clearAnimation();
        loadingIcon.setImageResource(R.drawable.purchase_load_failed);
    }

    @Override
    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void setMemberOptionVisibility(int visibility) {
        memberOption.setVisibility(visibility);
    }

    /**
     * Each icon gets its own instance: one linear full turn around the view's centre every 1000
     * ms, repeating without end until clearAnimation.
     */
    private RotateAnimation createRotateAnimation() {
        RotateAnimation rotateAnimation =
                new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        return rotateAnimation;
    }

    @Override
    public void setPresenter(AbstractPurchaseDialogPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Looks up every widget in the inflated layout. Taps on the close icon, both payment rows with
     * their icons and texts, and the pay button are routed to onClick.
     */
    private void bindViews() {
        priceLabel = (TextView) contentView.findViewById(R.id.tv_price_label);
        closeButton = contentView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        headerView = contentView.findViewById(R.id.v_header);
        priceText = (TextView) contentView.findViewById(R.id.tv_price);
        descText = (TextView) contentView.findViewById(R.id.tv_desc);

        statusLayout = contentView.findViewById(R.id.layout_status);
        loadingIconLeft = (ImageView) contentView.findViewById(R.id.iv_loading_left);

        memberPayLayout = contentView.findViewById(R.id.layout_member_pay);
        memberPayLayout.setOnClickListener(this);
        messageText = (TextView) contentView.findViewById(R.id.tv_message);
        messageText.setOnClickListener(this);
        memberOption = (ImageView) contentView.findViewById(R.id.iv_member);
        memberOption.setOnClickListener(this);
        loadingIcon = (ImageView) contentView.findViewById(R.id.iv_loading);

        alipayLayout = contentView.findViewById(R.id.layout_alipay);
        alipayLayout.setOnClickListener(this);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        titleText.setOnClickListener(this);
        alipayOption = (ImageView) contentView.findViewById(R.id.iv_alipay);
        alipayOption.setOnClickListener(this);
        loadingIconRight = (ImageView) contentView.findViewById(R.id.iv_loading_right);

        payButton = (Button) contentView.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void close() {
        dialog.dismiss();
    }

    @Override
    public void hideWaiting() {
        // Only a BaseActivity has a waiting indicator; other activities see no change.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }

    @Override
    public void stopLoading() {
        loadingIconLeft.clearAnimation();
        loadingIcon.clearAnimation();
        loadingIconRight.clearAnimation();

        setContentVisibility(View.VISIBLE);
        setButtonsVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Taps for which Utils.isClickIntervalPassed(200) is false are dropped before reaching the
        // presenter.
        if (!Utils.isClickIntervalPassed(200)) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_pay:
                presenter.startPayment();
                break;
            // The title text counts as a tap on the Alipay row, and the message text as a tap on
            // the member row.
            case R.id.layout_alipay:
            case R.id.tv_title:
            case R.id.iv_alipay:
                presenter.selectAlipay();
                break;
            case R.id.layout_member_pay:
            case R.id.tv_message:
            case R.id.iv_member:
                presenter.selectMemberPay();
                break;
            case R.id.iv_close:
                presenter.onCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void setDescription(String description) {
        descText.setText(description);
    }

    @Override
    public void showWaiting() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(0);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Non-Activity contexts are ignored, since the dialog needs an Activity for its inflater and
     * window. The same click-interval check as onClick runs before the view, and with it the
     * presenter, is created.
     */
    private static void showPurchaseDialog(Context context, String purchaseKey, String orderKey) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (!Utils.isClickIntervalPassed(200)) {
            return;
        }
        new PurchaseDialogView((Activity) context, purchaseKey, orderKey);
    }

}
