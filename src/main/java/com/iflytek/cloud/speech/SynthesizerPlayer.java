package com.iflytek.cloud.speech;

import android.content.Context;

import com.iflytek.cloud.b.a$a;
import com.iflytek.cloud.b.a$c;
import com.iflytek.cloud.b.a_2;
import com.iflytek.cloud.b.b_2;

/**
 * 语音合成播放控制
 * <p>
 *	该类主要用于语音合成并同时播放结果音频<br>
 *	<ul>
 *		<li>提供暂停和恢复等控制播放功能。</li>
 *		<li>提供重播功能。</li>
 *	</ul>
 */

public class SynthesizerPlayer {

	//外部Application类的上下文
	Context appContext = null;
	
	// 合成引擎
	f synthesizer = null;
	
	// 播放器
	a_2 audioPlayer = null;
	
	b_2 ttsSession = null;
	
	SynthesizerPlayerListener listener = null;
	
	// 缓冲时间
	int bufferTime = 0;
	
	boolean playFlag = false;
	
	private g engineCallback = new e(this);
	
	/**
	 * Replay回调
	 */
	a$a replayCallback = new d(this);
	
	/**
	 * 通过Create静态方法来进行初始化
	 */
	private SynthesizerPlayer(Context ctx, String appid){
		// The application context is kept rather than the caller's, so the long-lived singleton
		// does not hold on to the caller.
		appContext = ctx.getApplicationContext();
		synthesizer = f.a(appContext, appid);
	}
	
	private static SynthesizerPlayer instance = null;
	
	/**
	 * 创建SynthesizerPlayer单例
	 * @see #Destory()
	 * @param ctx 外部Application类的上下文
	 * @param appid 应用程序编号
	 * @return SynthesizerPlayer的单例
	 */
	public static SynthesizerPlayer createSynthesizerPlayer(Context ctx, String appid){
		// Only the first call builds the instance. Later calls return it as is and ignore their
		// ctx and appid, until a successful Destory clears it.
		if(null == instance){
			instance = new SynthesizerPlayer(ctx, appid);
		}
		return instance;
	}
	
	/**
	 * 获取SynthesizerPlayer的实例。在调用该方法之前调用createSynthesizerPlayer创建实例
	 * @return SynthesizerPlayer的实例，如果之前未调用createSynthesizerPlayer进行创建，则返回为空。
	 */
	public static SynthesizerPlayer getSynthesizerPlayer(){
		return instance;
	}
	
	/**
	 * 取消语音合成和播放，并释放相关资源
	 * @see #Destory(int)
	 * @return true表示相关资源释放成功，false表示失败
	 */
	public boolean Destory(){
		cancel();
		boolean ret = synthesizer.Destory();
		if(ret){
			// The singleton is cleared only when the engine reports success. On false, the same
			// instance is still returned by createSynthesizerPlayer.
			instance = null;
		}
		return ret;
	}
	
	/**
	 * 取消语音合成和播放，并释放相关资源。
	 * @see #Destory()
	 * @param msec 等待时长
	 * @return true表示释放成功，false表示失败。
	 */
	public boolean Destory(int msec){
		cancel();
		boolean ret = synthesizer.Destory(msec);
		if(ret){
			instance = null;
		}
		return ret;
	}
	
	/**
	 * 取消语音合成和播放
	 */
	public void cancel(){
		// Every part is null-checked, so cancel is safe to call before any playText.
		if(null != synthesizer){
			synthesizer.cancel();
		}
		if(null != audioPlayer){
			audioPlayer.d();
		}
		if(null != ttsSession){
			ttsSession.g();
		}
	}
	
	/**
	 * 获取下行数据流量
	 * 
	 * @param lastFlag 是否获取最后一次合成的流量
	 * @return 下载流量数据，单位为Byte
	 */
	public int getDownflowBytes(boolean lastFlag){
		return synthesizer.a(lastFlag);
	}

	/**
	 * 获取播放状态
	 */
	public a$c getState(){
		// Before the first playText no session or player exists, so the state reads STOPED.
		if(null == ttsSession || null == audioPlayer){
			return a$c.STOPED;
		}
		return audioPlayer.a();
	}
	
	/**
	 * 获取上行数据流量
	 * 
	 * @param lastFlag 是否获取最后一次合成的流量
	 * @return 上行流量数据，单位为Byte
	 */
	public int getUpflowBytes(boolean lastFlag){
		return synthesizer.b(lastFlag);
	}
	
	/**
	 * 暂停当前的播放操作
	 */
	public void pause() {
		if(null != ttsSession && null != audioPlayer){
			audioPlayer.b();
		}
	}
	
	/**
	 * 异步开始合成并播放。该接口会重新开始合成。
	 * @param string 要合成的文本
	 * @param params 合成参数
	 * 
	 * @param listener 合成监听器
	 */
	public void playText(String string, String params, SynthesizerPlayerListener listener){
		
		if(!synthesizer.isAvaible()){
			new f$a(synthesizer, new SynthesizerPlayer$a(this, listener)).a(new SpeechError(19, 30000));
			return;
		}
		
		
		// A new request is refused with the same error as an unavailable engine while the previous
		// player is in any state other than STOPED. The running session is left untouched.
		if(audioPlayer != null && audioPlayer.a() != a$c.STOPED){
			new f$a(synthesizer, new SynthesizerPlayer$a(this, listener)).a(new SpeechError(19, 30000));
			return;
		}
		this.listener = listener;
		audioPlayer = new a_2(appContext);
		com.iflytek.cloud.d.c p = new com.iflytek.cloud.d.c(params, com.iflytek.cloud.d.b_2.b);
		String sessionId = p.a("tap");
		// A new session is built on every call, so replay only covers the latest text.
		ttsSession = new b_2(appContext, SpeechConfig.c(), false, sessionId);
		ttsSession.a(string);
		// Buffer time falls back to 0 when "tbt" is absent from params.
		bufferTime = p.a("tbt", 0);
		playFlag = false;
		com.iflytek.cloud.a.a.e.a();
		com.iflytek.cloud.a.a.e.a("Tts session begin", true);
		synthesizer.a(string, params, engineCallback);
	}
	
	/**
	 * 重新播放当前合成的音频
	 */
	public void replay(){
		if(null != ttsSession && null != audioPlayer){
			audioPlayer.a(ttsSession, replayCallback);
		}
	}
	
	/**
	 * 恢复暂停的播放操作
	 */
	public void resume(){
		if(null != ttsSession && null != audioPlayer){
			audioPlayer.c();
		}
	}
	
	/**
	 * 设置合成背景音
	 * 
	 * @param path 背景音文件路径
	 * @see #playText(String, String, SynthesizerPlayerListener)
	 */
	public void setBackgroundSound(String path){
		synthesizer.b(path);
	}
	
	/**
	 * 设置发音人音调
	 * 
	 * @param pitch 音调
	 * @see #playText(String, String, SynthesizerPlayerListener)
	 */
	public void setPitch(int pitch){
		synthesizer.a(pitch);
	}
	
	/**
	 * 设置合成音频采样率
	 * 
	 * @param rate 音频采样率
	 * @see #playText(String, String, SynthesizerPlayerListener)
	 */
	public void setSampleRate(SpeechConfig.RATE rate){
		synthesizer.a(rate);
	}
	
	/**
	 * 设置发音人语速
	 * 
	 * @param speed 发音人语速
	 * @see #playText(String, String, SynthesizerPlayerListener)
	 */
	public void setSpeed(int speed){
		synthesizer.b(speed);
	}
	
	/**
	 * 设置合成使用的发音人
	 * 
	 * @param voiceName 发音人
	 * @see #playText(String, String, SynthesizerPlayerListener)
	 */
	public void setVoiceName(String voiceName){
		synthesizer.a(voiceName);
	}

	/**
	 * 设置发音人音量
	 * 
	 * @param volume 发音人音量
	 * @see #playText(String, String, SynthesizerPlayerListener)
	 */
	public void setVolume(int volume){
		synthesizer.c(volume);
	}
	
}
