// Stand-in for the Baidu speech-synthesis SDK (com.baidu.tts.client): the engine. It keeps the
// parameters it is given and hands the speaking to Android's own TextToSpeech, reporting the SDK's
// callbacks (synthesis start, speech start, progress as the spoken character offset, finish,
// error). TextToSpeech has no pause: pause stops, resume speaks again from the last reported offset.
// The speaker ("per") and speed ("spd") apply to each utterance.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getInstance hands out one shared engine, and initTts creates the TextToSpeech only when
 * setContext was called first. If speak comes before the engine reports ready, it sets pending,
 * and the init callback then either speaks from spokenTo or reports error -1. Each speakFrom
 * installs a fresh progress listener that adds its offsets to the resume point. setAppId,
 * setApiKey and setAudioStreamType ignore their arguments and return 0, as do all the
 * int-returning methods here.
 */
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
    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private boolean ready;
    private boolean pending;
    private String text;
    private String utteranceId;
    private int spokenTo;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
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
        if (tts == null && context != null) {
            tts = new TextToSpeech(context, status -> {
                ready = status == TextToSpeech.SUCCESS;
                if (pending) {
                    pending = false;
                    if (ready) {
                        speakFrom(spokenTo);
                    } else if (listener != null) {
                        listener.onError(utteranceId, error(-1, "engine not ready"));
                    }
                }
            });
        }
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
        this.text = text;
        this.utteranceId = utteranceId;
        spokenTo = 0;
        if (ready) {
            speakFrom(0);
        } else {
            pending = true;
        }
        return 0;
    }

    private void speakFrom(final int from) {
        final String id = utteranceId;
        final int length = text.length();
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utterance) {
                if (listener != null) {
                    listener.onSynthesizeStart(id);
                    listener.onSpeechStart(id);
                }
            }

            @Override
            public void onRangeStart(String utterance, int start, int end, int frame) {
                // After resuming at 40, a range ending at 12 gives spokenTo 52.
                spokenTo = from + end;
                if (listener != null) {
                    listener.onSpeechProgressChanged(id, spokenTo);
                }
            }

            @Override
            public void onDone(String utterance) {
                spokenTo = length;
                if (listener != null) {
                    listener.onSpeechProgressChanged(id, length);
                    listener.onSynthesizeFinish(id);
                    listener.onSpeechFinish(id);
                }
            }

            @Override
            public void onError(String utterance) {
                if (listener != null) {
                    listener.onError(id, error(-2, "speaking failed"));
                }
            }
        });
        tts.speak(text.substring(Math.min(from, length)), TextToSpeech.QUEUE_FLUSH, utteranceParams(), id);
    }

    /**
     * The parameters as TextToSpeech takes them for one utterance: "per" N picks the device's N-th
     * voice (by name) when it has one; "spd" (0-9, 5 normal) is the rate (100 normal).
     */
    private Bundle utteranceParams() {
        Set<Voice> voices = tts.getVoices();
        int speaker = number(PARAM_SPEAKER, -1);
        if (voices != null && speaker >= 0 && speaker < voices.size()) {
            List<Voice> byName = new ArrayList<>(voices);
            Collections.sort(byName, (a, b) -> a.getName().compareTo(b.getName()));
            tts.setVoice(byName.get(speaker));
        }
        Bundle utterance = new Bundle();
        utterance.putInt(TextToSpeech.Engine.KEY_PARAM_RATE, Math.max(1, number(PARAM_SPEED, 5)) * 20);
        return utterance;
    }

    private int number(String key, int otherwise) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static SpeechError error(int code, String description) {
        SpeechError error = new SpeechError();
        error.code = code;
        error.description = description;
        return error;
    }

    public int pause() {
        pending = false;
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    public int resume() {
        if (text != null) {
            if (ready) {
                speakFrom(spokenTo);
            } else {
                pending = true;
            }
        }
        return 0;
    }

    public int stop() {
        pending = false;
        text = null;
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    public void release() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
