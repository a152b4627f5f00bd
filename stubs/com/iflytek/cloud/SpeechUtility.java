// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the SDK's entry. No speech service is
// installed here, so it lists no voices.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public String getParameter(String name) {
        return null;
    }
}
