/*
 * Abstract base for text-to-speech players. It keeps an integer play state, sends every event to
 * one PlayerListener and speaker resets or switches to a PlayerObservable, and limits retries with
 * a shared counter. setLoadingStatus moves the player to playing and registers a receiver that
 * pauses it during phone calls. release turns retrying off for good and unregisters that receiver
 * and all observers. Static helpers read and write private SharedPreferences, including the
 * reading speed kept under key speed in file TtsPlayer.
 */
package com.melritix.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.shucheng91.ApplicationInit;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTtsPlayer {

    public enum SynthesizerType {
        BAIDU, IFLYTEK
    }

    /**
     * Shared by shouldRetry and shouldRetryOnline, so one count covers both limits; each call
     * increments it before comparing. clearRetryCount and resetRetryCountIfIdle set it back to 0.
     */
    protected final AtomicInteger retryCount;
    private final Context context;
    private final PlayerObservable observers = new PlayerObservable();
    private PlayerListener listener;
    // 0: idle, 1: playing, 2: paused, 3: stopped
    private int state = 3;
    /**
     * Starts true, and release flips it to false once; from then on both retry checks answer false
     * whatever the count.
     */
    private final AtomicBoolean retryEnabled;
    /**
     * Bound to the main looper, so runnables given to the post helpers run on the UI thread
     * whichever thread posts them.
     */
    private final Handler handler;
    private BroadcastReceiver phoneReceiver;
    /**
     * True while the last setLoadingStatus call carried the loading text; during that time
     * resetRetryCountIfIdle keeps the count.
     */
    private AtomicBoolean loadingFlag;

    public BaseTtsPlayer(Context context) {
        retryCount = new AtomicInteger(0);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        retryEnabled = new AtomicBoolean(true);
        loadingFlag = new AtomicBoolean(false);
    }

    /**
     * Pauses the player when a call rings, goes off-hook or is dialled out, and resumes it when
     * the phone returns to idle. The paused flag records that the pause came from here, so idle
     * resumes only a pause this receiver made.
     */
    class PhoneStateReceiver extends BroadcastReceiver {
        private boolean paused = false;

        private void pauseForCall() {
            // Acts only in state 1 and only once per call, since ringing and then off-hook both
            // arrive here.
            if (!paused && BaseTtsPlayer.this.getState() == 1) {
                BaseTtsPlayer.this.pause();
                paused = true;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // The call state is read from TelephonyManager at delivery time rather than
                    // from the intent's extras.
                    int callStatus = tm.getCallState();
                    switch (callStatus) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (paused) {
                                BaseTtsPlayer.this.resume();
                                paused = false;
                            }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            pauseForCall();
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            pauseForCall();
                            break;
                        default:
                            break;
                    }
                } else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                    String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    if (!TextUtils.isEmpty(number)) {
                        pauseForCall();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when a receiver is already held, so repeated setLoadingStatus calls register it
     * once.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            phoneReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            // 设置修改超高优先级
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            getContext().registerReceiver(phoneReceiver, filter);
        }
    }

    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            getContext().unregisterReceiver(phoneReceiver);
            // Clearing the field lets a later setLoadingStatus register a fresh receiver.
            phoneReceiver = null;
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    protected final void reportFatalError(TtsException error) {
        if (listener != null) {
            listener.onFatalError(error);
        }
    }

    /**
     * pause, stop, resume and reset all pass through here, so the listener hears each state
     * change, even one to the same value.
     */
    public final void setState(int newState) {
        state = newState;
        notifyStateChanged(newState);
    }

    /**
     * Picks no speaker itself; MixedTtsPlayer overrides this and calls it first.
     */
    public void selectSpeaker(int index) {
        observers.notifyStateReset();
    }

    public final int getState() {
        return state;
    }

    public int getRetryCount() {
        return retryCount.get();
    }

    protected final Context getContext() {
        return context;
    }

    protected final void notifyObservers() {
        observers.notifyPlayerSwitched(this);
    }

    protected final void notifyResume() {
        if (listener != null) {
            listener.onResume();
        }
    }

    protected final void notifyPause() {
        if (listener != null) {
            listener.onPause();
        }
    }

    protected final void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    protected final void notifyComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * The count rises before the check. With a fresh count, calls get true at counts 1 to 3 if
     * retrying is enabled and the state is playing, and the fourth call sees 4 > 3 and gets false.
     * Calls made while not playing still use up the count.
     */
    public boolean shouldRetryOnline() {
        retryCount.getAndIncrement();
        if (getRetryCount() > 3) {
            return false;
        }
        if (retryEnabled != null && retryEnabled.get()) {
            if (state == 1) {
                Log.e("xxxxx", "onlinretry: " + getRetryCount());
                return true;
            }
        }
        return false;
    }

    public void pause() {
        setState(2);
    }

    public void stop() {
        setState(3);
    }

    public void resume() {
        setState(1);
    }

    /**
     * Zeroes the count unless content is loading, so retries spent during a load are kept until it
     * ends.
     */
    public void resetRetryCountIfIdle() {
        if (loadingFlag == null || !loadingFlag.get()) {
            retryCount.set(0);
        }
    }

    protected final void postOnMainThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Disables retrying, then removes every observer and the phone receiver; nothing here sets
     * retryEnabled back to true.
     */
    public void release() {
        if (retryEnabled != null) {
            retryEnabled.compareAndSet(true, false);
        }
        observers.unregisterAll();
        unregisterPhoneReceiver();
    }

    public abstract int getSpeakerCount();

    public abstract List<TtsSpeaker> getSpeakers();

    protected abstract String getEngineTag();

    public abstract boolean isAvailable();

    protected final void reportError(TtsException error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    protected final void postOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public void clearRetryCount() {
        retryCount.set(0);
    }

    /**
     * apply() writes to disk asynchronously.
     */
    public static void putStringPref(Context context,
                                     String file, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putIntPref(Context context, String file,
                                  String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    protected final void notifyStateChanged(int newState) {
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    protected final void notifyProgress(int percent, int begin, int end, boolean finished) {
        if (listener != null) {
            listener.onSpeechProgress(percent, begin, end, finished);
        }
    }

    protected final void reportWarning(TtsException warning) {
        notifyWarning(warning);
    }

    protected final void notifyWarning(TtsException warning) {
        if (listener != null) {
            listener.onWarning(warning);
        }
    }

    protected final void notifyPlayingChanged(boolean playing, int percent) {
        if (listener != null) {
            listener.onPlayingChanged(playing, percent);
        }
    }

    protected final void notifySynthesized(String path, String content, String id, long currentMillis) {
        if (listener != null) {
            listener.onSynthesized(path, content, id, currentMillis);
        }
    }

    /**
     * Same scheme as shouldRetryOnline with a limit of 18, so the 19th increment returns false.
     * The code argument plays no part in the answer.
     */
    public boolean shouldRetry(int code) {
        retryCount.getAndIncrement();
        if (getRetryCount() > 18) {
            return false;
        }
        if (retryEnabled != null && retryEnabled.get()) {
            if (state == 1) {
                Log.e("xxxxx", "retry: " + getRetryCount());
                return true;
            }
        }
        return false;
    }

    /**
     * Writes 50, the same value getSavedSpeed returns when nothing is stored.
     */
    public static void resetSpeed(Context context) {
        putIntPref(context, "TtsPlayer", "speed", 50);
    }

    /**
     * compareAndSet changes the flag only on a transition. It is true after the fixed loading text
     * and false after any other status, null included.
     */
    public void setLoadingStatus(String status) {
        if ("正在加载内容".equals(status)) {
            loadingFlag.compareAndSet(false, true);
        } else {
            loadingFlag.compareAndSet(true, false);
        }

        // Any status, loading or not, marks the player as playing and makes sure the call receiver
        // is registered.
        setState(1);
        registerPhoneReceiver();
    }

    public void reset() {
        setState(0);
    }

    /**
     * No capability bits here; MixedTtsPlayer builds its own from the installed engines.
     */
    public int getCapabilities() {
        return 0;
    }

    public abstract SynthesizerType getSynthesizerType();

    public static int getSavedSpeed(Context context) {
        return getIntPref(context, "TtsPlayer", "speed", 50);
    }

    public static void saveSpeed(Context context, int speed) {
        putIntPref(context, "TtsPlayer", "speed", speed);
    }

    public static int getIntPref(Context context, String file,
                                 String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static String getStringPref(Context context, String file,
                                       String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /** The speaker the reader chose last (its place in the speaker list; 0 before any). */
    public static int getPlayerVersion() {
        // Reads through the application's static base context, so callers need no Context of their
        // own.
        return getIntPref(ApplicationInit.baseContext, "TtsPlayer", "speaker", 0);
    }

    /**
     * Upper end of the speed range; its default of 50 sits in the middle.
     */
    public static int getMaxSpeed() {
        return 100;
    }
}
