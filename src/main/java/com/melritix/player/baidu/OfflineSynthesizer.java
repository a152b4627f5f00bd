/*
 * Provides the offline Baidu voice backed by local model files, with two speakers held in one
 * static list. The chosen speaker index is stored in the "BaiduOfflineTTSCfg" preference "player"
 * (default 1) and pulled back to 1 when out of range. applyParams reloads the matching speech
 * model with the text model only when the shared engine, speaker or mix mode has changed. Errors
 * become fatal or warnings depending on shouldRetry for their code.
 */
package com.melritix.player.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.melritix.player.BaseTtsPlayer;
import com.melritix.player.TtsException;
import com.melritix.player.TtsSpeaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineSynthesizer extends BaseSynthesizer {

	/**
	 * List position is the speaker index; param holds the speech model file name that applyParams
	 * loads.
	 */
	private static final List<TtsSpeaker> speakers = new ArrayList<TtsSpeaker>();
	
	static {
		speakers.add(new TtsSpeaker("离线女声", "bd_etts_speech_female2.dat", "0"));
		speakers.add(new TtsSpeaker("离线男声", "bd_etts_speech_male2.dat", "1"));
	}
	
	private int speakerIndex;		// ttsSpeaker index of above speakers

	public OfflineSynthesizer(Context context, String modelDir) {
		super(context);
		this.modelDir = modelDir;
		
		speakerIndex = BaseTtsPlayer.getIntPref(getContext(), "BaiduOfflineTTSCfg", "player", 1);
		// Clamps a stored index that is too large, e.g. 5 becomes 1.
		getVolumeLevel();
	}
	

	private void getVolumeLevel() {
		if(speakerIndex >= speakers.size()) {
			speakerIndex = 1;
		}
	}	
	

	@Override
	public void selectSpeaker(int speaker) {
		speakerIndex = speaker;
		getVolumeLevel();
		// The base class receives the clamped index, and the same value is persisted.
		super.selectSpeaker(speakerIndex);
		BaseTtsPlayer.putIntPref(getContext(), "BaiduOfflineTTSCfg", "player", speakerIndex);
	}
	
	@Override
	public int getSpeakerCount() {
		// Returns the current speaker index, which initSynthesizer compares with its last seen
		// value.
		return speakerIndex;
	}


	@Override
	public List<TtsSpeaker> getSpeakers() {
		return speakers;
	}

	
	@Override
	public boolean isAvailable() {
		return isModelInstalled(getContext(), modelDir);
	}

	
	@Override
	protected TtsMode registerPhoneReceiver() {
		return TtsMode.OFFLINE;
	}


	@Override
	protected void configureSynthesizer(SpeechSynthesizer synthesizer) {
		super.configureSynthesizer(synthesizer);
	}
	
	public static void resetSpeed(Context context) {
		// Restores the stored speaker index to its default of 1.
		BaseTtsPlayer.putIntPref(context, "BaiduOfflineTTSCfg", "player", 1);
	}
	
	@Override
	protected void applyParams(SpeechSynthesizer synthesizer) {
		SynthesisState state = lastState;
		String mixMode = SpeechSynthesizer.MIX_MODE_DEFAULT;
		// Skips resending when nothing changed; a new engine fails the identity check, so a
		// rebuilt engine always gets the speaker, mix mode and models.
		if (state == null || state.getSynthesizer() != BaseSynthesizer.synthesizer || 
				state.getSpeakerId() != speakerIndex || !TextUtils.equals(state.getMixMode(), mixMode)) {
			synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "" + speakerIndex);
			synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, mixMode);
            synthesizer.loadModel(modelDir + File.separator + speakers.get(speakerIndex).param, modelDir + File.separator + "bd_etts_text2.dat");
            
			lastState = new SynthesisState(BaseSynthesizer.synthesizer, speakerIndex, mixMode);
		}
	}


	@Override
	protected void onSynthesisError(String utteranceId, SpeechError error) {
		// A null error is replaced by an empty SpeechError so its code and text can still be read.
		SpeechError newError = error != null ? error : new SpeechError();

		if (shouldRetry(newError.code)) {
			reportFatalError(new TtsException(newError.toString()));
		} else {
			reportWarning(new TtsException(newError.toString()));
		}
	}


	public static boolean isModelInstalled(Context context, String modelPath) {
		// All three model files must exist; the text model alone is not enough.
		return new File(modelPath, "bd_etts_text2.dat").exists() && 
				new File(modelPath, "bd_etts_speech_female2.dat").exists() &&
				new File(modelPath, "bd_etts_speech_male2.dat").exists();
	}


	@Override
	protected String getEngineTag() {
		return "offline";
	}

}
