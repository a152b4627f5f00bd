/*
 * Runs a background text-to-speech session for one book. A client starts it with a book parcel
 * through onStartCommand, binds through the ITtsService binder, and receives state, position,
 * timer and error events through registered ITtsCallback objects. Text flows from
 * BufferedTextProvider through readNextText into the current player, which reports speech progress
 * back through playerListener to advance the provider and update clients. Two player instances
 * share one listener, and currentPlayer points at the active one. Notification actions, headset
 * unplug and media keys become broadcasts handled by handleAction, while audio focus changes call
 * the pause and resume helpers directly.
 */
package com.baidu.shucheng.reader.tts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.tts.text.BufferedTextProvider;
import com.baidu.shucheng.reader.tts.text.TextSlice;
import com.baidu.shucheng.util.ServiceConnector;
import com.baidu.shucheng91.OpenFileActivity;
import com.baidu.shucheng91.bookread.text.TtsExitStatisticManager;
import com.baidu.shucheng91.favorite.CacheLoader;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.tts.ITtsCallback;
import com.baidu.shucheng91.tts.ITtsService;
import com.baidu.shucheng91.util.Utils;
import com.melritix.player.BaseTtsPlayer;
import com.melritix.player.PlayerListener;
import com.melritix.player.PlayerSettings;
import com.melritix.player.TtsException;
import com.melritix.player.TtsSpeaker;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TtsService extends Service {
    /**
     * Clients registered through the binder; every notify helper loops over this list, and
     * saveHistory writes only while it is empty.
     */
    private List<ITtsCallback> callbacks = new ArrayList<>();
    private BookInformation book;
    /**
     * Null until startBook runs; many methods return early on null, and onUnbind stops the service
     * when it is still null.
     */
    private BufferedTextProvider content;
    /**
     * Set by initPlayers and switchPlayer to onlinePlayer or offlinePlayer; many methods use it
     * without a null check, so they need initPlayers to have run first.
     */
    private BaseTtsPlayer currentPlayer;
    /**
     * Used only for checkTask; schedulePlayCheck clears all its callbacks before posting, so at
     * most one check is pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * State sent to clients by setState. It starts at 3, the value stopService and onDestroy also
     * set, and restoreState does nothing while it is 3.
     */
    private int playState = 3;
    private ServiceConnector connector;
    private TtsNotificationController notification;
    private AudioFocusController audioFocus;
    /**
     * Action last sent by dispatchAction that no callback took; -2 means none. restoreState
     * replays it to clients.
     */
    private int pendingAction = -2;
    /**
     * Starts at -1 so the first setPlayerType call always notifies clients.
     */
    private int playerType = -1;
    /**
     * listenOnline from the last initPlayers; ensurePlayerReady falls back from the online to the
     * offline player only when this is true.
     */
    private boolean readOnline;
    private BaseTtsPlayer onlinePlayer;
    private BaseTtsPlayer offlinePlayer;
    /**
     * Last remaining milliseconds from a sleep timer tick, reset to 0 when the timer finishes.
     */
    private long remainingTime;
    private CountDownTimer sleepTimer;

    /**
     * Lets the provider free its resources, then drops it so later calls see no session.
     */
    private void releaseContent() {
        if (content != null) {
            content.onDestroy();
            content = null;
        }
    }

    /**
     * Undoes any audio mode change made by saveAudioMode, then gives up audio focus.
     */
    private void stopPlayback() {
        restoreAudioMode();
        audioFocus.abandonFocus();
    }

    /**
     * Binder handed to clients; several method names differ from what the bodies do, so go by each
     * body.
     */
    private ITtsService.Stub binder = new ITtsService.Stub() {

        @Override
        public long getCurrentPosition() {
            // Returns the sleep timer's remaining milliseconds, not a speech position.
            return remainingTime;
        }

        @Override
        public int getState() throws RemoteException {
            // Speaker count of the active player, or 0 before initPlayers has run.
            return currentPlayer == null ? 0 : currentPlayer.getSpeakerCount();
        }

        @Override
        public void stop() throws RemoteException {
            // Only cancels the sleep timer; speech keeps going.
            cancelSleepTimer();
        }

        @Override
        public void play(int initialState, boolean canListenOnline, boolean listenOnline) throws RemoteException {
            // Creates the players if needed and picks the current one, without starting speech.
            initPlayers(initialState, canListenOnline, listenOnline);
        }

        @Override
        public void seekTo(long millis) throws RemoteException {
            // Starts or restarts the sleep timer for millis.
            startSleepTimer(millis);
        }

        @Override
        public int getTotal() throws RemoteException {
            // Returns the service's playState.
            return TtsService.this.getState();
        }

        @Override
        public int getVolume() throws RemoteException {
            // The active player's capabilities, or 0 before initPlayers.
            return currentPlayer == null ? 0 : currentPlayer.getCapabilities();
        }

        @Override
        public List<TtsSpeaker> getSpeakers() throws RemoteException {
            return currentPlayer == null ? Collections.<TtsSpeaker>emptyList() : currentPlayer.getSpeakers();
        }

        @Override
        public int getStatus() throws RemoteException {
            // Compared by reference, so before initPlayers both players are null and this returns
            // 1.
            return currentPlayer == onlinePlayer ? 1 : 0;
        }

        @Override
        public void setSpeed(int speedIndex) throws RemoteException {
            // Resets the player but keeps the state, picks a speaker by index, then restarts
            // reading from the current slice.
            pauseInternal(true);
            currentPlayer.selectSpeaker(speedIndex);
            schedulePlayCheck();
        }

        @Override
        public void setPitch(int playMode) throws RemoteException {
            // The argument is used as a player type: 0 selects the offline player, any other value
            // the online one.
            switchPlayer(playMode);
        }

        @Override
        public void registerCallback(ITtsCallback callback) throws RemoteException {
            // The contains check keeps one entry per equal callback.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(ITtsCallback callback) throws RemoteException {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    };

    /**
     * Returns true when it handled the request: state 1 is a no-op, and state 2 resumes if focus
     * is granted. If focus is denied in state 2 it still returns true and stays paused. Any other
     * state returns false, so resumePlayback starts a fresh play check instead.
     */
    private boolean togglePlay() {
        if (getState() == 1) {
            return true;
        } else if (getState() == 2) {
            if (requestFocus()) {
                currentPlayer.resume();
                notification.showNotification();
                setState(1);
            }

            return true;
        }

        return false;
    }

    /**
     * Builds a HistoryData from the book and the current slice and saves it through CacheLoader.
     * It returns at once when there is no session or when any client callback is registered.
     */
    private void saveHistory() {
        if (content == null || book == null || callbacks.size() > 0) {
            return;
        }

        BookProgress progress = book.getProgress();
        TextSlice slice = content.getCurrentSlice();
        HistoryData histroy = new HistoryData();
        histroy.setDisplayName(book.getBookName());
        histroy.setBookName(book.getCoverUrl());
        histroy.setCoverUrl(book.getCoverUrl());
        histroy.setBookPath(book.getBookPath());
        histroy.setChapterIndex(content.getChapterIndex());
        histroy.setChapterName(content.getCurrentText());
        histroy.setChapterTitle(content.getCurrentText());
        // The offset is the chapter id cut down to int.
        histroy.setOffset((int) slice.chapterId);
        histroy.setChapterId(slice.chapterId);
        histroy.setStartIndex(slice.startIndex);
        histroy.setSummary(trimTitle(slice.text));
        // Scales chapter progress by 100 and truncates, so 0.456 gives 45.
        histroy.setPercent((int) (content.getChapterProgress() * 100));
        histroy.setPathHash(Utils.hash(content.getBookId()));
        histroy.setReadTime(System.currentTimeMillis());
        histroy.setExtraInfo(progress.getExtraInfo());

        // When the book progress is a HistoryData, its source id is copied and its display name
        // replaces the book name set above.
        if (progress instanceof HistoryData) {
            histroy.setSourceId(((HistoryData) progress).getSourceId());
            histroy.setDisplayName(((HistoryData) progress).getDisplayName());
        }

        histroy.setReadType(1);
        CacheLoader cacheLoader = new CacheLoader();

        // Errors are printed and swallowed; close runs in finally even if open failed.
        try {
            cacheLoader.open();
            cacheLoader.setKey(histroy.getKey());
            cacheLoader.save(histroy);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cacheLoader.close();
        }
    }

    /**
     * Replays status to clients after action 10. Outside state 3 it sends the position unless
     * already playing, any pending action, and the timer value, or 0 when no timer runs.
     */
    private void restoreState() {
        if (playState != 3) {
            if (playState != 1) {
                notifyProgress();
            }

            if (pendingAction != -2) {
                dispatchAction(pendingAction);
            }

            if (sleepTimer != null) {
                notifyTimerTick(remainingTime);
            } else {
                notifyTimerTick(0L);
            }
        }
    }

    /**
     * Sends the highlight slice to each callback, with end = startIndex + pendingSkip; for example
     * 100 and 12 give 112. A RemoteException from one client is printed and the loop goes on.
     */
    private void notifyProgress() {
        if (content == null) {
            return;
        }

        TextSlice slice = content.getHighlightSlice();

        for (ITtsCallback callback : callbacks) {
            try {
                callback.onPlayPosition(playState,
                        content.getBookId(),
                        content.getChapterIndex(),
                        slice.chapterId,
                        slice.startIndex,
                        slice.startIndex + slice.pendingSkip,
                        slice.text.length());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * -99999 marks that no mode is saved; the mode is restored once and the marker reset, so
     * repeated calls do nothing.
     */
    private synchronized void restoreAudioMode() {
        if (savedAudioMode != -99999) {
            com.melritix.player.AudioModeStore.setMode(this, savedAudioMode);
            savedAudioMode = -99999;
        }
    }

    /**
     * Works only for the offline player and only when nothing is saved yet. It records the current
     * mode and switches to 2; if the mode is already 2, nothing is saved and restoreAudioMode will
     * not change it.
     */
    private synchronized void saveAudioMode() {
        if (savedAudioMode == -99999 && currentPlayer == offlinePlayer) {
            int audioMode = com.melritix.player.AudioModeStore.getMode(this);

            if (audioMode != 2) {
                savedAudioMode = audioMode;
                com.melritix.player.AudioModeStore.setMode(this, 2);
            }
        }
    }

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkPlayStatus();
        }
    };

    /**
     * The play step. It clears the pending action when ValueRangeChecker accepts it, and ends with
     * state 3 when there is no content. It then needs focus and a usable player before reading the
     * next text, whose pair's first value picks the branch.
     */
    private void checkPlayStatus() {
        if (ValueRangeChecker.isInRange(pendingAction)) {
            pendingAction = -2;
        }

        if (content == null) {
            setState(3);
            return;
        }

        // A false from ensurePlayerReady means it switched players, and switchPlayer has already
        // posted a new check; a focus refusal posts nothing.
        if (!requestFocus() || !ensurePlayerReady()) {
            return;
        }

        Pair<Integer, String> nextText = content.readNextText();
        // Records load for results 0 and 1 and unload for all others.
        TtsExitStatisticManager.getInstance().setLoad_state(nextText.first != 0 && nextText.first != 1 ? "unload" : "load");
        TtsExitStatisticManager.getInstance().serialize();

        switch (nextText.first) {
            // Text is ready: save history and hand the second value to the player.
            case 1:
                saveHistory();
                playText(nextText.second);
                break;
            // Shows error state 4, then either escalates through onFatalError, which resets and
            // reschedules, or reports action 2 to clients, as shouldRetry(2) decides.
            case -1:
                showError("获取内容失败", 4);
                currentPlayer.setLoadingStatus("获取内容发生错误");

                if (currentPlayer.shouldRetry(2)) {
                    playerListener.onFatalError(null);
                } else {
                    dispatchAction(2);
                }

                break;
            // Sets state 0, sends the position and reports action 5; nothing is rescheduled here.
            case 5:
                saveHistory();
                showError("请先加载内容再播放", 0);
                notifyProgress();
                currentPlayer.setLoadingStatus("没有权限获取内容");
                dispatchAction(5);
                break;
            // Same retry-or-report path as -1, but the state becomes 0 instead of 4.
            case 2: {
                saveHistory();
                showError("请先加载内容再播放", 0);
                notifyProgress();
                currentPlayer.setLoadingStatus("正在加载内容");

                if (currentPlayer.shouldRetry(2)) {
                    playerListener.onFatalError(null);
                } else {
                    dispatchAction(2);
                }

                break;
            }
            // Content is still loading: state 1, then poll again, with the delay set by the retry
            // count.
            case 0:
                showError("正在加载内容...", 1);
                schedulePlayCheck();
                break;
            // The end was reached: state 0 and action 3 for clients.
            case 3:
                showError("播放完毕", 0);
                dispatchAction(3);
                break;
        }
    }

    /**
     * Shared by both players; only progress, error, fatal error, warning and synthesized events do
     * anything.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStateChanged(int state) {

        }

        @Override
        public void onPlayingChanged(boolean isPlaying, int currentPlayingIndex) {

        }

        @Override
        public void onSpeechProgress(int start, int end, int length, boolean isPlaying) {
            // Moves the provider to the end offset, refreshes the notification and clients, then
            // lets the player reset its retries.
            seekProgress(end);
            currentPlayer.resetRetryCountIfIdle();
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onError(TtsException exception) {
            // If the mixed player is supported with the plugin directory, it switches to the
            // online player and reports 105; if no client takes 105, handlePlayEnd later reports
            // 104 instead of 102. Otherwise it retries through onFatalError or fails with state 4
            // and action 101, and a null exception counts as code 103.
            boolean portable = com.melritix.player.MixedTtsPlayer.isSupported(TtsService.this, TtsPluginDownloader.getTtsDirectory());

            if (portable) {
                switchPlayer(1);
                dispatchAction(105);
            } else {
                if (currentPlayer.shouldRetry(((exception == null) ? 103 : exception.getErrorCode()))) {
                    playerListener.onFatalError(null);
                } else {
                    showError("播放失败。", 4);
                    dispatchAction(101);
                }
            }
        }

        @Override
        public void onFatalError(TtsException exception) {
            // Drops the pending action, resets the player without changing state, and retries
            // after a delay that grows with the retry count.
            pendingAction = -2;
            pauseInternal(true);
            schedulePlayCheck();
        }

        @Override
        public void onWarning(TtsException exception) {
            // A null warning only reschedules while playing; a real one pauses to state 0, and
            // code 20015 also dispatches 106.
            if (exception == null) {
                if (playState == 1) {
                    schedulePlayCheck();
                }
            } else {
                pauseInternal(false);
                if (exception.getErrorCode() == 20015) {
                    notifyError();
                }
            }
        }

        @Override
        public void onSynthesized(String bookName, String chapterName, String percentage, long completed) {
            // Forwards synthesis info to each client's onEvent.
            notifyPlayInfo(bookName, chapterName, percentage, completed);
        }
    };

    private void notifyError() {
        dispatchAction(106);
    }

    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored until a book session exists.
            if (book == null) {
                return;
            }

            String action = intent.getAction();

            if (TextUtils.equals(action, "com.nd.android.pandareader.tts.notification_action")) {
                // exit_info above 0 makes action 6 record an exit statistic before stopping.
                int id = intent.getIntExtra("action_id", -1);
                int exit = intent.getIntExtra("exit_info", -1);
                handleAction(id, exit > 0);
            } else if (TextUtils.equals(action, Intent.ACTION_HEADSET_PLUG)) {
                onHeadsetPlug(intent);
            } else if (TextUtils.equals(action, "action_notify_play_progress")) {
                notifyProgress();
                Log.e("xxxxxx", "重新定位朗读的位置了");
            }
        }
    };

    /**
     * Only an unplug (state 0) acts: it becomes notification action 3, a pause that gives up
     * focus. A missing extra is ignored.
     */
    public void onHeadsetPlug(Intent intent) {
        // 参数state：0 为拔出，1 为插入；
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                NotificationIntents.sendNotificationAction(this, 3);
            }
        }
    }

    /**
     * Dispatches notification action ids; ids not listed are ignored. 6 stops the service, 9 opens
     * the book, 1 starts a check unless already playing, 4 resumes, 3 pauses and gives up focus, 2
     * toggles, 10 replays status, 8 and 7 change chapter, and 5 pauses to state 0.
     */
    private void handleAction(int id, boolean exitRead) {
        switch (id) {
            case 6:
                if (exitRead) {
                    TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
                    instance.setExit_state("1");
                    instance.setReason("1");
                    instance.statistic();
                }

                stopService();

                break;
            case 9:
                openBookFile();
                break;
            case 1:
                if (playState != 1) {
                    schedulePlayCheck();
                }
                break;
            case 4:
                resumePlayback();
                break;
            case 3:
                pausePlayback(true);
                break;
            case 2:
                // pauseInternal returns true in state 1 or 2, so this stops when active or paused
                // and resumes otherwise.
                if (!pauseInternal(false)) {
                    resumePlayback();
                }

                break;
            case 10:
                restoreState();
                break;
            case 8:
                playNext();
                break;
            case 7:
                playPrevious();
                break;
            case 5:
                pauseInternal(false);
                break;
        }
    }

    /**
     * Acts only when the provider really moved to another chapter, then plays from there without
     * dropping the playing state.
     */
    private void playPrevious() {
        if (content != null && content.turnPrevChapter()) {
            pauseInternal(true);
            schedulePlayCheck();
        }
    }

    private void playNext() {
        if (content != null && content.turnNextChapter()) {
            pauseInternal(true);
            schedulePlayCheck();
        }
    }

    /**
     * Uses FLAG_ACTIVITY_NEW_TASK because a Service has no task of its own; the uri extra is taken
     * from getCoverUrl.
     */
    private void openBookFile() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClass(this, OpenFileActivity.class);
        intent.putExtra("uri", book.getCoverUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Releases playback and content, removes the foreground notification and stops itself; state 3
     * is set last so clients see the final state.
     */
    private void stopService() {
        releaseAll();
        stopForeground(true);
        stopSelf();
        setState(3);
    }

    private ServiceConnector.ConnectionListener connectionListener = new ServiceConnector.ConnectionListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {
            // When the connector's link drops, playback pauses through notification action 3.
            NotificationIntents.sendNotificationAction(TtsService.this, 3);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With no session, the service stops itself once clients unbind.
        if (content == null) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    /**
     * Marks the state playing and shows the notification, then posts checkTask with a delay from
     * the retry count: 0 runs now, 1 waits 1000 ms, 2 or more waits 2000 ms. Clearing the queue
     * first merges repeated calls into one check.
     */
    private void schedulePlayCheck() {
        if (playState != 1) {
            setState(1);
            notification.showNotification();
        }

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(checkTask, ((currentPlayer.getRetryCount() > 2) ? 2000 : (currentPlayer.getRetryCount() * 1000)));
    }

    /**
     * pauseInternal runs before releaseContent because it advances the provider's slice.
     */
    private void releaseAll() {
        currentPlayer.clearRetryCount();
        pauseInternal(false);
        cancelSleepTimer();
        releaseContent();
    }

    /**
     * Falls back to a fresh play check when togglePlay did not handle the current state.
     */
    private void resumePlayback() {
        if (!togglePlay()) {
            schedulePlayCheck();
        }
    }

    private void clearCallbacks() {
        callbacks.clear();
    }

    // Falls back to the other engine when the current one is not available
    private boolean ensurePlayerReady() {
        // Returns false only after a switch, since switchPlayer then schedules its own check. With
        // no fallback it reports 101 but returns true, so reading goes on with the unavailable
        // player.
        if (!currentPlayer.isAvailable()) {
            if (readOnline && currentPlayer == onlinePlayer && offlinePlayer.isAvailable()) {
                switchPlayer(0);
                return false;
            }

            if (currentPlayer == offlinePlayer && onlinePlayer.isAvailable()) {
                switchPlayer(1);
                dispatchAction(104);
                return false;
            }

            dispatchAction(101);
        }

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new TtsNotificationController(this);
        audioFocus = new AudioFocusController();
        // One receiver covers notification actions, headset plug and progress requests; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nd.android.pandareader.tts.notification_action");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("action_notify_play_progress");
        registerReceiver(notifyReceiver, filter);
        connector = new ServiceConnector(this);
        connector.bind(connectionListener);
    }

    /**
     * Notifies only on a real change; the new state goes to each client's onStart.
     */
    private void setState(int state) {
        if (playState == state) {
            return;
        }

        playState = state;

        for (ITtsCallback callback : callbacks) {
            try {
                callback.onStart(state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the action as pending, then offers it to each client in turn. The first whose isBusy
     * returns true takes it, clearing the pending value, and the method returns true. Otherwise it
     * stays pending for restoreState, and a client that throws is skipped.
     */
    private boolean dispatchAction(int action) {
        pendingAction = action;

        for (ITtsCallback callback : callbacks) {
            try {
                if (callback.isBusy(action)) {
                    pendingAction = -2;
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private boolean requestFocus() {
        // On a granted request it also sets the offline player's audio mode.
        if (audioFocus.requestFocus()) {
            saveAudioMode();
            return true;
        }

        return false;
    }

    private int getState() {
        return playState;
    }

    /**
     * A failed notification refresh is logged and skipped, so clients still get the position.
     */
    private void seekProgress(int end) {
        if (content == null) {
            return;
        }

        content.seekTo(end);

        try {
            notification.refreshPlaybackState();
        } catch (Exception e) {
            Logger.logException(e);
        }

        notifyProgress();
    }

    @Override
    public void onDestroy() {
        // Pending checks are removed first so checkTask cannot run against released players; each
        // player is then stopped, released and detached from the listener.
        handler.removeCallbacksAndMessages(null);
        cancelSleepTimer();
        releaseContent();
        if (offlinePlayer != null) {
            offlinePlayer.stop();
            offlinePlayer.release();
            offlinePlayer.setListener(null);
            offlinePlayer = null;
        }

        if (onlinePlayer != null) {
            onlinePlayer.stop();
            onlinePlayer.release();
            onlinePlayer.setListener(null);
            onlinePlayer = null;
        }

        setState(3);

        TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
        instance.setExit_state("2");
        instance.setReason("6");
        instance.statistic();

        unregisterReceiver(notifyReceiver);
        connector.unbind();
        stopPlayback();
        audioFocus.unregisterButton();
        clearCallbacks();
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts nothing; the player type defaults to 1 when the extra is missing.
        if (intent != null) {
            BookInformation parcel = intent.getParcelableExtra("play_book");
            int playerType = intent.getIntExtra("default_player", 1);
            boolean canListenOnline = intent.getBooleanExtra("can_read_online", false);
            boolean listenOnline = intent.getBooleanExtra("switch_to_online", false);
            startBook(parcel, playerType, canListenOnline, listenOnline);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A null parcel is ignored. Players are set up before pauseInternal uses currentPlayer, and
     * the old provider is released before the new one is built and given to the notification.
     */
    private void startBook(BookInformation newSession, int playerType, boolean canListenOnline, boolean listenOnline) {
        if (newSession == null) {
            return;
        }

        initPlayers(playerType, canListenOnline, listenOnline);
        pauseInternal(true);
        releaseContent();

        book = newSession;
        book.setContext(this);
        content = new BufferedTextProvider(newSession);
        notification.setBookReader(content);
        notification.updateBookInfo();
        schedulePlayCheck();
        setState(1);
    }

    /**
     * Hands the text to the player through setLoadingStatus and reports progress from offset 0 of
     * the slice.
     */
    private void playText(String status) {
        currentPlayer.setLoadingStatus(status);
        seekProgress(0);
        setState(1);
    }

    /**
     * Acts only in state 1 and moves to 2, which togglePlay can resume; needAbandon false keeps
     * audio focus.
     */
    private void pausePlayback(boolean needAbandon) {
        if (getState() == 1) {
            currentPlayer.pause();
            notification.showDefaultNotification();
            setState(2);

            if (needAbandon) {
                stopPlayback();
            }
        }
    }

    /**
     * -99999 means no audio mode is saved.
     */
    private int savedAudioMode = -99999;

    /**
     * Each player is built once and reused, so the offline player's network flag comes from the
     * first call only. The offline player is chosen when canListenOnline is true and the stored
     * play mode for initialState is 0; for example, canListenOnline false always gives the online
     * player.
     */
    private void initPlayers(int initialState, boolean canListenOnline, boolean listenOnline) {
        readOnline = listenOnline;

        if (onlinePlayer == null) {
            // The online player's end callback goes to handlePlayEnd.
            onlinePlayer = new com.melritix.player.MixedTtsPlayer(this, TtsPluginDownloader.getTtsDirectory(), HomeConfig.isVoiceEnabled(), () -> handlePlayEnd());
            onlinePlayer.setListener(playerListener);
        }

        if (offlinePlayer == null) {
            offlinePlayer = new com.melritix.player.baidu.OnlineSynthesizer(this, TtsPluginDownloader.getTtsDirectory(), canListenOnline || listenOnline);
            offlinePlayer.setListener(playerListener);
        }

        int playerType = 0;
        if (canListenOnline && PlayerSettings.getPlayMode(this, initialState) == 0) {
            currentPlayer = offlinePlayer;
        } else {
            currentPlayer = onlinePlayer;
            playerType = 1;
        }

        setPlayerType(playerType);
    }

    /**
     * A 105 still pending from onError turns the end report into 104; any other case reports 102.
     */
    private void handlePlayEnd() {
        if (pendingAction == 105) {
            dispatchAction(104);
        } else {
            dispatchAction(102);
        }
    }

    /**
     * Notifies clients through onStop only when the type changes.
     */
    private void setPlayerType(int playerType) {
        if (this.playerType == playerType) {
            return;
        }

        this.playerType = playerType;

        for (ITtsCallback callback : callbacks) {
            try {
                callback.onStop(playerType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyTimerTick(long millis) {
        for (ITtsCallback callback : callbacks) {
            try {
                callback.onProgress(millis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any running timer, so only one counts down.
     */
    private void startSleepTimer(long millis) {
        cancelSleepTimer();
        SleepTimer timer = new SleepTimer(millis);
        timer.start();
        sleepTimer = timer;
    }

    private void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    /**
     * Stops audio, sets the state to status, and passes false to the notification only for status
     * 1, the loading case.
     */
    private void showError(String title, int status) {
        stopPlayback();
        notification.updateTitleAndState(title, status != 1);
        setState(status);
    }

    /**
     * Advances the provider's slice first, even when idle. In state 1 or 2 it resets the player
     * and returns true. With keepPendingAction false it also drops focus, shows the default
     * notification and sets state 0; with true the state is kept for an immediate reschedule.
     */
    private boolean pauseInternal(boolean keepPendingAction) {
        if (content != null) {
            content.advanceSlice();
        }

        if (getState() == 1 || getState() == 2) {
            currentPlayer.reset();

            if (!keepPendingAction) {
                stopPlayback();
                notification.showDefaultNotification();
                setState(0);
            }

            return true;
        }

        return false;
    }

    /**
     * 0 selects the offline player and any other value the online one; nothing happens if it is
     * already current. The mode is saved and the old player reset, and a check is scheduled only
     * for the offline player or an available online one.
     */
    private void switchPlayer(int newType) {
        boolean offline = newType == 0;
        BaseTtsPlayer player = offline ? offlinePlayer : onlinePlayer;

        if (currentPlayer == player) {
            return;
        }

        player = offline ? offlinePlayer : onlinePlayer;
        PlayerSettings.setPlayMode(this, newType);
        pauseInternal(true);
        currentPlayer = player;
        setPlayerType(offline ? 0 : 1);

        if (offline || player.isAvailable()) {
            schedulePlayCheck();
        }
    }

    /**
     * Gets the AudioManager lazily and registers the media button receiver again on each focus
     * request.
     */
    private class AudioFocusController {
        private AudioManager audioManager;

        /**
         * Gain resumes from pause. Full loss records an exit statistic and pauses to state 0.
         * Transient loss pauses with focus kept, but only for one synthesizer type.
         */
        private AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    togglePlay();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
                    instance.setExit_state("3");
                    instance.setReason("6");
                    instance.statistic();

                    pauseInternal(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (currentPlayer.getSynthesizerType() == BaseTtsPlayer.SynthesizerType.BAIDU) {
                        pausePlayback(false);
                    }

                    break;
            }
        };

        private boolean requestFocus() {
            ensureAudioManager();

            if (audioManager != null) {
                // Unregistering before registering avoids stacking registrations.
                unregisterButton();
                registerButton();

                if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    return true;
                }
            }

            return false;
        }

        private void registerButton() {
            if (audioManager != null) {
                audioManager.registerMediaButtonEventReceiver(new ComponentName(TtsService.this, CommonMediaButtonReceiver.class));
            }
        }

        private void unregisterButton() {
            if (audioManager != null) {
                audioManager.unregisterMediaButtonEventReceiver(new ComponentName(TtsService.this, CommonMediaButtonReceiver.class));
            }
        }

        private void abandonFocus() {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
        }

        private void ensureAudioManager() {
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
        }
    }

    private void notifyPlayInfo(String bookName, String chapterName, String percentage, long completed) {
        for (ITtsCallback callback : callbacks) {
            try {
                callback.onEvent(bookName, chapterName, percentage, completed);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the first 20 characters, so a 25-character text gives 20; null or short text comes
     * back unchanged.
     */
    private String trimTitle(String text) {
        return !TextUtils.isEmpty(text) && text.length() > 20 ? text.substring(0, 20) : text;
    }

    /**
     * Ticks every 60000 ms, updating remainingTime and clients; on finish it pauses to state 0 and
     * reports 0.
     */
    private class SleepTimer extends CountDownTimer {
        public SleepTimer(long millisInFuture) {
            super(millisInFuture, 60000L);
        }

        @Override
        public void onFinish() {
            remainingTime = 0L;
            pauseInternal(false);
            TtsExitStatisticManager instance = TtsExitStatisticManager.getInstance();
            instance.setExit_state("1");
            instance.setReason("1");
            instance.statistic();

            notifyTimerTick(0L);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingTime = millisUntilFinished;
            notifyTimerTick(millisUntilFinished);
        }
    }

    /**
     * Turns media keys into notification actions handled by handleAction. abortBroadcast runs for
     * every key event, down events included, which are then dropped. Play maps to 1, pause to 5,
     * next to 8, previous to 7 and the headset hook to the toggle 2.
     */
    public static class CommonMediaButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event != null) {
                abortBroadcast();

                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return;
                }

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        NotificationIntents.sendNotificationAction(context, 1);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        NotificationIntents.sendNotificationAction(context, 5);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        NotificationIntents.sendNotificationAction(context, 8);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        NotificationIntents.sendNotificationAction(context, 7);
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        NotificationIntents.sendNotificationAction(context, 2);
                        break;
                }
            }
        }
    }
}
