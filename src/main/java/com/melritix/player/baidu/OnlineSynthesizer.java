/*
 * Provides the online Baidu voice with four server-side speakers, whose param strings are sent as
 * PARAM_SPEAKER. The constructor takes a speaker choice from PlayerConfig when one is present,
 * maps it to an index, stores it in the "BaiduOnlineTTSCfg" preference and clears PlayerConfig;
 * otherwise it reads that preference (default 2). applyParams sends speaker and mix mode only when
 * the shared engine or settings changed. The voice counts as available when a network is connected
 * or the offline models are installed.
 */
package com.melritix.player.baidu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.melritix.player.BaseTtsPlayer;
import com.melritix.player.TtsException;
import com.melritix.player.TtsSpeaker;
import com.melritix.player.iflytek.msc.PlayerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineSynthesizer extends BaseSynthesizer {

	private int speakerIndex;		// ttsSpeaker index of the speakers below
	private static final List<TtsSpeaker> speakers = new ArrayList<TtsSpeaker>();
	
	static {
		// Index and server id differ past index 1: index 2 sends "3" and index 3 sends "4".
		speakers.add(new TtsSpeaker("情感女声", "0", "0"));
		speakers.add(new TtsSpeaker("磁性男声", "1", "1"));
		speakers.add(new TtsSpeaker("情感男声", "3", "3"));
		speakers.add(new TtsSpeaker("可爱女声", "4", "4"));
	}
	

	public OnlineSynthesizer(Context context, String modelDir, boolean enableOffline) {
		super(context);
		this.modelDir = modelDir;
		// This class's own private initSynthesizer, which only chooses the speaker; the base
		// engine setup runs later from setLoadingStatus.
		initSynthesizer();

		getVolumeLevel();
	}


	private void getVolumeLevel() {
		// Out-of-range indices fall back to 2, the same default used by the preference.
		if(speakerIndex >= speakers.size()) {
			speakerIndex = 2;
		}
	}

	
	private void initSynthesizer() {
        Integer speaker = PlayerConfig.getPlayer(getContext());
        if (speaker == null) {
    		speakerIndex = BaseTtsPlayer.getIntPref(getContext(), "BaiduOnlineTTSCfg", "player", 2);
        } else {
        	// Maps a PlayerConfig value to a list index: 0 to 0, 2 to 1, 3 to 3, and 1, 4 to 7 or
        	// anything else to 2.
        	switch(speaker) {
        	case 0:
        		speakerIndex = 0;
        		break;
        	case 1:
        	case 4:
        	case 5:
        	case 6:
        	case 7:
        		speakerIndex = 2;
        		break;
        	case 2:
        		speakerIndex = 1;
        		break;
        	case 3:
        		speakerIndex = 3;
        		break;
        	default:
        		speakerIndex = 2;
        	}
    		BaseTtsPlayer.putIntPref(getContext(), "BaiduOnlineTTSCfg", "player", speakerIndex);
			PlayerConfig.clearPlayer(getContext());
        }
	}

	
	@Override
	public void selectSpeaker(int speaker) {
		speakerIndex = speaker;
		getVolumeLevel();
		// The preference stores the clamped index, while the base class is given the raw argument.
		BaseTtsPlayer.putIntPref(getContext(), "BaiduOnlineTTSCfg", "player", speakerIndex);
		super.selectSpeaker(speaker);
	}
	

	@Override
	public int getSpeakerCount() {
		return speakerIndex;
	}


	@Override
	public List<TtsSpeaker> getSpeakers() {
		return speakers;
	}

	
	@Override
	public boolean isAvailable() {
		return isNetworkOrModelAvailable(getContext(), modelDir);
	}


	@Override
	protected TtsMode registerPhoneReceiver() {
		return TtsMode.ONLINE;
	}


	@Override
	protected void configureSynthesizer(SpeechSynthesizer synthesizer) {
		super.configureSynthesizer(synthesizer);
		// Speakers at index 0 and 3 use the female speech model instead of the base default; this
		// runs only when a new engine is built.
		if (getSpeakerCount() == 0 || getSpeakerCount() == 3) {
			synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelDir
                    + File.separator + "bd_etts_speech_female2.dat");
		} 
	}


	@Override
	protected void applyParams(SpeechSynthesizer synthesizer) {
		String mixMode = SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK;
		SynthesisState state = lastState;
		// Same change check as the offline voice, but no model is loaded here.
		if (state == null || state.getSynthesizer() != BaseSynthesizer.synthesizer || 
				state.getSpeakerId() != speakerIndex || !TextUtils.equals(state.getMixMode(), mixMode)) {
			BaseSynthesizer.synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speakers.get(speakerIndex).param);
			BaseSynthesizer.synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, mixMode);
			lastState = new SynthesisState(BaseSynthesizer.synthesizer, speakerIndex, mixMode);
		}
	}


	public static void resetSpeed(Context context) {
		BaseTtsPlayer.putIntPref(context, "BaiduOnlineTTSCfg", "player", 2);
	}

	
	@Override
	public void onSynthesisError(String utteranceId, final SpeechError error) {
		SpeechError newError = error != null ? error : new SpeechError();

		// The choice between fatal and ordinary error does not look at the error code.
		if (shouldRetryOnline()) {
			reportFatalError(new TtsException(newError.toString()));
		} else {
			reportError(new TtsException(newError.toString()));
		}
	}
	
	
	public static boolean isNetworkOrModelAvailable(Context context, String modelPath) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields null, which counts as disconnected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return (info != null && info.isConnected())  || OfflineSynthesizer.isModelInstalled(context, modelPath);
	}


	@Override
	protected String getEngineTag() {
		return "online";
	}

}
