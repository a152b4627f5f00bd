// Stand-in for the Baidu speech-synthesis SDK (com.baidu.tts.client): synthesis callbacks.
package com.baidu.tts.client;

/**
 * SpeechSynthesizer here never calls onSynthesizeDataArrived.
 */
public interface SpeechSynthesizerListener {

    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
