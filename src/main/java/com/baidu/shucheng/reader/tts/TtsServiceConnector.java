/*
 * Wraps the client side of TtsService. It starts and binds the service, keeps the ITtsService
 * proxy once connected, and forwards calls to it. RemoteException is swallowed, and while unbound
 * the calls return fallbacks: 0, 3 for the playback state, an empty list or false. Player
 * preferences are read and written directly through BaseTtsPlayer statics, book playback is
 * started with a start intent rather than the binder, and ensurePluginInstalled downloads a
 * missing offline model or speech app. bindService must succeed before the forwarding calls have
 * any effect, and unbindService ends that.
 */
package com.baidu.shucheng.reader.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.tts.ITtsService;
import com.baidu.shucheng91.tts.ITtsCallback;
import com.melritix.player.BaseTtsPlayer;
import com.melritix.player.TtsSpeaker;
import com.melritix.player.baidu.OfflineSynthesizer;
import com.melritix.player.speech.IFlyTekSpeechPlayer;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class TtsServiceConnector {

    /**
     * Stored only when a new bind starts, and invoked from onServiceConnected.
     */
    private ConnectCallback connectCallback;
    /**
     * Null until the connection arrives and again after unbindService or a disconnect. Every
     * forwarding method checks it.
     */
    private ITtsService ttsService;
    private final Context appContext;

    public TtsServiceConnector(Context context) {
        // The application context keeps the started and bound service tied to the application
        // rather than to the caller's context.
        appContext = context.getApplicationContext();
    }

    public void unregisterCallback(ITtsCallback callback) {
        try {
            if (ttsService != null) {
                ttsService.unregisterCallback(callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service is started before it is bound, so it keeps running after unbinding. If a proxy
     * already exists, the callback runs at once and synchronously.
     */
    public void bindService(ConnectCallback callback) {
        if (ttsService == null) {
            connectCallback = callback;
            final Intent startIntent = new Intent(appContext, TtsService.class);
            appContext.startService(startIntent);
            Intent bindIntent = new Intent(appContext, TtsService.class);
            appContext.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        } else if (callback != null) {
            callback.onConnected();
        }
    }

    /**
     * Reads the value that setPlayerType saves through BaseTtsPlayer.saveSpeed, so this works
     * while unbound.
     */
    public int getPlayerType() {
        return BaseTtsPlayer.getSavedSpeed(appContext);
    }

    public int getPlayerVersion() {
        return BaseTtsPlayer.getPlayerVersion();
    }

    /** The top of the speed bar (BaseTtsPlayer's speed scale). */
    public int getMaxProgress() {
        return BaseTtsPlayer.getMaxSpeed();
    }

    /**
     * Returns the service's getVolume result, or 0 when unbound or when the remote call fails.
     */
    public int getPlayStatus() {
        try {
            if (ttsService != null) {
                return ttsService.getVolume();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the service's getStatus result, or 0 when unbound or on failure.
     */
    public int getPosition() {
        try {
            if (ttsService != null) {
                return ttsService.getStatus();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the service's getTotal result. When unbound or on failure it returns 3, which
     * isPlaying treats as not running.
     */
    public int getPlaybackState() {
        if (ttsService != null) {
            try {
                return ttsService.getTotal();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 3;
    }

    /**
     * Returns the service's getState result, or 0 when unbound or on failure.
     */
    public int getVolume() {
        try {
            if (ttsService != null) {
                return ttsService.getState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isPlaying() {
        // Any value other than 3 counts, so both 1 and 2 give true.
        return getPlaybackState() != 3;
    }

    /** A read-aloud session is on (playing or paused). */
    public boolean isRunning() {
        return isPlaying();
    }

    /** The service is speaking now (state 1; 2 is paused). */
    public boolean isSpeaking() {
        return getPlaybackState() == 1;
    }

    /** 1 while the online player reads, else 0 (getPosition). */
    public int getPlayMode() {
        return getPosition();
    }

    /** Switches the service's player: 1 online, 0 offline (setSpeed). */
    public void setPlayMode(int mode) {
        setSpeed(mode);
    }

    /**
     * Seeks back to the service's current position only when it is positive, so a position of 0 or
     * less causes no seek. Any exception is logged.
     */
    public void resumeProgress() {
        if (ttsService != null) {
            try {
                long position = ttsService.getCurrentPosition();
                if (position > 0) {
                    ttsService.seekTo(position);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * The proxy is cleared here because onServiceDisconnected is not called on a normal unbind.
     * Android's unbindService throws IllegalArgumentException if this connection is not bound, so
     * bindService must come first.
     */
    public void unbindService() {
        ttsService = null;
        appContext.unbindService(connection);
    }

    public void setPlayerType(int type) {
        BaseTtsPlayer.saveSpeed(appContext, type);
    }

    public void registerCallback(ITtsCallback callback) {
        if (ttsService != null) {
            try {
                ttsService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is saved as the "speaker" int in the "TtsPlayer" preferences before it is
     * forwarded to the service's setSpeed, so it persists even when unbound.
     */
    public void setVolume(int progress) {
        BaseTtsPlayer.putIntPref(appContext, "TtsPlayer", "speaker", progress);
        try {
            if (ttsService != null) {
                ttsService.setSpeed(progress);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the book through a start intent, so no binding is needed. From Android O on,
     * startForegroundService is required, and the service must then call startForeground soon
     * after. Start failures are only logged.
     */
    public void playBook(BookInformation info, int defaultPlayer, boolean canReadOnline, boolean switchToOnline) {
        try {
            Intent intent = new Intent(appContext, TtsService.class);
            intent.putExtra("play_book", info);
            intent.putExtra("default_player", defaultPlayer);
            intent.putExtra("can_read_online", canReadOnline);
            intent.putExtra("switch_to_online", switchToOnline);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public List<TtsSpeaker> getSpeakers() {
        try {
            if (ttsService != null) {
                return ttsService.getSpeakers();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Returns true only when the play call reached the service without a RemoteException.
     */
    public boolean playItem(int defaultPlayer, boolean isBaiduTts, boolean isXfyunTts) {
        if (ttsService != null) {
            try {
                ttsService.play(defaultPlayer, isBaiduTts, isXfyunTts);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwards to the service's setPitch. setPlayMode passes its mode here.
     */
    public void setSpeed(int speed) {
        try {
            if (ttsService != null) {
                ttsService.setPitch(speed);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(long progress) {
        try {
            if (ttsService != null) {
                ttsService.seekTo(progress);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (ttsService != null) {
                ttsService.stop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The offline model is checked first, and the speech app only when the model is present, so
     * each call starts at most one download and none when both are installed.
     */
    public void ensurePluginInstalled(TtsPlayerMenu menu) {
        if (!OfflineSynthesizer.isModelInstalled(appContext, TtsPluginDownloader.getTtsDirectory())) {
            final String fileName = "bd_etts_400.zip";
            final String url = com.baidu.shucheng.net.url.ServerConfig.getBaseUrl() + "/u/202007/08/" + fileName;
            final TtsPluginDownloader downloader = new TtsPluginDownloader(fileName, url, new PluginDownloadCallback(menu));
            downloader.startDownload();
        } else if (!IFlyTekSpeechPlayer.isInstalled(appContext)) {
            final String url = com.baidu.shucheng.net.url.ServerConfig.getBaseUrl() + "/operateimg/plugins/SpeechService.apk";
            final String fileName = appContext.getString(R.string.tts_speech_app_file);
            final TtsPluginDownloader downloader = new TtsPluginDownloader(fileName, url, new PluginDownloadCallback(menu));
            downloader.startDownload();
        }
    }

    /**
     * Static and weakly referencing the menu, so a running download keeps neither the connector
     * nor the menu alive. Each callback does nothing to the menu once it has been collected.
     */
    private static class PluginDownloadCallback implements TtsPluginDownloader.DownloadCallback {
        private final Reference<TtsPlayerMenu> readerRef;

        private PluginDownloadCallback(TtsPlayerMenu menu) {
            readerRef = new WeakReference<>(menu);
        }

        @Override
        public void onProgress(int percent) {
            // During the download the menu's offline state is set with true and the percentage;
            // error and completion reset it with false and 0.
            notifyListener(readerRef.get(), true, percent);
        }

        @Override
        public void onError() {
            notifyListener(readerRef.get(), false, 0);
            // The failure toast is shown even when the menu is gone.
            ToastUtil.showToast(R.string.tts_plugin_download_failed);
        }

        @Override
        public void onComplete() {
            final TtsPlayerMenu menu = readerRef.get();
            if (menu != null) {
                notifyListener(menu, false, 0);
                // Only a menu that is not idle refreshes its panel and broadcasts action 1 through
                // NotificationIntents.
                if (!menu.isIdleState()) {
                    menu.refreshPanel();
                    NotificationIntents.sendNotificationAction(menu.getContext(), 1);
                }
            }
        }

        private void notifyListener(TtsPlayerMenu menu, boolean enabled, int progress) {
            if (menu != null) {
                menu.setOfflineState(enabled, progress);
            }
        }
    }

    public interface ConnectCallback {
        void onConnected();
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ttsService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder with Stub.asInterface before notifying, so the callback can use the
            // forwarding methods at once.
            ttsService = ITtsService.Stub.asInterface(service);
            if (connectCallback != null) {
                connectCallback.onConnected();
            }
        }
    };
}
