/*
 * Keeps an asset sound looping at zero volume through a one-stream SoundPool while enabled. play
 * and stop toggle the playing flag and are ignored when repeated. If play comes before the sample
 * has loaded, the load listener starts the stream once loading succeeds.
 */
package com.melritix.player.speech;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * 播放静音效果播放器
 */
public class SoundEffectPlayer {
	private SoundPool soundPool;
	private int soundId;
	private int streamId;
	private boolean playing;

	public SoundEffectPlayer(Context context) {
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// A streamId of 0 means the earlier play call failed, which SoundPool does for a
				// sample that has not yet loaded.
				if (status == 0 && sampleId == soundId && playing && streamId == 0) {
					streamId = pool.play(soundId, 0, 0, 0, -1, 1f);
				}
			}
		});
		AssetFileDescriptor afd = null;
		try {
			afd = context.getAssets().openFd("sound.mp3");
			soundId = soundPool.load(afd, 0);
		} catch (IOException e) {
			e.printStackTrace();
			// -1 marks a failed load, so play then only sets the flag.
			soundId = -1;
		} finally {
			try {
				if (afd != null) {
					afd.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void play() {
		if (playing) {
			return;
		}
		playing = true;
		if (soundId >= 0) {
			streamId = soundPool.play(soundId, 0, 0, 0, -1, 1f);
		}
	}

	public void stop() {
		if (!playing) {
			return;
		}
		playing = false;
		if (streamId != 0) {
			soundPool.stop(streamId);
		}
	}

	public void release() {
		soundPool.release();
	}
}
