/*
 * Shows the result screen after an SMS recharge, with a single recharge button handled by
 * SmsRechargeClickListener. onCreate sets needQuit to true, so Back hands RESULT_OK with
 * needQuitOrNot=true to the caller and finishes.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.elvedor.android.util.ResourceHelper;

public class SmsRechargeResultActivity extends BaseActivity {

    Button rechargeButton;
    boolean isSuccess = true;

    private void initViews() {
        rechargeButton = (Button) this.findViewById(ResourceHelper.getResourceId(getApplication(), "id", "recharge"));

        this.applyTitleBar();
    }

    private void bindListeners() {
        rechargeButton.setOnClickListener(new SmsRechargeClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(getApplication(), "layout", "i91pay_sms_recharge_result"));

        needQuit = true;

        this.initViews();
        this.bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        // Builds the quit result inline rather than through finishWithResult; the key is consumed,
        // so the superclass never sees Back while needQuit is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && needQuit) {
            Intent data = new Intent();
            data.putExtra("needQuitOrNot", true);
            this.setResult(RESULT_OK, data);

            this.finish();
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

}
