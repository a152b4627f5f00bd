/*
 * Shows the outcome of a payment and reports it through i91pay.setResult before any view is built.
 * onCreate reads the bSuccess and payResultMsg extras. When a failure arrives without a message,
 * it fills in a default error text, then publishes code 0 or -1. After that, initViews picks the
 * title icon and, on failure, the error texts, and bindRechargeListener wires the button. onCreate
 * sets needQuit to true, so Back returns RESULT_OK with needQuitOrNot=true to the caller and
 * closes the screen.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.elvedor.android.open.i91pay;
import com.elvedor.android.util.ResourceHelper;

public class PayResultActivity extends BaseActivity {

    Button rechargeButton;
    /**
     * Defaults to true, matching the default used when reading the bSuccess extra, so a missing
     * extra counts as success.
     */
    boolean isSuccess = true;
    /**
     * Replaced in onCreate by the payResultMsg extra, which may be null; onCreate puts the
     * error-tip string in its place only on the failure path.
     */
    String errorMessage = "";

    /**
     * Must run after setContentView and after isSuccess and errorMessage are read, since it looks
     * up views and branches on both. On success only the check icon changes and the layout's own
     * texts stay; on failure the title, tip text and button label are all replaced.
     */
    private void initViews() {
        rechargeButton = (Button) this.findViewById(ResourceHelper.getResourceId(getApplication(), "id", "recharge"));

        TextView titleTextView = (TextView) this.findViewById(ResourceHelper.getResourceId(getApplication(), "id", "tip_title"));

        Drawable drawable;
        if (!this.isSuccess) {
            TextView tipTextView = (TextView) this.findViewById(ResourceHelper.getResourceId(getApplication(), "id", "tip"));

            titleTextView.setText(ResourceHelper.getResourceId(getApplication(), "string", "i91pay_recharge_error_tip"));
            tipTextView.setText(errorMessage);
            rechargeButton.setText(ResourceHelper.getResourceId(getApplication(), "string", "i91pay_continue_to_recharge"));
            drawable = this.getResources().getDrawable(
                    ResourceHelper.getResourceId(getApplication(), "drawable", ("i91pay_pay_failed")));
        } else {
            drawable = this.getResources().getDrawable(
                    ResourceHelper.getResourceId(getApplication(), "drawable", ("i91pay_check")));
        }

        if (drawable != null) {
            // Compound drawables are not drawn without bounds; the minimum size shows the icon at
            // its intrinsic size to the left of the title.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleTextView.setCompoundDrawables(drawable, null, null, null);
        }

        this.applyTitleBar();
    }

    private void bindRechargeListener() {
        rechargeButton.setOnClickListener(new RechargeClickListener(this));
    }

    /**
     * Sets the quit result only when needQuit is true and does nothing otherwise; it does not
     * finish, so the caller must call finish itself.
     */
    @Override
    protected void finishWithResult() {
        if (needQuit) {
            Intent intent = new Intent();
            intent.putExtra("needQuitOrNot", true);
            this.setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "i91pay_pay_result"));

        this.isSuccess = getIntent().getBooleanExtra("bSuccess", true);
        this.errorMessage = getIntent().getStringExtra("payResultMsg");
        this.needQuit = true;
        if (this.isSuccess) {
            // The result is published as soon as the screen opens, whether or not the user touches
            // the button.
            i91pay.setResult(0, "success");
        } else {
            // The fallback must be applied here, because setResult and the tip view in initViews
            // both use errorMessage.
            if (TextUtils.isEmpty(this.errorMessage)) {
                this.errorMessage = getString(ResourceHelper.getResourceId(getApplication(), "string", "i91pay_recharge_error_tip"));
            }
            i91pay.setResult(-1, this.errorMessage);
        }

        this.initViews();

        this.bindRechargeListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        // Back with needQuit set stores the quit result and finishes; the event is consumed (true)
        // and never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.needQuit) {
            this.finishWithResult();
            this.finish();
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }
}
