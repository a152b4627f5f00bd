// Stand-in for the 91pay SDK's obfuscated WeChat pay channel: WeChat is not installed here, so the
// request goes nowhere and no answer comes.
package com.elvedor.android.channel.b;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class a_2 {

    public static void a(Activity activity, String prepay, IWXAPIEventHandler handler) {
    }
}
