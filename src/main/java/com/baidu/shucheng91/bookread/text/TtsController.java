/*
 * Runs read-aloud for the open book on behalf of the reader screen. startPlayback hands the book
 * to a TTS service connector, starting from the first visible line, and the ITtsCallback stub
 * receives the service's events. Position events move the text highlight or ask the listener to
 * seek to another chapter. Status codes from isBusy record an exit statistic and then show one of
 * several dialogs or stop read-aloud. The callback must be registered with the service before any
 * events arrive, and a softly held activity hosts the dialogs and the player panel.
 */
package com.baidu.shucheng91.bookread.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.netprotocol.SameAudioBook;
import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.tts.NotificationIntents;
import com.baidu.shucheng.reader.tts.TtsPluginDownloader;
import com.baidu.shucheng.reader.tts.TtsPlayerMenu;
import com.baidu.shucheng.reader.tts.TtsServiceConnector;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.text.textpanel.source.TextSource;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.tts.ITtsCallback;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.melritix.player.MixedTtsPlayer;
import com.melritix.player.TtsSpeaker;
import com.nd.android.pandareader.R;

import com.nd.android.pandareaderlib.util.Logger;

import java.lang.ref.SoftReference;
import java.util.List;

public class TtsController {
    /**
     * These fields remember the last position passed to saveProgressIfChanged; lastTime starts at
     * 0, so the first position is always saved.
     */
    private long lastTime;
    private int lastParagraph = -1;
    private long lastOff;
    private int lastIndex;
    /**
     * When false, position events still reach the text panel (with autoPlay false) but never
     * trigger a chapter seek or a progress save.
     */
    private boolean autoPlay = true;
    /**
     * Soft reference: each dialog needs a live activity that is not finishing and is skipped
     * otherwise, while getActivity falls back to the top activity from ActivityStack.
     */
    private SoftReference<Activity> activityRef;
    private TextDraw textDraw;
    private TtsServiceConnector ttsEngine;
    private TtsCallback listener;
    /**
     * These dialogs are built on first need and then reused, and showing one is skipped when it is
     * already on screen; the online-download and retry dialogs are instead built fresh on each
     * call.
     */
    private AlertDialogBuilder installDialog;
    private AlertDialogBuilder offlineDialog;
    private AlertDialogBuilder onlineDialog;
    private AlertDialogBuilder errorDialog;
    private AlertDialogBuilder jumpDialog;
    /**
     * Built lazily by showPlayerPanel and then reused; audioBook and config set later are pushed
     * into it if it exists.
     */
    private TtsPlayerMenu ttsPanel;
    private SameAudioBook audioBook;
    /**
     * May be null; the three switch helpers then fall back to the locally stored config.
     */
    private TtsConfigBean config;
    private ITtsCallback callback = new ITtsCallback.Stub() {

        // Handles a status code from the service and always returns true. Codes 2, 3 and 5 record
        // an exit and stop read-aloud; 3 also tells the listener that reading stopped, while 2 and
        // 5 show a toast. Codes 101 to 106 each lead to a dialog, directly or through
        // checkSpeechEngine. Any other code does nothing.
        @Override
        public boolean isBusy(int i) throws RemoteException {
            TtsExitStatisticManager statistictanager = TtsExitStatisticManager.getInstance();
            switch (i) {
                case 5:
                    statistictanager.setLoad_state("unload");
                    statistictanager.setExit_state("2");
                    statistictanager.setReason("2");
                    statistictanager.statistic();
                    exitTts();
                    ToastUtil.show(R.string.tts_page_unavailable);
                    break;
                case 3:
                    statistictanager.setExit_state("2");
                    statistictanager.setReason("3");
                    statistictanager.statistic();
                    exitTts();
                    notifyReadingStopped();
                    break;
                case 2:
                    statistictanager.setLoad_state("unload");
                    statistictanager.setExit_state("2");
                    statistictanager.setReason("3");
                    statistictanager.statistic();
                    exitTts();
                    ToastUtil.show(R.string.tts_page_unavailable);
                    break;
                case 101:
                    TtsExitStatisticManager.getInstance().setLoad_state("unload");
                    TtsExitStatisticManager.getInstance().setExit_state("2");
                    TtsExitStatisticManager.getInstance().setReason("4");
                    TtsExitStatisticManager.getInstance().statistic();

                    showSpeechDownloadDialog();
                    break;
                case 104:
                    checkSpeechEngine();
                    break;
                case 105:
                    statistictanager.setExit_state("2");
                    statistictanager.setReason("5");
                    statistictanager.statistic();
                    showErrorDialog();
                    break;
                case 106:
                    showJumpDialog();
                    break;
                case 103:
                    statistictanager.setExit_state("2");
                    statistictanager.setReason("4");
                    statistictanager.statistic();
                    showOfflineDownloadDialog();
                    break;
                case 102:
                    // The type, timbre and load state are read before statistic() and written back
                    // after it, so whatever statistic() does to them, the next record starts with
                    // the same three values; setStatistic(true) then turns recording back on.
                    String old_readaloud_type = statistictanager.getReadaloud_type();
                    String old_readaloud_timbre = statistictanager.getReadaloud_timbre();
                    String old_load_state = statistictanager.getLoad_state();
                    statistictanager.setExit_state("2");
                    statistictanager.setReason("4");
                    statistictanager.statistic();
                    statistictanager.setReadaloud_type(old_readaloud_type);
                    statistictanager.setReadaloud_timbre(old_readaloud_timbre);
                    statistictanager.setLoad_state(old_load_state);
                    statistictanager.setStatistic(true);
                    showOnlineDownloadDialog();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onPlayPosition(int isContent, String bookId,
                                   int paragraph,
                                   long offset,
                                   int start,
                                   int end, int length) throws RemoteException {
            // Events for another book are dropped; with no book information getBookId is null, and
            // then only events that carry a null book id get through.
            if (!TextUtils.equals(bookId, getBookId())) {
                return;
            }
            if (textDraw != null) {
                // A position in another chapter: the reader opens that chapter there, as for a place
                // picked in its contents; the page is then followed within it.
                if (isContent == 1 && autoPlay && paragraph != textDraw.getChapterIndex() && listener != null) {
                    listener.onSeek(paragraph, offset, 0);
                    return;
                }
                // When updateTtsPosition returns true, no progress is saved for this event.
                boolean scroll = textDraw.updateTtsPosition(isContent == 1,
                        paragraph,
                        offset,
                        start,
                        end,
                        length,
                        autoPlay);
                if (autoPlay && !scroll) {
                    // An offset of -1 is stored as 0 before the position is saved.
                    if (offset == -1) offset = 0;
                    saveProgressIfChanged(paragraph, offset, start);
                }
            }
        }

        @Override
        public void onProgress(long duration) throws RemoteException {
            if (ttsPanel != null) {
                ttsPanel.setTimerDuration(duration);
            }
        }

        // Engine 3 clears the text panel's TTS state and dismisses the player panel, engine 1
        // marks the offline option as selected in the panel, and every engine value is passed on
        // to the listener.
        @Override
        public void onStart(int engine) throws RemoteException {
            if (engine == 3) {
                if (textDraw != null) {
                    textDraw.resetTtsState();
                }
                dismissMenu();
            }
            if (ttsPanel != null) {
                ttsPanel.setOfflineSelected(engine == 1);
            }
            if (listener != null) {
                listener.onStateChanged(engine);
            }
        }

        // Records only the engine type and voice name for the exit statistic, then serializes it.
        // Engine 0 counts as online and any other value as offline. getVolume serves as the index
        // of the current speaker, and an index past the end of the list gives an empty name. A
        // failure from the service is logged, and the type already set stays in place.
        @Override
        public void onStop(int engine) throws RemoteException {
            String network = engine == 0 ? "online" : "offline";
            TtsExitStatisticManager statictanager = TtsExitStatisticManager.getInstance();
            statictanager.setReadaloud_type(network);
            try {
                int voice = ttsEngine.getVolume();
                List<TtsSpeaker> speakers = ttsEngine.getSpeakers();
                statictanager.setReadaloud_timbre(voice < speakers.size() ? speakers.get(voice).name : "");
                statictanager.serialize();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        // Passes the event on to reportSlowSynthesis with the arguments in the same order.
        @Override
        public void onEvent(String tag, String bookName, String content, long offlineType) {
            reportSlowSynthesis(tag, bookName, content, offlineType);
        }
    };

    /**
     * The activity is held softly, and textDraw, ttsEngine and listener are kept as given.
     * listener may be null because every use checks it, but ttsEngine must be non-null, since only
     * handleCommand checks it.
     */
    public TtsController(Activity activity, TextDraw textDraw, TtsServiceConnector ttsEngine, TtsCallback listener) {
        this.activityRef = new SoftReference<>(activity);
        this.textDraw = textDraw;
        this.ttsEngine = ttsEngine;
        this.listener = listener;
    }

    /**
     * ttsEngine.playItem is called inside the guard with the same config switches that playBook
     * uses, so it runs on every call, and a false result skips the report.
     */
    private void reportStatistics() {
        BookInformation bookInfo = getBookInformation();
        if (bookInfo == null || textDraw == null || !ttsEngine.playItem(getReadSwitchMode(), isShowSwitchOn(), isAutoSwitchOn())) {
            return;
        }
        String bookPath = bookInfo.getBookPath();
        String bookName = bookInfo.getBookName();
        int chapterIndex = textDraw.getChapterIndex();
        TextSource current = getCurrentPageInfo();
        String adChapterId = null;
        String adChapterName = "";
        int chapterCount = 1;
        if (current != null) {
            ZoneChapter adChapter = current.getChapter();
            if (adChapter != null) {
                adChapterId = adChapter.getChapterId();
                adChapterName = adChapter.getChapterName();
            }
            chapterCount = current.getChapterCount();
        }

        // Progress is the chapter index over the chapter count: chapter 3 of 12 gives 0.25. It
        // stays 0 when the count is 0 or the book path is empty, and with no current page the
        // count of 1 reports the bare chapter index.
        float progress = 0f;
        if (chapterCount != 0 && !TextUtils.isEmpty(bookPath)) {
            progress = (chapterIndex * 1.0f) / chapterCount;
        }

        // Position 0 is reported as online and anything else as offline, the same split onStop
        // makes on its engine value.
        String type = ttsEngine.getPosition() == 0 ? "online" : "offline";
        int voice = ttsEngine.getVolume();
        List<TtsSpeaker> speakers = ttsEngine.getSpeakers();
        // An index past the end of the speaker list gives a null name here, where onStop uses an
        // empty string.
        String voiceName = voice < speakers.size() ? speakers.get(voice).name : null;
        String model = "" + ttsEngine.getPlayerType();

        TtsExitStatisticManager statictanager = TtsExitStatisticManager.getInstance();
        statictanager.setStatistic(true);
        statictanager.setReadaloud_type(type);
        statictanager.setReadaloud_timbre(voiceName);
        statictanager.setOffline_timbre_download(TtsExitStatisticManager.getOfflinePackageInfo());

        StatHelper.logTtsStart(getActivity(), bookPath, bookName, adChapterId, adChapterName, voiceName, type, model, progress);
    }

    /**
     * Prefers the held activity while it is alive and not finishing, and otherwise returns
     * ActivityStack's top activity, which may be a screen other than the reader.
     */
    private Activity getActivity() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return ActivityStack.getInstance().getTopActivity();
    }

    /**
     * The switch helpers read the set config or, when none is set, load the local config again on
     * every call; a value of 1 means on.
     */
    private boolean isShowSwitchOn() {
        TtsConfigBean config = this.config;
        if (config == null) {
            config = TtsConfigLoader.readLocalConfig();
        }
        return config.getShow_switch() == 1;
    }

    /**
     * Turns the read switch into a mode value: read_switch 1 gives 0, and any other value gives 1.
     */
    private int getReadSwitchMode() {
        TtsConfigBean config = this.config;
        if (config == null) {
            config = TtsConfigLoader.readLocalConfig();
        }
        return config.getRead_switch() == 1 ? 0 : 1;
    }

    private TextSource getCurrentPageInfo() {
        if (listener != null) {
            return listener.getCurrentPage();
        }
        return null;
    }

    private void notifyReadingStopped() {
        if (listener != null) {
            listener.onReadingStopped();
        }
    }

    /**
     * Does nothing when the activity is gone or the player panel is already showing. With engine
     * position 1 it opens the player menu directly; otherwise it shows the install dialog, whose
     * button opens that same menu and whose cancel exits read-aloud.
     */
    private void showSpeechDownloadDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ttsPanel != null && ttsPanel.isShowing()) {
            return;
        }
        if (ttsEngine.getPosition() == 1) {
            openPlayerMenu();
            return;
        }
        if (installDialog == null) {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
            builder.setTitle(2131624522);
            builder.setMessage(2131625808);
            builder.setPositiveButton(2131625805, (dialog, w) -> {
                openPlayerMenu();
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    exitTts();
                }
            });
            installDialog = builder.create();
            // A touch outside does not close it, so leaving needs the button or back, and back
            // counts as cancel and exits read-aloud.
            installDialog.setCanceledOnTouchOutside(false);
        }
        if (!installDialog.isShowing()) {
            installDialog.show();
        }
    }

    /**
     * Asks the mixed player whether the TTS plugin directory supports playback. If so, it records
     * an exit with reason 6 and offers online play; if not, it records an unload with reason 4 and
     * shows the install dialog.
     */
    private void checkSpeechEngine() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (MixedTtsPlayer.isSupported(activity, TtsPluginDownloader.getTtsDirectory())) {
            TtsExitStatisticManager statictanager = TtsExitStatisticManager.getInstance();
            statictanager.setExit_state("2");
            statictanager.setReason("6");
            statictanager.statistic();
            showOnlinePlayDialog();
        } else {
            TtsExitStatisticManager.getInstance().setLoad_state("unload");
            TtsExitStatisticManager.getInstance().setExit_state("2");
            TtsExitStatisticManager.getInstance().setReason("4");
            TtsExitStatisticManager.getInstance().statistic();
            showSpeechDownloadDialog();
        }
    }

    /**
     * Opens a fixed external speech app's welcome screen in a new task from getActivity(). The
     * listener is told only when startActivity does not throw, and a missing app is only logged.
     */
    private void launchSpeechApp() {
        Intent intent = new Intent();
        intent.setClassName("com.iflytek.vflynote", "com.iflytek.vflynote.SpeechWelcome");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(intent);
            if (listener != null) {
                listener.onSpeechAppLaunched();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Built fresh on every call. The positive button launches the external speech app by package,
     * action and default category, printing any failure; the negative button calls setSpeed(0) on
     * the engine and closes the player menu.
     */
    private void showOnlineDownloadDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(2131624740);
        builder.setMessage(2131624739);
        builder.setPositiveButton(2131624738, (dialog, w) -> {
            Intent intent = new Intent();
            intent.setPackage("com.iflytek.vflynote");
            //设置action名
            intent.setAction("com.iflytek.speech.action.launcher");
            //设置到执行的category
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            //启动这个activity
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.setNegativeButton(2131625323, (dialog, w) -> {
            ttsEngine.setSpeed(0);
            closePopupMenu();
        });
        builder.create().show();
    }

    /**
     * Cached dialog whose confirm button launches the external speech app; cancel only closes it.
     */
    private void showJumpDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (jumpDialog == null) {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
            builder.setTitle(2131624697);
            builder.setMessage(2131625978);
            builder.setPositiveButton(R.string.network_confirm_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    launchSpeechApp();
                }
            });
            builder.setNegativeButton(R.string.download_cancel, null);
            jumpDialog = builder.create();
        }
        if (!jumpDialog.isShowing()) {
            jumpDialog.show();
        }
    }

    /**
     * Cached dialog: the positive button sends notification action 1 and turns statistics back on,
     * while the negative button, back and cancel all exit read-aloud.
     */
    private void showOfflineDownloadDialog() {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (offlineDialog == null) {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
            builder.setTitle(2131624697);
            builder.setMessage(R.string.tts_plugin_download_failed);
            builder.setPositiveButton(2131624916, (dialog, w) -> {
                NotificationIntents.sendNotificationAction(activity, 1);
                TtsExitStatisticManager.getInstance().setStatistic(true);
            });
            builder.setNegativeButton(R.string.download_cancel, (dialog, w) -> exitTts());
            builder.setOnCancelListener(dialog -> exitTts());
            offlineDialog = builder.create();
            offlineDialog.setCanceledOnTouchOutside(false);
        }
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * Cached dialog: confirming turns statistics back on, calls setSpeed(1) and closes the player
     * menu, while cancelling in any way exits read-aloud.
     */
    private void showOnlinePlayDialog() {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (onlineDialog == null) {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
            builder.setTitle(2131624697);
            builder.setMessage(2131625976);
            builder.setPositiveButton(2131625321, (dialog, w) -> {
                TtsExitStatisticManager.getInstance().setStatistic(true);
                ttsEngine.setSpeed(1);
                closePopupMenu();
            });
            builder.setNegativeButton(R.string.download_cancel, (dialog, w) -> exitTts());
            builder.setOnCancelListener(dialog -> exitTts());
            onlineDialog = builder.create();
            onlineDialog.setCanceledOnTouchOutside(false);
        }
        if (!onlineDialog.isShowing()) {
            onlineDialog.show();
        }
    }

    /**
     * Cached dialog whose single button only closes it; read-aloud is not stopped here.
     */
    private void showErrorDialog() {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (errorDialog == null) {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
            builder.setTitle(2131624697);
            builder.setMessage(2131625817);
            builder.setPositiveButton(2131624657, null);
            errorDialog = builder.create();
        }
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private boolean isAutoSwitchOn() {
        TtsConfigBean config = this.config;
        if (config == null) {
            config = TtsConfigLoader.readLocalConfig();
        }
        return config.getAuto_switch() == 1;
    }

    /**
     * Null when there is no listener, which makes startPlayback and reportStatistics return early.
     */
    private BookInformation getBookInformation() {
        if (listener != null) {
            return listener.getBookInformation();
        }
        return null;
    }

    private String getBookId() {
        BookInformation bookInfo = getBookInformation();
        if (bookInfo != null) {
            // the key the service reports positions under (BookTextProvider.getBookId); a store book opened
            // by its link keeps its file type under getBookId
            return bookInfo.getCoverUrl();
        }

        return null;
    }

    /**
     * Always passes the same callback instance, so unregisterCallback removes the instance
     * registered here; startPlayback, onServiceBound and onActivityStart also call it.
     */
    public void registerCallback() {
        ttsEngine.registerCallback(callback);
    }

    /**
     * Built fresh on every call; its button starts playback again from the current first visible
     * line.
     */
    public void showRetryDialog() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(2131624750);
        builder.setMessage(2131625803);
        builder.setPositiveButton(2131624657, (dialog, w) -> startPlayback());
        builder.create().show();
    }

    /**
     * The panel is created once, with the audioBook and config known at that moment; later changes
     * reach it through setAudioBook and setConfig.
     */
    public void showPlayerPanel() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ttsPanel == null) {
            ttsPanel = new TtsPlayerMenu(activity, ttsEngine, listener, audioBook, config);
        }
        if (!ttsPanel.isShowing()) {
            ttsPanel.show();
        }
    }

    /**
     * Without book information it returns before even registering the callback.
     */
    public void startPlayback() {
        BookInformation bookInfo = getBookInformation();
        if (bookInfo == null) {
            return;
        }
        registerCallback();
        LineHeadInfo headInfo = textDraw.getFirstLineHeadInfo();
        // Playback starts at the first visible line's paragraph: its byte offset is kept as the position and as the
        // offset, since each format's page source starts from one of the two. With no line info nothing plays,
        // though the callback stays registered.
        if (headInfo != null) {
            bookInfo.getProgress().setParagraphIndex(headInfo.location);
            bookInfo.getProgress().setOffset((int) headInfo.location);
            // autoPlay is switched back on, so positions from this run again follow pages, seek
            // chapters and save progress.
            autoPlay = true;

            ttsEngine.playBook(
                    bookInfo,
                    getReadSwitchMode(),
                    isShowSwitchOn(),
                    isAutoSwitchOn());
            reportStatistics();
        }
    }

    public void unregisterCallback() {
        ttsEngine.unregisterCallback(callback);
    }

    public void closePopupMenu() {
        if (ttsPanel != null && ttsPanel.isShowing()) {
            ttsPanel.closeMenu();
        }
    }

    /**
     * Marks the offline option when the service's playback state is 1; a service failure is logged
     * and leaves the panel unchanged.
     */
    public void updatePopupAutoSwitch() {
        try {
            if (ttsPanel != null) {
                ttsPanel.setOfflineSelected(ttsEngine.getPlaybackState() == 1);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sends notification action 3 with whichever activity getActivity returns.
     */
    public void openOfflineSettings() {
        final Activity activity = getActivity();
        NotificationIntents.sendNotificationAction(activity, 3);
    }

    /**
     * showPlayerPanel has to build the panel before showOfflinePanel can be called on it.
     */
    public void openPlayerMenu() {
        showPlayerPanel();
        ttsPanel.showOfflinePanel();
    }

    public void setAutoPlay(boolean auto) {
        autoPlay = auto;
    }

    /**
     * Logs the slow-synthesis event and sends it to StatHelper; the values keep their order,
     * although the log labels call them type, voiceType, content and costTime.
     */
    private void reportSlowSynthesis(String tag, String text, String message, long duration) {
        Logger.debug("xxxxxxx", "listen onTtsSynthesizeSlowly" +
                " type=" + tag +
                ",voiceType=" + text +
                ",costTime=" + duration +
                ",content=" + message
        );

        StatHelper.logSlowSynthesis(getActivity(), tag, text, message, duration);
    }

    public void dismissMenu() {
        if (ttsPanel != null) {
            ttsPanel.dismiss();
        }
    }

    /**
     * Command codes 12354 and 12355 both show the panel, close its menu and start playback, and
     * 12355 also asks the engine to resume progress. Any other code returns false, leaving it to
     * the caller.
     */
    public boolean handleCommand(int command) {
        if (command == 12354) {
            showPlayerPanel();
            closePopupMenu();
            startPlayback();
            return true;
        } else if (command == 12355) {

            showPlayerPanel();
            closePopupMenu();
            startPlayback();

            if (ttsEngine != null) {
                ttsEngine.resumeProgress();
            }
            return true;

        }
        return false;
    }

    /**
     * Read-aloud is stopped by sending notification action 6 after the panel is dismissed; the
     * engine is not called here.
     */
    public void exitTts() {
        dismissMenu();
        NotificationIntents.sendNotificationAction(getActivity(), 6);
    }

    // Skips reporting the same position again within five seconds.
    private void saveProgressIfChanged(int paragraph, long offset, int index) {
        long time = System.currentTimeMillis();
        // Example: paragraph 2, offset 40 and index 7 reported at time t and again at t+3 s is
        // dropped the second time, but saved again at t+6 s, while any change in the three values
        // saves at once. Math.abs also treats a clock moved back by less than five seconds as
        // recent.
        if (Math.abs(lastTime - time) < 5 * 1000
                && lastParagraph == paragraph
                && lastOff == offset
                && lastIndex == index
                ) {
            return;
        }
        // The remembered state is updated before the listener call, even with no listener, so
        // repeats are suppressed either way.
        lastTime = time;
        lastParagraph = paragraph;
        lastOff = offset;
        lastIndex = index;

        if (listener != null) {
            listener.saveProgress(paragraph, offset, index);
        }
    }

    /**
     * Stored for a panel that is not built yet, and pushed into one that already exists; setConfig
     * does the same.
     */
    public void setAudioBook(SameAudioBook audioBook) {
        this.audioBook = audioBook;
        if (ttsPanel != null) {
            ttsPanel.setAudioBook(audioBook);
        }
    }

    public void setConfig(TtsConfigBean config) {
        this.config = config;
        if (ttsPanel != null) {
            ttsPanel.setConfig(config);
        }
    }

    // The reader's names for the calls above.
    public void start() {
        startPlayback();
    }

    public void startSpeaking() {
        startPlayback();
    }

    public void stop() {
        exitTts();
    }

    /** The first read-aloud shows its note; its button starts playback. */
    public void showGuide() {
        showRetryDialog();
    }

    /**
     * Only the autoPlay flag changes; the service is not told to pause or resume.
     */
    public void setPlaying(boolean playing) {
        setAutoPlay(playing);
    }

    /** Forgets the last saved position, so the next one is saved whatever it is. */
    public void reset() {
        // lastOff and lastIndex are kept, but lastTime 0 alone makes the next position count as
        // older than five seconds.
        lastTime = 0;
        lastParagraph = -1;
    }

    public void showPanel() {
        showPlayerPanel();
    }

    public void closePanel() {
        closePopupMenu();
    }

    public void hide() {
        dismissMenu();
    }

    /** Brings the player panel, if built, up to date with the service. */
    public void refreshView() {
        if (ttsPanel != null) {
            ttsPanel.refreshPanel();
        }
        updatePopupAutoSwitch();
    }

    public void showPlaying() {
        refreshView();
    }

    /**
     * Once the service connection exists, registers the callback and brings the offline marker in
     * line with the service.
     */
    public void onServiceBound() {
        registerCallback();
        updatePopupAutoSwitch();
    }

    public void onActivityStart() {
        registerCallback();
    }

    /**
     * The listener is both passed to the player panel and called from this class; onPlayerOpened,
     * onSpeechStopped and onPlayerDismissed are never called from this class itself.
     */
    public interface TtsCallback {
        void onPlayerOpened();

        void saveProgress(int paragraph, long offset, int index);

        void onSpeechStopped();

        BookInformation getBookInformation();

        void onSpeechAppLaunched();

        void onReadingStopped();

        void onPlayerDismissed();

        TextSource getCurrentPage();

        void onStateChanged(int state);

        /** Opens the book's chapter at that paragraph (its byte offset). */
        void onSeek(int chapterIndex, long offset, int jumpType);
    }
}
