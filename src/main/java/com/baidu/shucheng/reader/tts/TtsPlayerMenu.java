/*
 * Builds a popup panel over the reader that controls read-aloud playback, reading state from a
 * TtsServiceConnector and issuing commands either through that connector or as numbered actions
 * sent with NotificationIntents. The constructor inflates one layout, attaches most buttons to a
 * single shared click listener, and prepares the timing and offline sub-panels. show() calls
 * refreshPanel() to pull speakers, progress and play status from the connector, then applies the
 * current reader theme. The timing and offline panels slide over the main content: showPanel hides
 * the content view when its show animation starts, and hidePanel brings it back when the hide
 * animation ends. SpeakerAdapter lists the voices followed by extra action items picked from bit
 * flags, and a tap on an item either selects a voice or opens the offline panel or the speaker
 * settings.
 */
package com.baidu.shucheng.reader.tts;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.computron.stat.Analytics;
import com.baidu.netprotocol.SameAudioBook;
import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.util.SystemUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.DozeActivity;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.TtsController;
import com.baidu.shucheng91.bookread.text.TtsExitStatisticManager;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.bookread.text.theme.ThemeUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.HorizontalListView;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.BasePopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.melritix.player.MixedTtsPlayer;
import com.melritix.player.TtsSpeaker;
import com.melritix.player.baidu.OnlineSynthesizer;
import com.melritix.player.speech.IFlyTekSpeechPlayer;

import com.baidu.shucheng91.download.NetworkUtils;
import com.nd.android.pandareaderlib.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TtsPlayerMenu extends BasePopupMenu {
    /**
     * Used only by setTimerDuration to turn a millisecond duration into an HH:mm label.
     * SimpleDateFormat keeps mutable state, so this shared instance must only be used from one
     * thread.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private View defaultPanel;
    private View switchPanel;
    private HorizontalListView timbreList;
    private SpeakerAdapter timbreAdapter;
    private View progressRow;
    private SeekBar progressSeekBar;
    private TextView timingText;
    private View timingButton;
    private View feedbackButton;
    private View moreButton;
    private View timingPanel;
    private RadioGroup timingGroup;
    private View offlinePanel;
    private TextView offlineButton;
    /**
     * Set by setOfflineState. While true, createTextItem shows a count label instead of its text,
     * and the extra items no longer open the offline panel.
     */
    private boolean offlineMode;
    /**
     * Count shown by the offline-mode label in createTextItem; the offline button stores 0 here.
     */
    private int offlineCount;
    /**
     * True after a timer option is picked or setTimerDuration gets a nonzero value. Cleared by a
     * zero duration or the timing cancel button, and passed to openSpeakerSettings.
     */
    private boolean timingActive;
    /**
     * The timing option whose text is currently emphasized, kept so the emphasis can be removed
     * when another option is chosen or the timer is reset.
     */
    private TextView selectedTimingLabel;
    /**
     * Read in onMenuClosed to decide whether to send action 4. The shutdown button clears it so
     * that closing after a shutdown sends nothing more.
     */
    private boolean exitPending;
    private TtsController.TtsCallback readerCallback;
    private Activity activity;
    private TtsServiceConnector ttsController;
    private TtsConfigBean config;
    private SameAudioBook audioBook;
    private View listenBookButton;
    private View contentView;
    private View rootView;

    public TtsPlayerMenu(
            Activity activity,
            TtsServiceConnector connector,
            TtsController.TtsCallback callback,
            SameAudioBook book,
            TtsConfigBean config
    ) {
        // The base popup receives the inverse of the reader's screen-control setting as its second
        // argument.
        super(activity, !ReaderSettings.isScreenControl());
        this.activity = activity;
        this.ttsController = connector;
        this.readerCallback = callback;
        this.audioBook = book;
        this.config = config;

        // The layout must be set before any findView call below, because every view lookup in this
        // class goes through it.
        setMenuContentView(R.layout.tts_controller_menu);
        // A tap on the panel's root area behaves like the back key and closes only the topmost
        // layer.
        findView(R.id.dozetime_root_view).setOnClickListener(clickListener);

        // Order matters: initViews creates timingText and initTimingPanel creates timingGroup and
        // timingPanel, and resetTimer uses all three, so resetTimer has to run last.
        initViews(config);
        initTimingPanel();
        initOfflinePanel();
        resetTimer();
    }

    /**
     * Closes one layer per call: the timing panel first, otherwise the offline panel, and only
     * when neither is visible the whole menu. The back key and the back and cancel buttons all
     * route here.
     */
    private void closeTopPanel() {
        if (timingPanel.getVisibility() == View.VISIBLE) {
            hidePanel(timingPanel);
        } else if (offlinePanel.getVisibility() == View.VISIBLE) {
            hidePanel(offlinePanel);
        } else {
            hideMenu();
        }
    }

    private void initOfflinePanel() {
        findView(R.id.offline_cancel).setOnClickListener(clickListener);
        View offline = offlinePanel = findView(R.id.offline_panel);
        offlineButton = offline.findViewById(R.id.offline_btn);
        // The offline button starts in the selected state; its text is set later by taps on the
        // extra voice-list items.
        offlineButton.setSelected(true);
        offlineButton.setOnClickListener(clickListener);
    }

    private boolean isOfflineAvailable() {
        // Offline reading counts as available when the player reports its offline resources ready
        // in the TTS plugin directory. This hides the offline panel in refreshPanel and picks the
        // header label in updateOfflineLabel.
        return MixedTtsPlayer.isOfflineReady(getContext(), TtsPluginDownloader.getTtsDirectory());
    }

    private boolean isOfflineSupported() {
        // Network-or-model check. onMenuClosed treats this and isOfflineAvailable both being false
        // as a failed session.
        return OnlineSynthesizer.isNetworkOrModelAvailable(getContext(), TtsPluginDownloader.getTtsDirectory());
    }

    private void initTimingPanel() {
        findView(R.id.timing_back).setOnClickListener(clickListener);
        timingPanel = findView(R.id.dozetime_panel);
        timingGroup = (RadioGroup) findView(R.id.dozetime_group);
        // The check is cleared before the listener is attached, so this reset triggers no timer
        // callback.
        timingGroup.clearCheck();
        timingGroup.setOnCheckedChangeListener(checkListener);
        findView(R.id.timing_cancel).setOnClickListener(clickListener);
    }

    private void initViews(TtsConfigBean config) {
        findView(R.id.tts_top_control_back).setOnClickListener(clickListener);
        rootView = findView(R.id.tts_controller);

        View dozeView = findView(R.id.doze_btn);
        // The doze button needs all three conditions: doze is supported, doze is not restricted,
        // and the stored last date is not within a week. Its click stores the current time through
        // ReaderSettings.setLastDate.
        boolean dozeShow =
                SystemUtils.isDozeSupported()
                        && !SystemUtils.isDozeRestricted()
                        && !ReaderSettings.isLastDateWithinWeek();
        if (dozeShow) {
            dozeView.setVisibility(View.VISIBLE);
            dozeView.setOnClickListener(clickListener);
        } else {
            dozeView.setVisibility(View.GONE);
        }

        contentView = findView(R.id.tts_content);
        findView(R.id.tts_close).setOnClickListener(clickListener);

        defaultPanel = findView(R.id.tts_controller_panel);
        switchPanel = findView(R.id.tts_controller_panel_switch);

        listenBookButton = findView(R.id.bt_listen_book);
        defaultPanel.findViewById(R.id.iv_switch).setOnClickListener(clickListener);
        switchPanel.findViewById(R.id.cancel).setOnClickListener(clickListener);
        listenBookButton.setOnClickListener(clickListener);
        // Shown only when an audio book was supplied; setAudioBook updates this later.
        listenBookButton.setVisibility(this.audioBook != null ? View.VISIBLE : View.GONE);

        timbreList = (HorizontalListView) findView(R.id.voices);
        timbreAdapter = new SpeakerAdapter();
        timbreList.setAdapter(timbreAdapter);

        // Landscape gets 16 dp between voice items; anything else gets 10 dp.
        float gapDp = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 16.0F : 10.0F;
        // The gap is in dp and is converted to pixels for the list's divider width.
        timbreList.setDividerWidth(ScreenUtils.dipToPx(getContext(), gapDp));
        timbreList.setOnItemClickListener(itemClickListener);

        progressRow = findView(R.id.seekLayout);
        progressRow.setVisibility(View.VISIBLE);
        progressSeekBar = (SeekBar) findView(R.id.seekBar);
        progressSeekBar.setOnSeekBarChangeListener(seekListener);

        findView(R.id.tts_bottom_read_text).setOnClickListener(clickListener);
        timingText = (TextView) findView(R.id.tts_top_control_timecount);
        timingButton = findView(R.id.tts_bottom_timing);
        timingButton.setOnClickListener(clickListener);

        // The play-state button starts out selected to match isPlaying(). After that, its click
        // handler and setOfflineSelected change it; nothing here polls the player.
        findView(R.id.tts_bottom_state).setSelected(ttsController.isPlaying());
        findView(R.id.tts_bottom_state).setOnClickListener(clickListener);
        feedbackButton = findView(R.id.tts_bottom_feedback);
        feedbackButton.setOnClickListener(clickListener);
        moreButton = findView(R.id.tts_bottom_more);
        moreButton.setOnClickListener(clickListener);
        findView(R.id.tts_bottom_stop).setOnClickListener(clickListener);
        findView(R.id.tts_bottom_shutdown).setOnClickListener(clickListener);
    }

    public boolean isIdleState() {
        // A connector position of 0 counts as idle. Idle state lets refreshPanel show the switch
        // panel and lets startPlayback act.
        return ttsController.getPosition() == 0;
    }

    public void showOfflinePanel() {
        // Skipping a panel that is already visible avoids restarting its show animation and hiding
        // the content view again.
        if (offlinePanel != null && offlinePanel.getVisibility() != View.VISIBLE) {
            showPanel(offlinePanel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so it closes panels one at a time and never
        // reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeTopPanel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void refreshPanel() {
        ReadTheme theme = ThemeManager.getCurrentTheme();
        
        // The switch option is allowed only with a config whose show_switch is 1; a null config
        // always gives the default panel.
        boolean showSwitch = config != null && config.getShow_switch() == 1;
        switchPanel.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        // Without the switch option, the title uses the cmcc string and the switch trigger becomes
        // INVISIBLE rather than GONE, so it still takes up its space in the layout.
        if (!showSwitch) {
            TextView titleView = defaultPanel.findViewById(R.id.default_panel_text_title);
            titleView.setText(R.string.tts_cmcc_title);
            titleView.setTextColor(theme.getNormalTextColor());
            View startSwitchView = defaultPanel.findViewById(R.id.iv_switch);
            startSwitchView.setVisibility(View.INVISIBLE);
        } else {
            TextView titleView = defaultPanel.findViewById(R.id.default_panel_text_title);
            titleView.setText(R.string.tts_switch_title);
            titleView.setTextColor(theme.getAccentColor());
        }

        // This final decision overrides the visibility set above: the switch panel appears only
        // when it is allowed and playback is idle.
        if (showSwitch && isIdleState()) {
            switchPanel.setVisibility(View.VISIBLE);
            defaultPanel.setVisibility(View.GONE);
        } else {
            switchPanel.setVisibility(View.GONE);
            defaultPanel.setVisibility(View.VISIBLE);
        }

        List<TtsSpeaker> speakerList = ttsController.getSpeakers();
        int speakerIndex = ttsController.getPlayerVersion();

        // The selected voice index comes from getPlayerVersion(). An index at or past the end of
        // the list records an empty name instead of failing.
        String speakerName = speakerIndex < speakerList.size() ? speakerList.get(speakerIndex).name : "";
        TtsExitStatisticManager manager = TtsExitStatisticManager.getInstance();
        // The current voice name is stored in the exit statistics and serialized right away, so it
        // persists even if the session ends abruptly.
        manager.setReadaloud_timbre(speakerName);
        manager.serialize();

        timbreList.setEnabled(true);
        // getPlayStatus() is passed as bit flags that decide which extra items follow the voices
        // in the list.
        timbreAdapter.setData(speakerList, ttsController.getPlayStatus(), speakerIndex);
        // Each voice item is treated as 69 dp wide, so for index 3 the list scrolls 207 dp,
        // converted to pixels, to bring the selection into view.
        timbreList.scrollToOffset(ScreenUtils.dipToPx(getContext(), speakerIndex * 69));

        progressRow.setVisibility(View.VISIBLE);
        int max = ttsController.getMaxProgress();
        // Progress is read from getPlayerType(), the same value the seek listener writes back
        // through setPlayerType.
        int progress = ttsController.getPlayerType();

        // The maximum is set before the progress because SeekBar clamps progress to its current
        // maximum. For example, moving from max 10 to max 20 with progress 15 would clamp the
        // progress to 10 if the order were reversed.
        if (progressSeekBar.getMax() != max) {
            progressSeekBar.setMax(max);
        }

        if (progressSeekBar.getProgress() != progress) {
            progressSeekBar.setProgress(progress);
        }

        progressSeekBar.setEnabled(true);

        timingButton.setEnabled(true);
        feedbackButton.setEnabled(true);
        moreButton.setEnabled(true);

        // If offline resources became ready while the offline panel is open, the panel is removed
        // at once with no animation.
        if (offlinePanel.getVisibility() == View.VISIBLE && isOfflineAvailable()) {
            offlinePanel.setVisibility(View.GONE);
        }

        View closeButton = findView(R.id.tts_close);
        if (closeButton != null) {
            // When called from show(), applyTheme runs afterwards and replaces this background
            // with a theme-tinted one.
            closeButton.setBackgroundResource(
                    ReaderSettings.isDayMode()
                            ? R.drawable.menu_close_day_bg
                            : R.drawable.menu_close_night_bg);
        }
    }

    @Override
    public void show() {
        // Data is refreshed before the popup appears so the first frame already shows current
        // voices and progress; the theme is applied after showing.
        refreshPanel();
        super.show();
        applyTheme();
    }

    private void resetTimer() {
        // The instanceof test also works as a null check, because no label has been emphasized
        // until a timing option is picked.
        if (selectedTimingLabel instanceof TextView) {
            Utils.clearEmphasis(selectedTimingLabel);
        }

        // clearCheck fires the group listener with -1, which onCheckedChanged ignores, so a reset
        // never starts a timer.
        timingGroup.clearCheck();
        timingText.setText(getContext().getString(R.string.tts_default_timer_text));
        // hidePanel does nothing when the timing panel is not visible, so calling reset from the
        // constructor or from setTimerDuration(0) is harmless.
        hidePanel(timingPanel);
    }

    @Override
    public void onThemeChanged(String theme) {
        super.onThemeChanged(theme);
        applyTheme();
    }

    @Override
    public void onMenuClosed(PageNavigator navigator) {
        // When offline resources are missing and neither network nor model is available, the close
        // is recorded as exit state "2" with reason "5", action 6 is sent, a network toast is
        // shown, and the exitPending check below is skipped.
        if (!isOfflineAvailable() && !isOfflineSupported()) {
            TtsExitStatisticManager.getInstance().setExit_state("2");
            TtsExitStatisticManager.getInstance().setReason("5");
            TtsExitStatisticManager.getInstance().statistic();
            NotificationIntents.sendNotificationAction(getContext(), 6);
            ToastUtil.showMessage(R.string.tts_network_error_tips);
            return;
        }

        // Action 4 is sent only when an exit is pending and the connector's playback state is not
        // 3.
        if (exitPending && ttsController.getPlaybackState() != 3) {
            NotificationIntents.sendNotificationAction(getContext(), 4);
        }
    }

    public void setConfig(TtsConfigBean configBean) {
        this.config = configBean;
    }

    public void setAudioBook(SameAudioBook audioBook) {
        this.audioBook = audioBook;
        if (listenBookButton != null) {
            listenBookButton.setVisibility(audioBook != null ? View.VISIBLE : View.GONE);
        }
    }

    public void setOfflineSelected(boolean isOfflineMode) {
        // Sets the same selected flag on the play-state button that its click handler toggles,
        // which also switches its selector icon set in applyTheme.
        findView(R.id.tts_bottom_state).setSelected(isOfflineMode);
    }

    public void setTimerDuration(long durationMillis) {
        // A zero duration cancels the timer: the flag is cleared and resetTimer restores the
        // default label and hides the timing panel.
        if (durationMillis == 0) {
            timingActive = false;
            resetTimer();
        } else {
            timingActive = true;
            try {
                // "00:00" parses to midnight of the epoch day in the local zone, and adding the
                // duration and formatting in the same zone yields hours and minutes. For example,
                // 5,400,000 ms (90 minutes) gives "01:30"; durations of 24 hours or more wrap
                // around, so 25 hours shows "01:00".
                Date origin = timeFormat.parse("00:00");
                Date target = new Date(origin.getTime() + durationMillis);
                String text = timeFormat.format(target);
                timingText.setText(text);
            } catch (ParseException e) {
                // On a parse failure the trace is printed and the label keeps its previous text,
                // although timingActive is already true.
                e.printStackTrace();
            }
        }
    }

    public void setOfflineState(boolean isOffline, int countdown) {
        offlineMode = isOffline;
        offlineCount = countdown;

        // The list is redrawn only while the popup is showing; otherwise the next refreshPanel
        // calls setData, which redraws it anyway.
        if (isShowing()) {
            timbreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) { }

    @Override
    public void onActionModeFinished(ActionMode mode) { }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    /** Closes the player (TtsController's name for hideMenu). */
    public void closeMenu() {
        hideMenu();
    }

    @Override
    protected void hideMenu() {
        // The timing options are disabled before the hide animation starts, so no timer can be
        // picked while the menu is closing. animateHide does nothing if the root is already
        // hidden, but dismiss still runs.
        timingGroup.setEnabled(false);
        animateHide(rootView, new AbsPopupMenu.ViewAnimationListener(rootView));
        dismiss();
    }

    @Override
    protected void showMenu() {
        // Re-enables the timing options that hideMenu disabled.
        timingGroup.setEnabled(true);
        animateShow(rootView, new AbsPopupMenu.ViewAnimationListener(rootView));
    }

    private void hidePanel(View panel) {
        // The close button comes back as soon as a panel starts hiding; the content view only
        // returns when the hide animation ends, through ShowOnEndAnimationListener.
        final View close = findView(R.id.tts_close);
        if (close != null) {
            close.setVisibility(View.VISIBLE);
        }

        animateHide(panel, new ShowOnEndAnimationListener(
                new AbsPopupMenu.ViewAnimationListener(panel),
                contentView));
    }

    private void showPanel(View panel) {
        // The close button disappears immediately, and the content view is hidden when the panel's
        // show animation starts, so the panel takes the content's place.
        final View close = findView(R.id.tts_close);
        if (close != null) {
            close.setVisibility(View.GONE);
        }

        animateShow(panel, new HideOnStartAnimationListener(
                new AbsPopupMenu.ViewAnimationListener(panel),
                contentView));
    }

    private void animateShow(final View view, Animation.AnimationListener listener) {
        // The view is made visible before its animation starts because a view that is not visible
        // is not drawn, so the animation could not be seen.
        view.setVisibility(View.VISIBLE);
        Animation animation = getShowAnimation();
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    private void animateHide(final View view, Animation.AnimationListener listener) {
        // Hiding a view that is not visible returns without running the listener, so the content
        // view is not restored in that case either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        view.setVisibility(View.GONE);
        Animation animation = getHideAnimation();
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
        // After 300 ms the animation is cleared and GONE is applied again, so the view ends up
        // hidden even if the animation never reports its end.
        postDelayed(() -> {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }, 300L);
    }

    private void updateOfflineLabel() {
        TextView labelTv = (TextView) offlinePanel.findViewById(R.id.tv_hedaer_text);

        // The "connect online" text is used when offline resources are not ready or when the
        // adapter has no voices; only ready resources plus at least one voice give the ready tip.
        if (!isOfflineAvailable() || timbreAdapter.speakers.size() <= 0) {
            labelTv.setText(R.string.tts_connect_online);
        } else {
            labelTv.setText(R.string.tts_offline_ready_tip);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The throttle check comes before the switch, so a refused tap affects no button,
            // including close and shutdown.
            if (!Utils.isClickAllowed(500)) {
                return;
            }

            switch (v.getId()) {
                // These four ids all close only the topmost layer through closeTopPanel.
                case R.id.dozetime_root_view:
                case R.id.tts_top_control_back:
                    closeTopPanel();
                    break;

                case R.id.offline_cancel:
                case R.id.timing_back:
                    closeTopPanel();
                    break;

                case R.id.bt_listen_book:
                    // The event is logged and the detail page opened only when an audio book
                    // exists, but the menu is dismissed in either case.
                    if (audioBook != null) {
                        StatHelper.logEvent(activity, "sameNameAudio", "readBoxListening", null);
                        BaseBookDetailActivity.openBookDetail(
                                activity, audioBook.getBook_id(), null, 3);
                    }
                    dismiss();
                    break;

                case R.id.tts_bottom_read_text:
                    if (readerCallback != null) {
                        // The static flag on TextViewerActivity is set just before
                        // onReadingStopped. With no callback, neither happens, but the menu still
                        // closes.
                        TextViewerActivity.readTextTapped = true;
                        readerCallback.onReadingStopped();
                    }
                    dismiss();
                    break;

                case R.id.doze_btn:
                    DozeActivity.launch(activity);
                    // The tap time is stored so the next isLastDateWithinWeek check in initViews
                    // can take it into account.
                    ReaderSettings.setLastDate(System.currentTimeMillis());
                    dismiss();
                    break;

                case R.id.tts_bottom_timing:
                    Analytics.onEvent(v.getContext(), "reader_popupMenu_timingBtn_click");
                    showPanel(timingPanel);
                    break;

                case R.id.tts_bottom_state:
                    // The button toggles its own selected state: becoming selected sends action 4,
                    // and becoming unselected sends action 3.
                    boolean newSelected = !v.isSelected();
                    v.setSelected(newSelected);
                    if (newSelected) {
                        NotificationIntents.sendNotificationAction(activity, 4);
                    } else {
                        NotificationIntents.sendNotificationAction(activity, 3);
                    }

                    break;

                case R.id.tts_bottom_feedback:
                    NotificationIntents.sendNotificationAction(getContext(), 7);
                    break;

                case R.id.tts_bottom_more:
                    NotificationIntents.sendNotificationAction(getContext(), 8);
                    break;

                case R.id.tts_bottom_stop:
                    if (readerCallback != null) {
                        readerCallback.onSpeechStopped();
                    }
                    dismiss();
                    break;

                case R.id.tts_bottom_shutdown:
                    // exitPending is cleared first so that onMenuClosed, which runs as the menu
                    // closes, does not send action 4 after this shutdown. The exit is recorded as
                    // state "1" with reason "1", and action 6 is sent.
                    exitPending = false;

                    TtsExitStatisticManager.getInstance().setExit_state("1");
                    TtsExitStatisticManager.getInstance().setReason("1");
                    TtsExitStatisticManager.getInstance().statistic();
                    NotificationIntents.sendNotificationAction(getContext(), 6);
                    hideMenu();
                    break;

                case R.id.iv_switch:
                    // Without a network the tap only shows a toast, and panels and speed stay
                    // unchanged.
                    if (!NetworkUtils.isConnected(getContext())) {
                        ToastUtil.show(R.string.tts_notify_no_network);
                        break;
                    }

                    defaultPanel.setVisibility(View.GONE);
                    switchPanel.setVisibility(View.VISIBLE);
                    ttsController.setSpeed(0);
                    // refreshPanel decides visibility again from the config and idle state, so the
                    // switch panel set here can be hidden again at once.
                    refreshPanel();
                    break;

                case R.id.cancel:
                    startPlayback(true);
                    break;

                case R.id.tts_close:
                    if (readerCallback != null) {
                        // Only the reader callback is notified; this handler does not hide the
                        // menu itself.
                        readerCallback.onPlayerDismissed();
                    }
                    break;

                case R.id.timing_cancel:
                    // The timer flag is always cleared, but stop() and the timer reset happen only
                    // while the timing panel is visible.
                    timingActive = false;
                    if (timingPanel.getVisibility() == View.VISIBLE) {
                        ttsController.stop();
                        resetTimer();
                    }
                    break;

                case R.id.offline_btn:
                    Analytics.onEvent(v.getContext(), "reader_popupMenu_offlineReadingBtn_click");
                    // The plugin install is started with this menu as its argument, and offline
                    // mode is marked with a count of 0 so the extra voice items switch to the
                    // count label.
                    ttsController.ensurePluginInstalled(TtsPlayerMenu.this);
                    setOfflineState(true, 0);
                    hidePanel(offlinePanel);
                    break;

                default:
                    break;
            }
        }

        private void startPlayback(boolean exit) {
            // Does nothing unless playback is idle. When exit is requested and offline resources
            // are missing, action 5 is sent and the offline panel opens over the content before
            // the default panel is restored.
            if (isIdleState()) {
                if (exit && !isOfflineAvailable()) {
                    NotificationIntents.sendNotificationAction(getContext(), 5);
                    updateOfflineLabel();
                    showPanel(offlinePanel);
                }

                defaultPanel.setVisibility(View.VISIBLE);
                switchPanel.setVisibility(View.GONE);
                // Speed 1 is the counterpart of the setSpeed(0) sent when the switch panel opens;
                // refreshPanel then updates the visible panels again.
                ttsController.setSpeed(1);
                refreshPanel();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Action 5 is sent when a drag starts. Intermediate progress is ignored because
            // onProgressChanged is empty.
            NotificationIntents.sendNotificationAction(getContext(), 5);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the final position is applied, then actions 5 and 1 are sent in that order.
            ttsController.setPlayerType(seekBar.getProgress());
            NotificationIntents.sendNotificationAction(getContext(), 5);
            NotificationIntents.sendNotificationAction(getContext(), 1);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Voices take the first positions in the list, so for a voice the position doubles as
            // its index; later positions return Integer flags.
            Object action = timbreAdapter.getItem(position);

            if (action instanceof TtsSpeaker) {
                // The position goes to setVolume, the selection border moves to this item, and the
                // voice name is stored in the exit statistics.
                ttsController.setVolume(position);
                timbreAdapter.setSelectedIndex(position);

                TtsExitStatisticManager manager = TtsExitStatisticManager.getInstance();
                manager.setReadaloud_timbre(((TtsSpeaker)action).name);
                manager.serialize();
            } else if (action instanceof Integer) {
                int actionCode = (int) action;
                switch (actionCode) {
                    // Flags 1 and 2 only change the offline button's text; the offline panel opens
                    // for them only when offline mode is not yet on.
                    case 1:
                        offlineButton.setText(R.string.tts_offline_reading_update);

                        if (!offlineMode) {
                            updateOfflineLabel();
                            showPanel(offlinePanel);
                        }

                        break;

                    case 2:
                        offlineButton.setText(R.string.tts_offline_reading_start);

                        if (!offlineMode) {
                            updateOfflineLabel();
                            showPanel(offlinePanel);
                        }

                        break;

                    case 4:
                        // Flag 4 sends action 6, opens the speaker settings with the current timer
                        // flag, and closes the menu.
                        NotificationIntents.sendNotificationAction(getContext(), 6);
                        IFlyTekSpeechPlayer.openSpeakerSettings(activity, timingActive);
                        hideMenu();
                        break;

                    default:
                        // Any other flag is rejected, although setData only ever adds 1, 2 and 4.
                        throw new RuntimeException("Error State!" + action);
                }
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        // Maps a timing option to milliseconds: 15, 30, 60 or 90 minutes. For example, 90 * 60 *
        // 1000 = 5,400,000, which fits in an int. An unknown id gives 0. As a side effect, it
        // moves the emphasis from the previous option to the chosen one.
        private long getDurationMillis(int checkedId) {
            long delay = 0;
            switch (checkedId) {
                case R.id.time15:
                    delay = 15 * 60 * 1000;
                    break;

                case R.id.time30:
                    delay = 30 * 60 * 1000;
                    break;

                case R.id.time60:
                    delay = 60 * 60 * 1000;
                    break;

                case R.id.time90:
                    delay = 90 * 60 * 1000;
                    break;

                default:
                    break;
            }

            if (selectedTimingLabel instanceof TextView) {
                Utils.clearEmphasis(selectedTimingLabel);
            }

            View btn = findView(checkedId);
            if (btn instanceof TextView) {
                Utils.applyEmphasis((TextView) btn);
                selectedTimingLabel = (TextView) btn;
            }

            return delay;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The -1 sent by clearCheck is ignored, and the checked button is confirmed as
            // actually checked.
            if (checkedId != -1 && ((RadioButton)group.findViewById(checkedId)).isChecked()) {
                // A timer is started only while the timing panel is open, so checks that happen
                // while it is hidden leave playback alone. The duration goes to seekTo, and the
                // panel closes.
                if (timingPanel.getVisibility() == View.VISIBLE) {
                    ttsController.seekTo(getDurationMillis(checkedId));
                    timingActive = true;
                    hidePanel(timingPanel);
                }
            }
        }
    };

    private void setHorizontalMargin(View view) {
        if (view != null) {
            // getDimension returns pixels as a float, which is truncated when stored as an int
            // margin. Only views whose layout params carry margins are changed.
            float margin = getContext().getResources().getDimension(R.dimen.dp24);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
                mp.leftMargin = mp.rightMargin = (int) margin;
            }
        }
    }

    private void applyTheme() {
        // Restyles every themed view from the current theme. It runs after show() and on every
        // theme change, so anything set here replaces earlier styling.
        ReadTheme theme = ThemeManager.getCurrentTheme();

        findView(R.id.rl_dt_title).setBackgroundColor(theme.getPanelBackgroundColor());
        setHorizontalMargin(findView(R.id.tts_content));
        setHorizontalMargin(findView(R.id.rl_dt_open_same_audio_book_root));
        setHorizontalMargin(findView(R.id.tts_controller_panel));
        setHorizontalMargin(findView(R.id.tts_controller_panel_switch));
        setHorizontalMargin(findView(R.id.rl_dt_close_root));
        TextView closeText = (TextView) findView(R.id.tts_close);

        closeText.setTextColor(theme.getCloseTextColor());
        
        // The close button gets the day background tinted with the theme's close color, whatever
        // the day/night choice made in refreshPanel.
        Drawable backDrawable = getContext().getResources().getDrawable(R.drawable.menu_close_day_bg);
        if (backDrawable instanceof GradientDrawable) {
            ((GradientDrawable)backDrawable).setColor(theme.getCloseBackgroundColor());
        }

        closeText.setBackgroundDrawable(backDrawable);

        ImageView timeIcon = (ImageView) findView(R.id.iv_dt_timecount_icon);
        TextView timeText = (TextView) findView(R.id.tts_bc_timecount_text);
        ImageView feedbackIcon = (ImageView) findView(R.id.iv_dt_feedback_icon);
        // Despite its name, this is the same view as timingText, the timer label next to the
        // timing icon.
        TextView feedbackText = (TextView) findView(R.id.tts_top_control_timecount);

        timeIcon.setImageDrawable(theme.getTimingIcon());

        int textColor = theme.getMenuTextColor();
        timeText.setTextColor(textColor);
        feedbackIcon.setImageDrawable(theme.getFeedbackIcon());
        feedbackText.setTextColor(textColor);

        ImageView starIcon = (ImageView) findView(R.id.timing_star);
        ImageView pauseIcon = (ImageView) findView(R.id.tts_bottom_state);
        ImageView nextIcon = (ImageView) findView(R.id.timing_next);
        starIcon.setImageDrawable(theme.getLeftIcon());
        // The selector lets the play-state button's selected flag, toggled on click, switch
        // between the normal and selected theme icons.
        pauseIcon.setImageDrawable(ThemeUtils.createDrawableSelector(theme.getStateNormalIcon(), theme.getStateSelectedIcon()));
        nextIcon.setImageDrawable(theme.getRightIcon());

        findView(R.id.default_panel_icon_layout).setBackgroundColor(theme.getPanelLayoutColor());
        findView(R.id.default_panel_layout).setBackgroundColor(theme.getPanelLayoutColor());

        ((TextView) findView(R.id.tts_desc_text)).setTextColor(theme.getAccentColor());

        TextView dozeText = (TextView) findView(R.id.doze_btn);
        dozeText.setTextColor(theme.getDozeTextColor());
        dozeText.setCompoundDrawablesWithIntrinsicBounds(null, null, theme.getDozeDrawable(), null);

        TextView seekMinText = (TextView) findView(R.id.seek_min_text);
        TextView seekMaxText = (TextView) findView(R.id.seek_max_text);
        ThemeUtils.applySeekBarTheme(theme, (SeekBar) findView(R.id.seekBar), true);
        seekMinText.setTextColor(textColor);
        seekMaxText.setTextColor(textColor);

        TextView titleText = (TextView) findView(R.id.tts_switch_panel_text_title);
        TextView theDozeTitle = (TextView) findView(R.id.default_panel_text_title);
        TextView switchText = (TextView) findView(R.id.iv_switch);
        TextView dozeCancelText = (TextView) findView(R.id.cancel);

        titleText.setTextColor(theme.getAccentColor());
        theDozeTitle.setTextColor(theme.getAccentColor());
        switchText.setTextColor(theme.getButtonTextColor());
        dozeCancelText.setTextColor(theme.getButtonTextColor());

        TextView ttsSpeedText = (TextView) findView(R.id.tts_speed_text);
        TextView ttsVoiceText = (TextView) findView(R.id.tts_voice_text);

        Drawable ttsSpeedDrawable = theme.getSpeedIcon();
        ttsSpeedText.setTextColor(textColor);
        ttsSpeedText.setCompoundDrawablesWithIntrinsicBounds(ttsSpeedDrawable, null, null, null);

        Drawable ttsVoiceDrawable = theme.getVoiceIcon();
        ttsVoiceText.setTextColor(textColor);
        ttsVoiceText.setCompoundDrawablesWithIntrinsicBounds(ttsVoiceDrawable, null, null, null);

        findView(R.id.rl_dt_doze_root).setBackgroundColor(theme.getPanelBackgroundColor());

        ImageView closeIcon = (ImageView) findView(R.id.timing_back);
        closeIcon.setImageDrawable(theme.getBackIcon());
        
        TextView doseStartText = (TextView) findView(R.id.tv_dt_text);
        doseStartText.setTextColor(theme.getHeaderTextColor());
        Utils.applyEmphasis(doseStartText);

        TextView tview15 = (TextView) findView(R.id.time15);
        TextView tview30 = (TextView) findView(R.id.time30);
        TextView tview60 = (TextView) findView(R.id.time60);
        TextView tview90 = (TextView) findView(R.id.time90);
        TextView tviewCancel = (TextView) findView(R.id.timing_cancel);

        tview15.setTextColor(ThemeUtils.createColorSelector(theme.getNormalTextColor(), theme.getAccentColor()));
        tview30.setTextColor(ThemeUtils.createColorSelector(theme.getNormalTextColor(), theme.getAccentColor()));
        tview60.setTextColor(ThemeUtils.createColorSelector(theme.getNormalTextColor(), theme.getAccentColor()));
        tview90.setTextColor(ThemeUtils.createColorSelector(theme.getNormalTextColor(), theme.getAccentColor()));
        tviewCancel.setTextColor(ThemeUtils.createColorSelector(theme.getNormalTextColor(), theme.getAccentColor()));

        findView(R.id.offline_panel).setBackgroundColor(theme.getPanelBackgroundColor());

        // The offline panel content gets the same 24 dp side margins that setHorizontalMargin
        // gives the main sections, set directly from a pixel size.
        ViewGroup.LayoutParams contentParams = findView(R.id.offline_panel_content).getLayoutParams();
        if (contentParams instanceof ViewGroup.MarginLayoutParams) {
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dp24);
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) contentParams;
            mp.leftMargin = margin;
            mp.rightMargin = margin;
        }

        ImageView ivOfflineCloseIcon = (ImageView) findView(R.id.offline_cancel);
        ivOfflineCloseIcon.setImageDrawable(theme.getBackIcon());

        TextView offlineHeaderText = (TextView) findView(R.id.tv_hedaer_text);
        offlineHeaderText.setTextColor(theme.getHeaderTextColor());
        Utils.applyEmphasis(offlineHeaderText);

        Drawable seekArrowDrawable = getContext().getResources().getDrawable(R.drawable.tts_seek_right_arrow);

        ImageView ivSeekLeftIcon = (ImageView) findView(R.id.tts_seek_left_icon);
        ivSeekLeftIcon.setImageDrawable(theme.getOfflineIcon());
        TextView seekLeftText = (TextView) findView(R.id.tts_seek_left_text);
        seekLeftText.setTextColor(theme.getMenuTextColor());
        
        // The arrow drawable is tinted with the accent color and becomes the offline button's
        // background below.
        if (seekArrowDrawable instanceof GradientDrawable) {
            ((GradientDrawable)seekArrowDrawable).setColor(theme.getAccentColor());
        }

        TextView iconSeekRightText = (TextView) findView(R.id.offline_btn);
        ViewGroup.LayoutParams buttonParams = iconSeekRightText.getLayoutParams();
        if (buttonParams instanceof ViewGroup.MarginLayoutParams) {
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.offline_button_margin);
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) buttonParams;
            mp.leftMargin = margin;
            mp.rightMargin = margin;
        }

        iconSeekRightText.setTextColor(theme.getOfflineButtonTextColor());
        iconSeekRightText.setBackgroundDrawable(seekArrowDrawable);
    }

    /**
     * Presents voices first and extra action items after them: positions below speakers.size() are
     * voices, and the rest index into extraItems.
     */
    private class SpeakerAdapter extends BaseAdapter {
        /**
         * Both lists start empty, so the count is 0 until refreshPanel calls setData.
         */
        private List<TtsSpeaker> speakers = Collections.emptyList();
        private List<Integer> extraItems = Collections.emptyList();
        /**
         * Index of the voice drawn with the accent border and text color; no voice is highlighted
         * when it falls outside the voice list.
         */
        private int selectedIndex;

        @Override
        public int getCount() {
            return speakers.size() + extraItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (position >= speakers.size()) {
                return extraItems.get(position - speakers.size());
            }

            return speakers.get(position);
        }

        @Override
        public android.view.View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call inflates a fresh item view.
            View view = null;
            ReadTheme theme = ThemeManager.getCurrentTheme();

            if (position >= speakers.size()) {
                Integer item = extraItems.get(position - speakers.size());
                int type = item.intValue();

                switch (type) {
                    // Flag 4 is the timer item, styled with the normal item border and text color.
                    case 4:
                        TextView textItemView = (TextView) android.view.View.inflate(getContext(), R.layout.tts_controller_text_item_view, null);
                        Drawable layoutDrawable = getContext().getResources().getDrawable(R.drawable.tts_controller_timer_item_bg);

                        if (layoutDrawable instanceof GradientDrawable) {
                            ((GradientDrawable)layoutDrawable).setStroke(1, theme.getItemStrokeColor());
                            textItemView.setBackgroundDrawable(layoutDrawable);
                        }

                        textItemView.setTextColor(theme.getNormalTextColor());
                        textItemView.setText(R.string.tts_timer_item);
                        view = textItemView;
                        break;

                    // Flag 2 always uses the offline-start text, while flag 1 uses it only when
                    // voices exist and the retry text otherwise; in offline mode createTextItem
                    // replaces both with the count label.
                    case 2:
                        String itemAddon = getContext().getString(R.string.tts_offline_start_add);
                        view = createTextItem(theme, itemAddon);
                        break;

                    case 1:
                        if (speakers.size() > 0) {
                            itemAddon = getContext().getString(R.string.tts_offline_start_add);
                        } else {
                            itemAddon = getContext().getString(R.string.tts_update_retry);
                        }

                        view = createTextItem(theme, itemAddon);
                        break;

                    default:
                        throw new RuntimeException("Error State!" + type);
                }
            } else {
                TtsSpeaker itemObj = speakers.get(position);

                TextView textItemView = (TextView) android.view.View.inflate(getContext(), R.layout.tts_controller_text_item_view, null);
                textItemView.setText(itemObj.name);
                textItemView.setTag(itemObj);

                boolean selected = selectedIndex == position;
                textItemView.setSelected(selected);

                Drawable layoutDrawable = getContext().getResources().getDrawable(R.drawable.tts_controller_timer_item_bg);

                if (layoutDrawable instanceof GradientDrawable) {
                    // Only the selected item mutates its drawable before restyling, so the accent
                    // stroke stays on that item's own copy; unselected items stroke the drawable
                    // as loaded.
                    if (selected) {
                        layoutDrawable = layoutDrawable.mutate();
                        ((GradientDrawable)layoutDrawable).setStroke(Utils.dpToPx(1.0F), theme.getAccentColor());
                        textItemView.setBackgroundDrawable(layoutDrawable);
                        Logger.debug("xxxxxxx", "干111");
                    } else {
                        ((GradientDrawable)layoutDrawable).setStroke(1, theme.getItemStrokeColor());
                        textItemView.setBackgroundDrawable(layoutDrawable);
                        Logger.debug("xxxxxxx", "干222");
                    }
                }

                int colorInt = selected ? theme.getAccentColor() : theme.getNormalTextColor();
                textItemView.setTextColor(colorInt);
                view = textItemView;
            }

            return view;
        }

        private View createTextItem(ReadTheme theme, String text) {
            View view = android.view.View.inflate(getContext(), R.layout.text_item_view, null);
            TextView textItemView = view.findViewById(R.id.text);

            Drawable layoutDrawable = getContext().getResources().getDrawable(R.drawable.tts_controller_timer_item_bg);
            if (layoutDrawable instanceof GradientDrawable) {
                ((GradientDrawable)layoutDrawable).setStroke(1, theme.getItemStrokeColor());
                view.setBackgroundDrawable(layoutDrawable);
            }

            textItemView.setTextColor(theme.getNormalTextColor());

            // In offline mode the label shows the count from setOfflineState, and text is ignored.
            if (offlineMode) {
                textItemView.setText(getContext().getString(R.string.tts_update_begin, offlineCount));
            } else {
                textItemView.setText(text);
            }

            return view;
        }

        /**
         * extras is a bit mask, and its items are always added in the order 1, 2, 4, with other
         * bits ignored. For example, extras 5 with three voices gives extraItems [1, 4] and a
         * count of 5, where position 3 maps to 1 and position 4 maps to 4.
         */
        public void setData(List<TtsSpeaker> speakers, int extras, int selectedIndex) {
            this.speakers = speakers;
            extraItems = new ArrayList<>();

            if ((extras & 1) != 0) {
                extraItems.add(1);
            }

            if ((extras & 2) != 0) {
                extraItems.add(2);
            }

            if ((extras & 4) != 0) {
                extraItems.add(4);
            }

            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        /**
         * Moves the highlight without reloading data; the item click handler uses this after
         * passing the position to the connector.
         */
        void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Wraps another animation listener and forwards all three callbacks to it; after the
     * delegate's end callback, it makes the target visible. hidePanel uses it to bring the content
     * view back once a panel finishes hiding.
     */
    public static class ShowOnEndAnimationListener implements Animation.AnimationListener {
        private Animation.AnimationListener delegate;
        private View target;

        public ShowOnEndAnimationListener(Animation.AnimationListener delegate, View target) {
            this.delegate = delegate;
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationEnd(animation);
            }

            if (target != null) {
                target.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationStart(animation);
            }
        }
    }

    /**
     * Mirror of ShowOnEndAnimationListener: it forwards all callbacks and hides the target right
     * after the delegate's start callback. showPanel uses it so the content view disappears as a
     * panel starts sliding in.
     */
    public static class HideOnStartAnimationListener implements Animation.AnimationListener {
        private Animation.AnimationListener delegate;
        private View target;

        public HideOnStartAnimationListener(Animation.AnimationListener delegate, View target) {
            this.delegate = delegate;
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationStart(animation);
            }

            if (target != null) {
                target.setVisibility(View.GONE);
            }
        }
    }
}
