// Stand-in for the 91pay SDK's obfuscated WeChat pay outcome handler: a paid (a) or failed (b)
// WeChat payment opens the SDK's pay result page (com.elvedor.android.app.PayResultActivity).
package com.elvedor.android.util;

import android.app.Activity;
import android.content.Intent;

import com.elvedor.android.app.PayResultActivity;

public class bf {

    public static void a(String transaction, Activity activity) {
        activity.startActivity(new Intent(activity, PayResultActivity.class).putExtra("bSuccess", true));
    }

    public static void b(String transaction, Activity activity) {
        activity.startActivity(new Intent(activity, PayResultActivity.class).putExtra("bSuccess", false));
    }
}
