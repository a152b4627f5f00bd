// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the SDK's entry. Its "tts" parameter
// lists the voices of the running engine (SpeechSynthesizer's TextToSpeech); none before one starts.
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
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getSynthesizer();
        return "tts".equals(name) && synthesizer != null ? synthesizer.listVoices() : null;
    }
}
