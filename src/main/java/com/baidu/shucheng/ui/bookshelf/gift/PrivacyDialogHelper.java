/*
 * Shows a privacy consent dialog with two coloured, clickable links and keeps the user's choice in
 * ReadStateStore under KEY_AGREE_PRIVACY_STATUS. checkPrivacy reads that status. A value of 0 or 2
 * stores 2 and shows the dialog; any other value reports onFinished(false) at once. Agreeing
 * starts the SDKs, stores 1 and sets agreed, while cancelling only closes the dialog. Any
 * dismissal reports onFinished(true) to the listener given to checkPrivacy, and the
 * PrivacyCallback hears which button was pressed.
 */
package com.baidu.shucheng.ui.bookshelf.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.ReadStateStore;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

import lib.core.base.net.url.UrlConfig;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

public class PrivacyDialogHelper implements GiftStateSource {

    private boolean agreed;
    private Activity activity;
    private GiftDialogListener listener;
    private PrivacyCallback callback;

    /**
     * agreed seeds isAgreed until the agree button sets it to true; threshold is not stored.
     */
    public PrivacyDialogHelper(Activity activity, boolean agreed, int threshold, PrivacyCallback callback) {
        this.activity = activity;
        this.agreed = agreed;
        this.callback = callback;
    }

    @Override
    public boolean isAgreed() {
        return this.agreed;
    }

    @Override
    public void checkPrivacy(GiftDialogListener listener) {
        this.listener = listener;
        // 0 is the default when nothing is stored, and 2 is written just before the dialog is
        // shown, so a shown but unanswered dialog appears again on the next check.
        int privacyStatus = ReadStateStore.getInt("KEY_AGREE_PRIVACY_STATUS", 0);
        if (privacyStatus == 2 || privacyStatus == 0) {
            ReadStateStore.putInt("KEY_AGREE_PRIVACY_STATUS", 2);
            showPrivacyDialog();
        } else {
            if (this.listener != null) {
                this.listener.onFinished(false);
            }
        }
    }

    public void showPrivacyDialog() {
        // With no live activity the method returns before any dialog exists, so neither the
        // callback nor the listener fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StatHelper.reportPageShow(activity, "privacyWindow", null);
        View view = View.inflate(activity, R.layout.dialog_privacy, null);
        CustomDialog dialog = createDialog(activity, view);
        dialog.show();
        // Set after show: back presses and outside taps cannot close it, so only the two buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView textContent = view.findViewById(R.id.tv_privacy_content);
        String content = activity.getString(R.string.privacy_dialog_content);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans built
        // below.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Both phrases must appear verbatim in the string resource; otherwise indexOf yields -1
        // and setSpan rejects that range.
        SpannableStringBuilder string = highlightLinks(activity, content,
                "Privacy Policy", "Software License and Service Agreement");
        view.findViewById(R.id.tv_privacy_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
        view.findViewById(R.id.btn_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDK init and status 1 are written before dismissal, so the onFinished(true) that
                // dismissal reports never comes ahead of the stored agreement.
                agreeAndInitSdk(activity);
                agreed = true;
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        textContent.setText(string);
        // A transparent highlight keeps a tapped link from painting a selection background.
        textContent.setHighlightColor(Color.TRANSPARENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onFinished(true);
                }
            }
        });

        Utils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.print("tank " + dialog);
            }
        }, 1000);
    }

    /**
     * Static so other screens can record agreement; storing 1 makes later checkPrivacy calls skip
     * the dialog and report onFinished(false).
     */
    public static void agreeAndInitSdk(Activity activity) {
        ApplicationInit.initSDK();
        ApplicationInit.initGuangSuSDK();
        StatHelper.reportClick(activity, "agree", "privacyWindow", "button");
        ReadStateStore.putInt("KEY_AGREE_PRIVACY_STATUS", 1);

    }

    /**
     * Each phrase is found by its first occurrence and gets a colour span and a click span over
     * the same range. For example, in "Read the Privacy Policy" linkA starts at 9, so both spans
     * cover 9 to 23.
     */
    public static SpannableStringBuilder highlightLinks(Activity activity, String text, String linkA, String linkB) {
        // 找到两个字符串在原始文本中的位置
        int indexA = text.indexOf(linkA);
        int indexB = text.indexOf(linkB);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        ForegroundColorSpan spannerA = new ForegroundColorSpan(activity.getResources().getColor(R.color.privacy_link));
        ForegroundColorSpan spannerB = new ForegroundColorSpan(activity.getResources().getColor(R.color.privacy_link));

        spannableString.setSpan(spannerA, indexA, indexA + linkA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(spannerB, indexB, indexB + linkB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new PrivacyPolicySpan(activity), indexA, indexA + linkA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UserAgreementSpan(activity), indexB, indexB + linkB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static class PrivacyPolicySpan extends ClickableSpan {

        private Activity activity;

        public PrivacyPolicySpan(Activity activity) {
            this.activity = activity;
        }

        /**
         * The empty override drops ClickableSpan's default underline and link colour, so the
         * ForegroundColorSpan colour set in highlightLinks is what shows.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            // Any failure to open the page is only logged, so a bad tap cannot crash the dialog.
            try {
                CommWebViewActivity.open(activity, UrlConfig.getPrivacyPolicyUrl());
            } catch (Throwable throwable) {
                Logger.printError(throwable);
            }
        }
    }

    private static class UserAgreementSpan extends ClickableSpan {

        private Activity activity;

        public UserAgreementSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {

            try {
                CommWebViewActivity.open(activity, UrlConfig.getUserAgreementUrl());
            } catch (Throwable throwable) {
                Logger.printError(throwable);
            }
        }
    }

    private CustomDialog createDialog(Activity activity, View view) {
        // The anonymous subclass hands the inflated layout to CustomDialog as its content.
        return new CustomDialog(activity) {

            @Override
            public View getCustomView() {
                return view;
            }
        };
    }

    /**
     * Told which button closed the dialog; called in addition to the GiftDialogListener.
     */
    public interface PrivacyCallback {
        void onConfirm();

        void onCancel();
    }

}
