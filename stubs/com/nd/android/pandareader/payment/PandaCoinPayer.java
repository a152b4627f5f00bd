// Stand-in for the payment SDK channel that panda-coin recharges went through (not served by
// Maven Central). It never charges: every payment answers "not paid", told to the user.
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.widget.Toast;

public class PandaCoinPayer {

    static final String NOT_PAID = "Panda coin payment is not available; nothing was charged.";

    public void pay(String remark, Activity activity) {
        if (activity != null) {
            Toast.makeText(activity, NOT_PAID, Toast.LENGTH_SHORT).show();
        }
    }
}
