/*
 * Performs an audio purchase on a worker thread. It adds the auto-buy choice to the buy URL from
 * the check result, sends the request and maps the parsed result code to success, recharge or
 * refusal. Success goes back to AudioBuyPayment.handleBuyResult with the stored check bean and the
 * buy response, and a network failure re-enables the buy button through ShowFailureRunnable.
 * Waiting is hidden after any of these outcomes.
 */
package com.baidu.shucheng91.payment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.AudioBuyChapterBean;
import com.baidu.shucheng91.common.ResultCodeParser;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.net.model.ApiResponse;
import com.nd.android.pandareader.R;

class AudioBuyTask
        implements Runnable {
    final AudioBuyPayment payment;
    final View view;

    AudioBuyTask(AudioBuyPayment audioBuyPayment, View view) {
        this.payment = audioBuyPayment;
        this.view = view;
    }

    @Override
    public void run() {
        // Needs checkResult to be non-null, or this throws before any request is sent.
        String string2 = this.payment.checkResult.getBuyUrl();
        TextView obj = payment.buyCheckbox;
        // The value is "1" only when the auto-buy toggle exists and is selected.
        String autoSub = obj != null && obj.isSelected() ? "1" : "0";
        string2 = Utils.addUrlParam(string2, "auto", autoSub);
        ApiResponse apiResponse = this.payment.buyClient.request(NetRequest.RequestType.ACT, 7001, string2, ApiResponse.class);
        if (apiResponse != null && apiResponse.getErrorCode()==0 && !TextUtils.isEmpty((CharSequence) apiResponse.getContent())) {
            AudioBuyChapterBean ins = AudioBuyChapterBean.getIns(apiResponse.getContent());
            if (ins != null) {
                int code = ResultCodeParser.parse(ins.getResultState().getCode());

                // code 0 or 5 means the purchase went through
                if (code == 0 || code == 5) {
                    // succeed
                    this.payment.onBuySuccess();
                    this.payment.handleBuyResult(this.payment.checkBean, ins);
                    this.payment.dismissDialog();
                    ToastUtil.show(R.string.bought_done);
                } else if (code == -15) {
                    this.payment.dismissDialog();
                    this.payment.showRecharge(this.payment.bookId);
                } else {
                    this.payment.dismissDialog();
                    ToastUtil.show(R.string.buy_refused);
                }
            } else {
                // A response that does not parse into a bean is treated as a refusal.
                this.payment.dismissDialog();
                ToastUtil.show(R.string.buy_refused);
            }
        } else {
            // Only the button reset is posted to the UI thread; the toast is shown from this
            // thread.
            this.payment.activity.runOnUiThread(new ShowFailureRunnable(this));
            ToastUtil.show(R.string.buy_network_failed);
        }
        this.payment.hideWaitingOnUi();
    }

    /**
     * Turns the pressed buy button back into an enabled "buy again" button with no icon; the view
     * must be a TextView.
     */
    static class ShowFailureRunnable
            implements Runnable {
        final AudioBuyTask task;

        ShowFailureRunnable(AudioBuyTask audioBuyTask) {
            this.task = audioBuyTask;
        }

        @Override
        public void run() {
            this.task.view.setEnabled(true);
            TextView textView = (TextView) this.task.view;
            textView.setText(R.string.buy_again);
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

}
