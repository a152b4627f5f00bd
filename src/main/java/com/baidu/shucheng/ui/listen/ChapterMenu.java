package com.baidu.shucheng.ui.listen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.cartoon.net.NetworkHelper;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.zongheng.media.MediaItem;
import com.zongheng.media.config.PlayModeConfig;
import com.zongheng.media.play.PlayListener;
import com.zongheng.media.state.PlayState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio-book player (the one player the listening screens call ChapterMenu,
 * ListenPlayerManager or ListenPlayer): it plays a book's episodes one after another through
 * Android's MediaPlayer, the downloaded file when the play mode asks for it (or, in automatic
 * mode, when one exists and the device is not on Wi-Fi), else the stream. It keeps the speed of
 * the settings, runs the sleep timer (after a time, or at the end of the episode), records each
 * started episode for the listening history, and tells its listeners.
 */
public class ChapterMenu {

    /** The id of the book the player runs, or null. */
    private static String playingBookId;
    private static ChapterMenu instance;

    private final Context context;
    private final List<PlayListener> listeners = new ArrayList<>();
    private final List<MediaItem> items = new ArrayList<>();
    private int index = -1;
    private MediaPlayer player;
    private boolean prepared;
    private PlayState state = PlayState.STOP;
    private CountDownTimer sleepTimer;
    private boolean stopAtEpisodeEnd;

    private ChapterMenu(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChapterMenu getInstance() {
        if (instance == null) {
            instance = new ChapterMenu(ApplicationInit.baseContext);
        }
        return instance;
    }

    public static ChapterMenu getInstance(Context context) {
        return getInstance();
    }

    /** No player has been set up yet (nothing was played). */
    public static boolean isUnavailable() {
        return instance == null;
    }

    public static boolean isPlaying() {
        return instance != null && instance.state == PlayState.PLAY;
    }

    public static boolean isIdle() {
        return instance == null || instance.state == PlayState.STOP || instance.state == PlayState.CLOSE;
    }

    public static boolean hasRunningTask(String bookId) {
        return DownloadStatusUtils.isDownloading(bookId);
    }

    /** The shelf entry at path is of the book being listened to (the player runs it). */
    public static boolean isListening(String path) {
        return path != null && playingBookId != null && path.equals(BookShelfDao.getBookPath(playingBookId));
    }

    /** Plays the episodes from the one at position. */
    public void play(List<MediaItem> episodes, int position) {
        items.clear();
        items.addAll(episodes);
        onChapterClick(position);
    }

    /** Plays the episode at position of the current list. */
    public void onChapterClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        index = position;
        setState(PlayState.STOP);
        setState(PlayState.PLAY);
    }

    public MediaItem getCurrentItem() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public PlayState getState() {
        return state;
    }

    public void setPlayState(PlayState newState) {
        setState(newState);
    }

    /**
     * PLAY starts the current episode (or resumes it when paused), PAUSE pauses it, STOP drops it
     * (a later PLAY starts it again, in the play mode then chosen), CLOSE also ends the session.
     */
    public void setState(PlayState newState) {
        MediaItem item = getCurrentItem();
        switch (newState) {
            case PLAY:
                if (item == null) {
                    return;
                }
                if (state == PlayState.PAUSE && player != null && prepared) {
                    player.start();
                    player.setPlaybackParams(new PlaybackParams().setSpeed(ReaderSettings.getListenPlaySpeed()));
                } else if (!start(item)) {
                    return;
                }
                break;
            case PAUSE:
                if (state != PlayState.PLAY) {
                    return;
                }
                if (player != null && prepared) {
                    player.pause();
                }
                break;
            case STOP:
            case CLOSE:
                releasePlayer();
                if (newState == PlayState.CLOSE) {
                    cancelTimer();
                    playingBookId = null;
                }
                break;
        }
        state = newState;
        for (PlayListener listener : new ArrayList<>(listeners)) {
            if (newState == PlayState.PLAY) {
                listener.onStarted(item);
            } else if (newState == PlayState.PAUSE) {
                listener.onPaused(item);
            } else {
                listener.onStopped(item);
            }
        }
    }

    private boolean start(MediaItem item) {
        releasePlayer();
        boolean downloaded = !TextUtils.isEmpty(item.filePath) && new File(item.filePath).exists();
        boolean offline = PlayModeConfig.selectedMode == 1
                || (PlayModeConfig.selectedMode == -1 && downloaded && NetworkHelper.preferOffline(context));
        String source = offline && downloaded ? item.filePath : item.url;
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        PlayModeConfig.currentMode = offline && downloaded ? 1 : 0;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(source);
        } catch (Exception e) {
            releasePlayer();
            return false;
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (state == PlayState.PLAY) {
                mp.start();
                applySpeed(ReaderSettings.getListenPlaySpeed());
            }
        });
        player.setOnCompletionListener(mp -> onEpisodeEnd());
        player.setOnErrorListener((mp, what, extra) -> {
            setState(PlayState.STOP);
            return true;
        });
        player.prepareAsync();
        playingBookId = item.bookId;
        ListenRecordUploader.saveRecord(item.id, item.bookId);
        return true;
    }

    private void onEpisodeEnd() {
        MediaItem finished = getCurrentItem();
        for (PlayListener listener : new ArrayList<>(listeners)) {
            listener.onCompleted(finished);
        }
        if (stopAtEpisodeEnd) {
            stopAtEpisodeEnd = false;
            setState(PlayState.STOP);
        } else if (index + 1 < items.size()) {
            onChapterClick(index + 1);
        } else {
            setState(PlayState.STOP);
        }
    }

    public void setSpeed(float speed) {
        applySpeed(speed);
    }

    private void applySpeed(float speed) {
        // A speed given to a paused player would start it: it is applied while playing.
        if (player != null && prepared && state == PlayState.PLAY) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /**
     * The sleep timer: mode 0 or 1 pauses after time milliseconds (a choice, or minutes typed in),
     * mode 2 stops at the end of the current episode.
     */
    public void setTimer(long time, int mode) {
        cancelTimer();
        if (mode == 2) {
            stopAtEpisodeEnd = true;
            return;
        }
        if (time <= 0) {
            return;
        }
        sleepTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                sleepTimer = null;
                setState(PlayState.PAUSE);
            }
        }.start();
    }

    /** Cancels the sleep timer. */
    public void reset() {
        cancelTimer();
    }

    private void cancelTimer() {
        stopAtEpisodeEnd = false;
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    public void addListener(PlayListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayListener listener) {
        listeners.remove(listener);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** The id of the episode playing (or last played); null before any. */
    public String getPlayingId() {
        MediaItem item = getCurrentItem();
        return item == null ? null : item.id;
    }

    /** The name of the book playing (or last played); null before any. */
    public String getPlayingName() {
        MediaItem item = getCurrentItem();
        return item == null ? null : item.bookName;
    }

    /** The playing book's cover; the player keeps none (null). */
    public Bitmap getCover() {
        return null;
    }

    /** Opens the listening page of the book playing (or last played); nothing before any. */
    public static void open(Activity activity) {
        MediaItem item = getInstance().getCurrentItem();
        if (item == null || activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.baidu.shucheng.ui.listen.ListenDetailActivity");
        intent.putExtra("bookId", item.bookId);
        activity.startActivity(intent);
    }
}
