/*
 * Shows the membership purchase sheet in a ContentDialog and forwards each tap on its options,
 * loading area and pay button to a MemberPurchasePresenter, which in turn drives what the sheet
 * displays through the MemberDialogView setters. The content view is inflated and wired once, on
 * the first showDialog call, and reused afterwards. Each show re-applies the presenter's channel
 * state and redraws from it. setPresenter must run before showDialog, because initViews already
 * queries the presenter. Cancel and dismiss events are passed back to the presenter.
 */
package com.baidu.shucheng.ui.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.PurchaseMemberDialogBean;
import com.baidu.shucheng.ui.common.ContentDialog;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

public class MemberPurchaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, MemberDialogView<MemberPurchasePresenter> {
    private MemberPurchasePresenter presenter;
    private View loadingView;

    private TextView tvHeadTitle;
    private TextView tvSubTitle;
    private TextView tvOriginalPrice;
    private TextView tvBalanceOption;
    private TextView tvDeductHint;
    private View layoutWechatOption;
    private ImageView ivWechatCheck;
    private View layoutAlipayOption;
    private ImageView ivAlipayCheck;
    private TextView tvBalanceLabel;
    private TextView tvBalanceAmount;
    private TextView tvDeductDesc;
    private ContentDialog dialog;
    private Button btnPay;
    private View rootView;
    private Activity activity;

    MemberPurchaseDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks up the widgets in rootView and registers this object as click listener for the balance
     * option, both channel rows, the loading icon and its text, and the pay button. When
     * presenter.isSubscribed() is false the WeChat row is disabled and relabelled, so a disabled
     * row delivers no clicks to onClick.
     */
    private void initViews() {
        tvHeadTitle = rootView.findViewById(R.id.tvHeadTitle);
        tvSubTitle = rootView.findViewById(R.id.tvSubtitle);
        tvOriginalPrice = rootView.findViewById(R.id.tvOriginalPrice);
        tvBalanceOption = rootView.findViewById(R.id.tvBalanceOption);
        tvBalanceOption.setOnClickListener(this);
        tvDeductHint = rootView.findViewById(R.id.tvDeductHint);
        layoutWechatOption = rootView.findViewById(R.id.wechatLinear);
        layoutWechatOption.setOnClickListener(this);
        ImageView wechatIcon = rootView.findViewById(R.id.wechatImage);
        TextView wechatTextView = rootView.findViewById(R.id.wechatText);
        ivWechatCheck = rootView.findViewById(R.id.wechatIcon);
        if (!presenter.isSubscribed()) {
            wechatIcon.setEnabled(false);
            layoutWechatOption.setEnabled(false);
            wechatTextView.setText(R.string.member_wechat_no_subscribe);
        }

        layoutAlipayOption = rootView.findViewById(R.id.alipayLinear);
        layoutAlipayOption.setOnClickListener(this);
        ivAlipayCheck = rootView.findViewById(R.id.alipayIcon);
        tvBalanceLabel = rootView.findViewById(R.id.tvBalanceLabel);
        tvBalanceAmount = rootView.findViewById(R.id.tvBalanceAmount);
        tvDeductDesc = rootView.findViewById(R.id.tvDeductDesc);
        loadingView = rootView.findViewById(R.id.updateImage);
        loadingView.setOnClickListener(this);
        TextView tvUpdateContent = rootView.findViewById(R.id.updateContent);
        tvUpdateContent.setOnClickListener(this);
        btnPay = rootView.findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);

        // initChannelState must come before refresh, so the flags it resets are the ones refresh
        // draws. refresh also binds the presenter's loaded bean, so every view must already be
        // found.
        presenter.initChannelState();
        presenter.refresh();

    }

    /**
     * Keeps the dialog open rather than hiding it: when it is showing with its views built, it
     * stops the loading spin and redraws from the presenter, returning true; otherwise it returns
     * false.
     */
    private boolean hideIfShowing() {
        if (dialog != null && dialog.isShowing() && rootView != null) {
            loadingView.clearAnimation();
            presenter.refresh();
            return true;
        }
        return false;
    }

    @Override
    public void showLoading() {
        // Spins the loading icon endlessly with a linear, restarting animation of 2000 ms per
        // turn; in this class the spin is cleared only by hideIfShowing.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(false);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        anim.setDuration(2000);
        loadingView.startAnimation(anim);
    }

    @Override
    @SuppressLint("InflateParams")
    public boolean showDialog() {
        // First call inflates the layout, builds the dialog around it, hooks the cancel and
        // dismiss listeners and initialises the views before showing; true is returned here
        // without the later redraw.
        if (dialog == null) {
            rootView = activity.getLayoutInflater().inflate(R.layout.member_purchase_dialog_layout, null);
            dialog = new ContentDialog(activity) {
                @Override
                public View createContentView() {
                    return rootView;
                }
            };
            dialog.setOnCancelListener(this);
            dialog.setOnDismissListener(this);
            initViews();
            // Setup still happens for a finishing activity, but show is skipped and true is still
            // returned.
            if (activity.isFinishing()) {
                return true;
            }
            dialog.show();
            // The event is logged only when the dialog is actually shown.
            StatHelper.onEvent(activity, "monthlyPackageOrderWindow", null);
            return true;
        } else if (!dialog.isShowing()) {
            if (activity.isFinishing()) {
                return true;
            }
            dialog.show();
            presenter.initChannelState();
            StatHelper.onEvent(activity, "monthlyPackageOrderWindow", null);
        }
        return hideIfShowing();
    }

    @Override
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void hideOptions() {
        tvBalanceOption.setVisibility(View.INVISIBLE);
        tvBalanceLabel.setVisibility(View.GONE);
    }

    @Override
    public void setPayButtonText(String text) {
        btnPay.setText(text);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        presenter.onDialogCancelled();
    }

    @Override
    public void onClick(View v) {
        // Taps refused by Utils.isClickAllowed(200) are dropped before dispatch.
        if (!Utils.isClickAllowed(200)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvBalanceOption:
                presenter.toggleBalance();
                break;
            case R.id.wechatLinear:
                presenter.toggleWechat();
                break;
            case R.id.alipayLinear:
                presenter.toggleAlipay();
                break;
            // The loading icon and its text both trigger a reload of the dialog data.
            case R.id.updateImage:
            case R.id.updateContent:
                presenter.startPayLoading();
                break;
            case R.id.btnPay:
                presenter.pay();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        presenter.onDialogDismissed();
    }

    @Override
    public void setBalanceOptionSelected(boolean selected) {
        // Visibility is restored here because hideOptions may have hidden both views earlier.
        tvBalanceOption.setVisibility(View.VISIBLE);
        tvBalanceLabel.setVisibility(View.VISIBLE);
        tvBalanceOption.setSelected(selected);
    }

    @Override
    public void setDeductHint(boolean show) {
        if (show) {
            tvDeductHint.setText(R.string.member_deduct_signed);
        } else {
            tvDeductHint.setText(R.string.member_deduct_not_signed);
        }
    }

    @Override
    public void setAlipayOptionSelected(boolean selected) {
        layoutAlipayOption.setSelected(selected);
        // The check mark is INVISIBLE rather than GONE when unselected, so it keeps its space in
        // the row.
        ivAlipayCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bindData(PurchaseMemberDialogBean dialogBean) {
        tvHeadTitle.setText(dialogBean.getHeadTitle());
        tvSubTitle.setText(dialogBean.getSubTitle());
        tvOriginalPrice.setText(activity.getString(R.string.price_with_unit, dialogBean.getOriPrice()));
        // The balance arrives in cents and is converted by presenter.formatPrice, e.g. 1990
        // becomes 19.90; the original price is shown as given.
        tvBalanceAmount.setText(activity.getString(R.string.price_with_unit, presenter.formatPrice(dialogBean.getBalance())));
        tvDeductDesc.setText(dialogBean.getDeductDesc());
    }

    @Override
    public void setWechatOptionSelected(boolean selected) {
        layoutWechatOption.setSelected(selected);
        ivWechatCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setPresenter(MemberPurchasePresenter presenter) {
        this.presenter = presenter;
    }
}
