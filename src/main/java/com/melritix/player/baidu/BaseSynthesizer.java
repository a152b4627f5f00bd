/*
 * Drives one Baidu SpeechSynthesizer shared by the whole process. Each speak request goes through
 * setLoadingStatus, which builds or reuses the engine, lets the subclass apply speaker and mix
 * settings, sets the speed and speaks the text with its length as utterance id. Engine callbacks
 * come back through the listener and are posted to the main thread as resume, progress, finish and
 * error notices. The engine, its mode, the last applied settings and the last request are static,
 * so the online and offline subclasses share them, and whichever speaks next may rebuild the
 * engine.
 */
package com.melritix.player.baidu;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.util.Pair;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.melritix.player.BaseTtsPlayer;
import com.melritix.player.TtsException;

import java.io.File;

abstract class BaseSynthesizer extends BaseTtsPlayer {

	/**
	 * Mode the shared engine was initialised with; a different mode makes initSynthesizer release
	 * and rebuild it.
	 */
	private static TtsMode currentMode;
	/**
	 * Text and start time of the latest speak call, read by onSpeechStart to measure start-up
	 * delay.
	 */
	private static Pair<String, Long> lastSpeakRequest;
	
	protected static SpeechSynthesizer synthesizer;		// only one object for this application
	/**
	 * Settings last applied by a subclass's applyParams; cleared on release so a new engine gets
	 * them sent again.
	 */
	protected static SynthesisState lastState;
	
	protected String modelDir;
	
	/**
	 * Speaker index seen on the previous initSynthesizer call, kept per instance.
	 */
	private int lastSpeaker;
	/**
	 * Set by configureSynthesizer when the text model file was readable at engine setup.
	 */
	private boolean modelReady;
	
	private SpeechSynthesizerListener synthesizerListener = new SpeechSynthesizerListener() {

		@Override
		public void onSynthesizeStart(String s) {
			postOnMainThread(new Runnable() {
				public void run() {
					notifyResume();
				}
			});
		}

		@Override
		public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress, int engineType) {
		}

		@Override
		public void onSynthesizeFinish(String s) {
		}

		@Override
		public void onSpeechStart(String s) {
			// Copied to a local so the null check and the reads use the same pair even if
			// setLoadingStatus replaces it meanwhile.
			Pair<String, Long> p = lastSpeakRequest;
			if(p != null) {
				long cost = System.currentTimeMillis() - p.second;
				// Only slow starts are reported: a request at t that starts speaking at t+1500 ms
				// gives cost 1500 and a notice.
				if(cost > 1000) {
					notifySynthesized("baidu", getEngineTag(), p.first, cost);
				}
			}
		}
		
		@Override
		public void onSpeechProgressChanged(final String utteranceId, final int progress) {
			postOnMainThread(new Runnable() {
				public void run() {
					// The utterance id is the text length passed to speak, so progress 25 on a
					// 100-character text gives 25 percent.
					int p = Integer.valueOf(utteranceId);
					notifyProgress(progress * 100 / p, progress, progress + 1, false);
				}
			});
		}

		@Override
		public void onSpeechFinish(String s) {
			postOnMainThread(new Runnable() {
				public void run() {
					reportWarning((TtsException)null);
				}
			});
		}
		
		@Override
		public void onError(String utteranceId, final SpeechError error) {
			// The error may be null; the subclass handler substitutes an empty SpeechError.
			Log.e("xyq", "baidu tts listener onError " + (error != null ? error.toString() : "-empty-"));
			postOnMainThread(new Runnable() {
				public void run() {
					onSynthesisError(utteranceId, error);
				}
			});
		}
	};

	BaseSynthesizer(Context context) {
		super(context);
	}


	@Override
	public BaseTtsPlayer.SynthesizerType getSynthesizerType() {
		return SynthesizerType.BAIDU;
	}
	
	
	/* true when a synthesizer exists that was set up before the text model was readable */
	private boolean canReuseModel() {
		final String modelPath = modelDir + File.separator + "bd_etts_text2.dat";
		File f = new File(modelPath);
		return synthesizer != null && !modelReady && f.canRead() && f.exists();
	}

	
	private static void releaseSynthesizer() {
		// Exceptions from release are swallowed so the static engine and lastState are still
		// cleared.
		if(synthesizer != null) {
			try {
				synthesizer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			synthesizer = null;
			lastState = null;
		}
	}
		

    private void stopSynthesizer() {
    	if(synthesizer != null) {
    		synthesizer.stop();
    	}
    }

    
	/* speech speed level 0~9, derived from the saved speed */
	private String getVolumeLevel() {
		int speed = BaseTtsPlayer.getSavedSpeed(getContext());
		// A saved speed of 45 gives level "4"; 90 or more gives "9".
		int level = speed / 10;
		if(level >= 9) {
			return "9";
		} else {
			return "" + level;
		}
	}	

	/* create speech-synthesizer to play tts */
	private void initSynthesizer() {
		// Checks run in order, mode change first, then speaker change, then a model that has
		// become readable; each release leaves the engine null so the block below builds a fresh
		// one.
		TtsMode mode = registerPhoneReceiver();
		if (currentMode != mode) {
			releaseSynthesizer();
		} else if (lastSpeaker != getSpeakerCount()) {  /* speaker changed; mix mode needs a new synthesizer */
			if (mode == TtsMode.MIX) {
				releaseSynthesizer();
			}
			lastSpeaker = getSpeakerCount();
		} else if (canReuseModel()) {
			releaseSynthesizer();
		}

		// Listener, credentials, model files and stream type are set before initTts; currentMode
		// is recorded only when a new engine is built.
		if (synthesizer == null) {
			synthesizer = SpeechSynthesizer.getInstance();
			synthesizer.setContext(getContext());
			synthesizer.setSpeechSynthesizerListener(synthesizerListener);
			synthesizer.setAppId("YOUR_APP_ID");
			synthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
			configureSynthesizer(synthesizer);
			synthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			synthesizer.initTts(mode);
			currentMode = mode;
		}
	}
	
	@Override
	public void pause() {
		if(synthesizer != null) {
			synthesizer.pause();
		}
		super.pause();
	}
	
	@Override
	public void resume() {
		if(synthesizer != null) {
			synthesizer.resume();
		}
		super.resume();
	}
	
	
	protected void configureSynthesizer(SpeechSynthesizer synthesizer) {
		
		// When the file is unreadable, modelReady keeps its previous value.
		final String textModelPath = modelDir + File.separator + "bd_etts_text2.dat";
		File f = new File(textModelPath);
		
		if (f.canRead()) {
			modelReady = f.exists();
		}
		
		// The male speech model is the default here; subclasses may override it after this call.
		synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModelPath);

		String speechMaleModelPath = modelDir + File.separator + "bd_etts_speech_male2.dat";
		
		synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechMaleModelPath);

		synthesizer.setParam(SpeechSynthesizer.PARAM_AUTH_SN, "YOUR_AUTH_SN");
	}


	@Override
	public void setLoadingStatus(String msg) {
		super.setLoadingStatus(msg);
		
		// The engine must exist before applyParams, which compares lastState against the current
		// engine; msg must be non-null since its length becomes the utterance id.
		initSynthesizer();
		applyParams(synthesizer);
		synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, getVolumeLevel());
		lastSpeakRequest = new Pair<String, Long>(msg, System.currentTimeMillis());
		synthesizer.speak(msg, "" + msg.length());
	}
	

	@Override
	public void release() {
		// Releases the shared engine for every instance, not just this one.
		releaseSynthesizer();
		super.release();
	}

	@Override
	public void reset() {
		// Only stops the current utterance; the engine and its settings are kept.
		stopSynthesizer();
		super.reset();
	}


	/**
	 * Supplies the TtsMode used to initialise the engine.
	 */
	protected abstract TtsMode registerPhoneReceiver();

	protected abstract void applyParams(SpeechSynthesizer synthesizer);

	protected abstract void onSynthesisError(String utteranceId, final SpeechError error);

}
