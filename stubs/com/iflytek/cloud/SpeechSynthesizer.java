// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the engine. It hands the speaking to
// Android's own TextToSpeech: creating one starts a TextToSpeech and reports its start-up to the
// InitListener (0 ready, 21001 no engine); speaking reports the SDK's callbacks (begin, progress as
// the spoken character range, completed, a SpeechError on failure). The parameters it is given
// apply to each utterance: "voice_name" picks the TextToSpeech voice of that name, "speed" and
// "pitch" (0-100, 50 normal) its rate and pitch. TextToSpeech has no pause: pause stops, resume
// speaks again from the last reported offset.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpeechSynthesizer {
    public static final int ERROR_NO_ENGINE = 21001;
    public static final int ERROR_SPEAKING = 20999;
    private static SpeechSynthesizer synthesizer;

    private final Map<String, String> params = new HashMap<>();
    private TextToSpeech tts;
    private boolean ready;
    private SynthesizerListener listener;
    private String text;
    private String utteranceId;
    private int utterances;
    private int spokenTo;
    private boolean paused;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        synthesizer = new SpeechSynthesizer(context, listener);
        return synthesizer;
    }

    public static synchronized SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (initListener != null) {
                initListener.onInit(ready ? 0 : ERROR_NO_ENGINE);
            }
        });
    }

    /** "params" with a null value clears every parameter, as in the SDK. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (tts == null || !ready) {
            return ERROR_NO_ENGINE;
        }
        this.text = text;
        this.listener = listener;
        spokenTo = 0;
        paused = false;
        speakFrom(0);
        return 0;
    }

    private void speakFrom(final int from) {
        final String id = "ifly-" + (++utterances);
        final String spoken = text;
        final SynthesizerListener target = listener;
        final int length = spoken.length();
        utteranceId = id;
        String voiceName = params.get("voice_name");
        Set<Voice> voices = tts.getVoices();
        if (voiceName != null && voices != null) {
            for (Voice voice : voices) {
                if (voiceName.equals(voice.getName())) {
                    tts.setVoice(voice);
                }
            }
        }
        Bundle utterance = new Bundle();
        // TextToSpeech's own per-utterance keys (as setSpeechRate/setPitch hand them to the engine): 100 = normal
        utterance.putInt(TextToSpeech.Engine.KEY_PARAM_RATE, level("speed") * 2);
        utterance.putInt(TextToSpeech.Engine.KEY_PARAM_PITCH, level("pitch") * 2);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utterance) {
                if (id.equals(utteranceId) && target != null) {
                    target.onSpeakBegin();
                }
            }

            @Override
            public void onRangeStart(String utterance, int start, int end, int frame) {
                if (id.equals(utteranceId) && target != null) {
                    spokenTo = from + start;
                    target.onSpeakProgress((from + end) * 100 / Math.max(1, length), from + start, from + end);
                }
            }

            @Override
            public void onDone(String utterance) {
                if (id.equals(utteranceId) && target != null) {
                    utteranceId = null;
                    spokenTo = length;
                    target.onSpeakProgress(100, length, length);
                    target.onCompleted(null);
                }
            }

            @Override
            public void onError(String utterance) {
                if (id.equals(utteranceId) && target != null) {
                    utteranceId = null;
                    target.onCompleted(new SpeechError(ERROR_SPEAKING, "speaking failed"));
                }
            }
        });
        tts.speak(spoken.substring(Math.min(from, length)), TextToSpeech.QUEUE_FLUSH, utterance, id);
    }

    /** A 0-100 parameter (50 when unset or unreadable). */
    private int level(String key) {
        try {
            return Math.max(1, Math.min(100, Integer.parseInt(params.get(key))));
        } catch (RuntimeException e) {
            return 50;
        }
    }

    public void stopSpeaking() {
        text = null;
        utteranceId = null;
        paused = false;
        if (tts != null) {
            tts.stop();
        }
    }

    public void pauseSpeaking() {
        if (text != null && !paused) {
            paused = true;
            utteranceId = null;
            tts.stop();
            if (listener != null) {
                listener.onSpeakPaused();
            }
        }
    }

    public void resumeSpeaking() {
        if (text != null && paused && ready) {
            paused = false;
            speakFrom(spokenTo);
            if (listener != null) {
                listener.onSpeakResumed();
            }
        }
    }

    public boolean destroy() {
        stopSpeaking();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }

    /**
     * The voices TextToSpeech offers, as the SDK's "tts" parameter: {"result":{"tts":[{"name",
     * "nickname","selected"}]}} sorted by name, the voice in use selected; null before start-up.
     */
    String listVoices() {
        Set<Voice> voices = tts == null || !ready ? null : tts.getVoices();
        if (voices == null || voices.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Voice voice : voices) {
            names.add(voice.getName());
        }
        java.util.Collections.sort(names);
        Voice current = tts.getVoice();
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", name);
            entry.addProperty("nickname", name);
            entry.addProperty("selected", current != null && name.equals(current.getName()) ? "1" : "0");
            list.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("tts", list);
        JsonObject root = new JsonObject();
        root.add("result", result);
        return root.toString();
    }
}
