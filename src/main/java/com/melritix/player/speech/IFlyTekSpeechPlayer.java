/*
 * Drives speech playback through the iFlytek SpeechSynthesizer with a local engine, and falls back
 * to launching the com.iflytek.vflynote app when the engine cannot start. setLoadingStatus is the
 * entry point: it reuses or creates the synthesizer. When creation is asynchronous, it arms a
 * 2-second timeout message that SpeechInitListener cancels once init returns. Synthesizer
 * callbacks are reposted to the main thread before the base player is notified, and a zero-volume
 * SoundEffectPlayer loop is started and stopped alongside speech. Speakers are rebuilt from the
 * engine's "tts" parameter, and the chosen alias is persisted in the "IFlyTekSpeechTtsCfg"
 * preferences.
 */
package com.melritix.player.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.baidu.shucheng91.R;
import com.melritix.player.BaseTtsPlayer;
import com.melritix.player.PlayerSettings;
import com.melritix.player.TtsException;
import com.melritix.player.TtsSpeaker;
import com.melritix.player.iflytek.msc.IFlyInfoBean;

import java.util.ArrayList;
import java.util.List;

public class IFlyTekSpeechPlayer extends BaseTtsPlayer {
	private static String logTag = "IFlyTekSpeechTtsPlayer";

	private int speakerIndex;
	private String speakerAlias = "";
	/**
	 * Engine voice names skipped when building the speaker list; the static block fills it once.
	 */
	private static final ArrayList<String> excludedNames = new ArrayList<String>();

	/**
	 * Added when the engine yields no usable voices, and also the default alias for the
	 * preferences.
	 */
	private static final TtsSpeaker defaultSpeaker = new TtsSpeaker("王老师", "wanglaoshi", "wanglaoshi");
	static {
		excludedNames.add("catherine");
	}

	/**
	 * Text and start time of the latest startSpeaking request. It is static, so all instances
	 * share it, and onSpeakBegin reads it to measure the synthesis delay.
	 */
	private static Pair<String, Long> lastSpeakInfo;

	//发音人
	private final List<TtsSpeaker> speakers = new ArrayList<TtsSpeaker>();
	//语音合成对象
	private SpeechSynthesizer synthesizer;
	private SoundEffectPlayer soundEffect;

	private PlayerCallback callback;

	/**
	 * Message 1 is the init timeout, sent 2000 ms after createSynthesizer and removed by onInit or
	 * setLoadingStatus. If it fires, the half-built synthesizer is dropped, error 21003 is
	 * reported and the vflynote app is launched.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				destroySynthesizer();
				reportWarning(new TtsException(21003));
				launchVflynote();
				break;
			default:
				break;
			}
		}
	};

	private class SpeechInitListener implements InitListener {
		private String text;

		SpeechInitListener(String text) {
			this.text = text;
		}

		@Override
		public void onInit(final int code) {
			if (mainHandler == null) {
				return;
			}
			// The pending timeout is cancelled first, so a late init result cannot also trigger
			// the fallback path.
			mainHandler.removeMessages(1);
			// Continues only while the base player state is 1; otherwise the init result is
			// ignored and nothing is spoken.
			if (getState() != 1) {
				return;
			}
			notifyComplete();
			Log.d(logTag, "InitListener init() code = " + code);
			if (code != 0) {
				String err = "init speak error : " + code;
				Log.e(logTag, err);
				// The error toast and cleanup run 300 ms later through initErrorTask.
				postOnMainThreadDelayed(initErrorTask, 300);
			} else {
				// On success, the speaker list is refreshed and observers are notified before the
				// waiting text is spoken.
				loadSpeakers(true);
				speak(text);
			}
		}
	}

	/**
	 * Dropping the synthesizer makes the next setLoadingStatus create a new one instead of reusing
	 * the failed instance.
	 */
	private class InitErrorTask implements Runnable {
		@Override
		public void run() {
			Toast.makeText(getContext(), R.string.player_iflytek_speech_error_init, Toast.LENGTH_SHORT).show();
			destroySynthesizer(); //重新初始化
			reportWarning(new TtsException(getContext().getString(R.string.player_iflytek_speech_error_init)));
		}
	}

	private InitErrorTask initErrorTask = new InitErrorTask();

	private SynthesizerListener synthesizerListener = new SynthesizerListener() {
		public void onSpeakBegin() {
			// Measures the delay since the request. For example, a request at t=10000 that begins
			// at t=11500 gives 1500 ms, which is reported via notifySynthesized; a delay of 1000
			// ms or less is not reported.
			Pair<String, Long> info = lastSpeakInfo;
			if (info != null) {
				final long time = System.currentTimeMillis() - info.second;
				if (time > 1000) {
					notifySynthesized("xunfei", getEngineTag(), info.first, time);
				}
			}
			postOnMainThread(new Runnable() {
				@Override
				public void run() {
					notifyStart();
				}
			});
		}

		@Override
		public void onSpeakPaused() {
			postOnMainThread(new Runnable() {
				@Override
				public void run() {
					notifyPause();
				}
			});
		}

		@Override
		public void onSpeakResumed() {
			postOnMainThread(new Runnable() {
				@Override
				public void run() {
					notifyResume();
				}
			});
		}

		public void onBufferProgress(final int progress, int beginPos, int endPos, String info) {
		}

		public void onSpeakProgress(final int progress, final int beginPos, final int endPos) {
			postOnMainThread(new Runnable() {
				@Override
				public void run() {
					notifyProgress(progress, beginPos, endPos, false);
				}
			});
		}

		@Override
		public void onCompleted(final SpeechError error) {
			// A null error is a clean finish. Otherwise, 20015 becomes a warning carrying its
			// code, codes accepted by shouldRetry become fatal errors with the engine's
			// description, and all other codes take the same path as a clean finish.
			if (error == null) {
				postOnMainThread(new Runnable() {
					@Override
					public void run() {
						reportWarning(null);
					}
				});
			} else {
				postOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (error.getErrorCode() == 20015) {
							reportWarning(new TtsException(error.getErrorCode()));
						} else if (shouldRetry(error.getErrorCode())) {
							reportFatalError(new TtsException(error.getErrorDescription()));
						} else {
							reportWarning(null);
						}
					}
				});
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * Availability rests only on whether the vflynote package is installed.
	 */
	public static boolean isInstalled(Context context) {
		return PlayerSettings.isPackageInstalled(context, "com.iflytek.vflynote");
	}

	/**
	 * The synthesizer is not created here; setLoadingStatus creates it lazily. The saved alias is
	 * restored, falling back to defaultSpeaker's alias, and the first speaker load does not notify
	 * observers.
	 */
	public IFlyTekSpeechPlayer(final Context context, PlayerCallback callback) {
		super(context);
		// 设置你申请的应用appid
		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
		speakerIndex = 0;

		speakerAlias = getStringPref(getContext(), "IFlyTekSpeechTtsCfg", "speaker_alias", defaultSpeaker.alias);

		this.callback = callback;
		loadSpeakers(false);

		soundEffect = new SoundEffectPlayer(context);
	}

	/**
	 * Starts the vflynote loading activity in a new task. If the start throws, for example because
	 * the app is absent, the callback is told the engine is unavailable and false is returned.
	 */
	private boolean launchVflynote() {
		Intent intent = new Intent();
		intent.setClassName("com.iflytek.vflynote", "com.iflytek.vflynote.LoadingActvity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
			return true;
		} catch (Exception e) {
			if (callback != null) {
				callback.onUnavailable();
			}
		}
		return false;
	}

	@Override
	public boolean isAvailable() {
		return isInstalled(getContext());
	}

	@Override
	public void pause() {
		super.pause();
		// Before a synthesizer exists, only the base state changes and the silent loop is left
		// untouched.
		if (synthesizer != null) {
			synthesizer.pauseSpeaking();
			soundEffect.stop();
		}
	}

	@Override
	public void resume() {
		super.resume();
		if (synthesizer != null) {
			synthesizer.resumeSpeaking();
			soundEffect.play();
		}
	}

	@Override
	public int getSpeakerCount() {
		return speakerIndex;
	}

	@Override
	public List<TtsSpeaker> getSpeakers() {
		// Rebuilds from the engine on each call and returns the live list itself, so a later load
		// can change its contents.
		loadSpeakers(false);
		return speakers;
	}

	private void speak(final String text) {
		//参数设置
		if (synthesizer != null) {
			synthesizer.setParameter("params", null);
			//设置合成
			synthesizer.setParameter("engine_type", "local");
			// The voice is set only when speakers exist; it is picked by the stored speakerIndex,
			// which getSpeakerCount returns.
			if (!speakers.isEmpty()) {
				synthesizer.setParameter("voice_name", speakers.get(getSpeakerCount()).alias);
			}
			//设置语速
			synthesizer.setParameter("speed", String.valueOf(getSavedSpeed(getContext())));
			synthesizer.setParameter("pitch", "50");

			try {
				// Recorded before startSpeaking so that onSpeakBegin measures from the moment of
				// the request.
				lastSpeakInfo = new Pair<>(text, System.currentTimeMillis());
				int code = synthesizer.startSpeaking(text, synthesizerListener);
				// A nonzero return means the request was rejected. The synthesizer is destroyed so
				// that the next attempt recreates it.
				if (code != 0) {
					String err = "start speak error : " + code;
					Log.e(logTag, err);
					destroySynthesizer();
					// 21003: component not installed
					if (code == 21003) {
						// If the app launches, speech is retried through setLoadingStatus 2000 ms
						// later, which creates the synthesizer again.
						if (launchVflynote()) {
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									setLoadingStatus(text);
								}
							}, 2000);
						} else {
							reportWarning(new TtsException(21003));
						}
					} else {
						reportWarning(new TtsException(code));
					}
					return;
				}
				// The silent loop starts only after the engine has accepted the request.
				soundEffect.play();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), R.string.player_iflytek_speech_error_unknown, Toast.LENGTH_SHORT).show();
				destroySynthesizer();
				reportWarning(new TtsException(getContext().getString(R.string.player_iflytek_speech_error_unknown)));
			}
		}
	}

	private static boolean isExcluded(String name) {
		return excludedNames.indexOf(name) >= 0;
	}

	@Override
	public void selectSpeaker(int index) {
		selectSpeaker(index, true);
	}

	@Override
	public SynthesizerType getSynthesizerType() {
		return SynthesizerType.IFLYTEK;
	}

	/**
	 * Reads the engine's "tts" description. If the read throws, res stays null.
	 */
	private void loadSpeakers(boolean notify) {
		String res = null;
		try {
			res = SpeechUtility.getUtility().getParameter("tts");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty list means a first load, where the match comes from the saved alias. On later
		// loads, the match is the entry whose selected flag is "1".
		boolean loadDefaultSpeaker = speakers.isEmpty();

		// A nonempty list is rebuilt only when IFlyInfoBean.isInfoChange(res) returns false. When
		// it returns true, the current list and selection are kept.
		if (!speakers.isEmpty()) {
			if (!IFlyInfoBean.isInfoChange(res)) {
				speakers.clear();
			} else {
				//不删除，直接退出
				return;
			}
		}

		IFlyInfoBean infoBean = IFlyInfoBean.getIns(res);
		if (infoBean != null && infoBean.getResult() != null) {
			int defaultIndex = -1;
			for (final IFlyInfoBean.ResultEntity.TtsEntity ttsEntity : infoBean.getResult().getTts()) {
				if (isExcluded(ttsEntity.getName())) {
					continue;
				}
				if (loadDefaultSpeaker) {
					boolean isEqual = TextUtils.equals(ttsEntity.getName(), speakerAlias);
					if (isEqual) {
						// The index counts positions in the filtered list, because excluded names
						// are skipped first. For example, engine order [catherine, x, y] with
						// alias y gives index 1.
						defaultIndex = speakers.size();
					}
				} else {
					if (TextUtils.equals(ttsEntity.getSelected(), "1")) {
						defaultIndex = speakers.size();
					}
				}
				speakers.add(
						new TtsSpeaker(ttsEntity.getNickname(), ttsEntity.getName(), ttsEntity.getName()));
			}
			// When every entry is excluded or none are returned, defaultSpeaker keeps the list
			// nonempty, so index 0 stays valid.
			if (speakers.isEmpty()) {
				speakers.add(defaultSpeaker);
			}
			if (defaultIndex < 0) {
				defaultIndex = 0;
			}
			// reset is false, so only the index and the saved alias change, and the base
			// selectSpeaker is not run.
			selectSpeaker(defaultIndex, false);
		} else {
			// Without usable info, the existing list is kept (defaultSpeaker is added if it is
			// empty) and the first entry is selected.
			if (speakers.isEmpty()) {
				speakers.add(defaultSpeaker);
			}
			selectSpeaker(0, false);
		}
		if (notify) {
			notifyObservers();
		}
	}

	@Override
	public void release() {
		super.release();

		// Clears the init timeout and the delayed retry from mainHandler so neither runs after
		// release.
		mainHandler.removeCallbacksAndMessages(null);
		destroySynthesizer();
		synthesizerListener = null;
		initErrorTask = null;

		soundEffect.stop();
		soundEffect.release();
	}

	private void destroySynthesizer() {
		if (synthesizer != null) {
			// Nulling the field lets setLoadingStatus create a fresh synthesizer next time, and a
			// repeated call does nothing.
			synthesizer.destroy(); // 停止并销毁
			synthesizer = null;
		}
	}

	/**
	 * An index at or beyond the list size is ignored. The alias is saved so that the next
	 * construction restores it, and reset also runs the base selectSpeaker, which the public
	 * overload always requests.
	 */
	private void selectSpeaker(int index, boolean reset) {
		if (index >= speakers.size()) {
			return;
		}
		speakerIndex = index;
		speakerAlias = speakers.get(index).alias;
		putStringPref(getContext(), "IFlyTekSpeechTtsCfg", "speaker_alias", speakerAlias);
		if (reset) {
			super.selectSpeaker(index);
		}
	}

	/**
	 * Only rewrites the saved alias; live instances keep their current speakerAlias until they
	 * select again.
	 */
	public static void resetSpeaker(Context context) {
		putStringPref(context, "IFlyTekSpeechTtsCfg", "speaker_alias", defaultSpeaker.alias);
	}

	@Override
	public void setLoadingStatus(String text) {
		super.setLoadingStatus(text);
		// Cancels any earlier init timeout before a new attempt.
		mainHandler.removeMessages(1);
		if (synthesizer == null) {
			// An existing synthesizer from getSynthesizer is reused and speaks at once. Otherwise,
			// createSynthesizer starts asynchronous init, playback is marked not playing
			// meanwhile, and speech starts later from SpeechInitListener.
			synthesizer = SpeechSynthesizer.getSynthesizer();
			if (synthesizer == null) {
				notifyPlayingChanged(false, 0);

				synthesizer = SpeechSynthesizer.createSynthesizer(getContext(),
						new SpeechInitListener(text)); //初始化引擎
				mainHandler.sendEmptyMessageDelayed(1, 2000);
			} else {
				loadSpeakers(true);
				speak(text);
			}
		} else {
			speak(text);
		}
	}

	@Override
	public void stop() {
		super.stop();
		if (synthesizer != null) {
			synthesizer.stopSpeaking();
			soundEffect.stop();
		}
	}

	@Override
	protected String getEngineTag() {
		// Passed to notifySynthesized alongside the fixed "xunfei" label.
		return "online";
	}

	/**
	 * Opens the vflynote speaker settings with the saved alias as "selected_role". ignoreCustom
	 * picks request code 12355, otherwise 12354, so the result handler can tell the two apart.
	 * Failures, such as no matching activity, are only logged.
	 */
	public static void openSpeakerSettings(Activity activity, boolean ignoreCustom) {
		try {
			Intent intentSpeaker = new Intent();
			intentSpeaker.setAction("com.iflytek.vflynote.activity.speaker.SpeakerSetting");
			String speakerAlias = getStringPref(activity, "IFlyTekSpeechTtsCfg", "speaker_alias",
					defaultSpeaker.alias);
			intentSpeaker.putExtra("selected_role", speakerAlias);
			activity.startActivityForResult(intentSpeaker, ignoreCustom ? 12355 : 12354);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the vflynote activity cannot be started.
	 */
	public interface PlayerCallback {
		void onUnavailable();
	}
}
