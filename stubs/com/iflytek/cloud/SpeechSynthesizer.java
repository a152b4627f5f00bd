// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the engine. Without the speech service
// it cannot start: creating one reports code 21001 to its InitListener, and speaking answers the
// same code.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {
    public static final int ERROR_NO_ENGINE = 21001;
    private static SpeechSynthesizer synthesizer;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(ERROR_NO_ENGINE);
        }
        return synthesizer;
    }

    public static synchronized SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return ERROR_NO_ENGINE;
    }

    public void stopSpeaking() {
    }

    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    public boolean destroy() {
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }
}
