// Stand-in for the Baidu speech-synthesis SDK (com.baidu.tts.client): the engine. It keeps the
// parameters it is given and speaks nothing; no callback is made.
package com.baidu.tts.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model";
    public static final String PARAM_AUTH_SN = "auth_sn";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "MIX_MODE_HIGH_SPEED_NETWORK";

    private static SpeechSynthesizer instance;
    private final Map<String, String> params = new HashMap<>();

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int loadModel(String speechModelPath, String textModelPath) {
        params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModelPath);
        params.put(PARAM_TTS_TEXT_MODEL_FILE, textModelPath);
        return 0;
    }

    public int speak(String text, String utteranceId) {
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public void release() {
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
