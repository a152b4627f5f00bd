/*
 * Drives the listening settings dialog: a sleep timer, a playback speed slider and a choice
 * between automatic and offline play. The constructor turns the caller's timer into a button code
 * in time. initViews then binds the views, restores the saved speed onto the seek bar, highlights
 * the matching timer button and paints the mode tabs. All clicks go through one throttled onClick,
 * which writes timer and mode choices to the ChapterMenu instance when it is available and to the
 * static fields of PlayModeConfig. A confirmed custom time and a released speed are kept as
 * strings and reported together on dismiss, while updateTimerLabel and refreshIfShowing let the
 * caller push the countdown and mode changes in while the dialog is open.
 */
package com.baidu.shucheng.ui.listen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.ContentDialog;
import com.baidu.shucheng.ui.listen.view.SpeedSeekBar;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.cartoon.net.NetworkHelper;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.StatHelper;
import com.zongheng.media.MediaItem;
import com.zongheng.media.config.PlayModeConfig;
import com.zongheng.media.state.PlayState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 听书定时设置弹窗
 *
 */
public class ListenTimerDialog extends ContentDialog implements
    View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** 当前选中的播放倍速 */
    private float speed = 1.0f;
    /** 当前选中的定时时长 */
    private int time = 0;
    /** 定时时长是否有选中，默认没有 */
    private boolean isSelected;
    /**
     * Root returned by createContentView; slidePanel and the delayed panel switches do nothing
     * while it is null.
     */
    private View contentView;
    private RelativeLayout mCustomTimePanel;
    private Button mBtnOpenLuoping,
        mTime15,
        mTime30,
        mTime60,
        mTimeCustom,
        mCloseSchedule,
        mCustomTimeBtn;
    // 播放模式条目
    private RelativeLayout mZidongTab;
    private FrameLayout mFileTabWrapper;
    private TextView mZidongTab_title, mZidongTab_subtitle, mFileTab_title, mFileTab_subtitle, mCountDownModeText;
    private TextView downloadedBadge;
    private LinearLayout main_panel;
    private EditText mCustomMinuteEdit;
    private Context context;
    private SpeedSeekBar speed_seek_bar;
    /**
     * Values reported on dismiss: the confirmed custom minute count and the speed at the last
     * slider release. An empty or null string means that key is left out.
     */
    private String schedule_track_type, speed_track_type;

    /**
     * A positive timer is in milliseconds, so 1,800,000 becomes 30 and highlights the 30-minute
     * button. isOpenLuoping wins over timer and gives -1. A non-positive timer is kept as it is,
     * so -2 selects the custom button and 0 selects none.
     */
    public ListenTimerDialog(Activity activity, long timer, boolean isOpenLuoping) {
        super(activity);
        this.context = activity;
        if (isOpenLuoping) {
            time = -1;
        } else if (timer > 0) {
            time = (int) (timer / 1000 / 60);
        } else {
            time = (int) timer;
        }
        initViews();
    }

    /**
     * 弹窗动画效果
     */
    private void slidePanel() {
        if (null != contentView) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Slides the content down by its own height and back over 600 ms. The panel swaps are
            // posted at 300 ms, when the content is furthest down, so the switch happens while it
            // is out of view.
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY",
                0,
                contentView.getHeight(), 0);
            animatorSet.setDuration(600);
            animatorSet.play(animator);
            animatorSet.start();
        }
    }

    /**
     * 退出时关闭键盘
     */
    @Override
    public void dismiss() {
        Utils.hideKeyboard(mCustomMinuteEdit);
        // Reports only what was set while the dialog was open. Preset timer buttons clear
        // schedule_track_type, so choosing a preset alone reports nothing for the timer.
        if (!TextUtils.isEmpty(schedule_track_type) || !TextUtils.isEmpty(speed_track_type)) {
            reportSettings(schedule_track_type, speed_track_type);
        }
        super.dismiss();
    }

    /**
     * 弹窗显示时刷新播放模式
     */
    public void refreshIfShowing() {
        if (isShowing()) {
            refreshModeState();
        }
    }

    /**
     * 当用户点击了自定义时长的确定时
     */
    private void confirmCustomTimer() {
        if (null == mCustomMinuteEdit) {
            return;
        }
        // Input is whole minutes. The field is cleared before parsing, so the custom panel starts
        // empty next time.
        String minute = mCustomMinuteEdit.getText().toString().trim();
        mCustomMinuteEdit.setText("");
        if (!TextUtils.isEmpty(minute)) {
            int min = Integer.parseInt(minute);
            // Zero or negative input shows a toast and returns without calling showTimerList, so
            // the custom panel stays open for another try.
            if (min <= 0) {
                mCustomMinuteEdit.setText("");
                ToastUtil.showToast(context.getString(R.string.listen_timer_custom_finish_desc_2));
                return;
            } else if (min > 999) {
                ToastUtil.showToast(context.getString(R.string.listen_timer_custom_finish_desc_1));
                min = 999;
            }
            resetTimerButtons();
            stopPlayback();
            // Mode 1 is passed for a custom timer, mode 0 for the 15/30/60 presets and mode 2 for
            // mBtnOpenLuoping.
            setPlaybackTimer(min * 60 * 1000, 1);
            // Passing true leaves the custom button enabled so another custom time can be entered,
            // whereas presets are disabled once chosen.
            highlightButton(mTimeCustom, true);
            schedule_track_type = min + "";
        }
        // Also reached for empty input, which just returns to the timer list.
        showTimerList();
    }

    private void refreshModeState() {
        if (ChapterMenu.isUnavailable()) {
            return;
        }
        MediaItem info = ChapterMenu.getInstance().getCurrentItem();
        // selectedMode -1 means no explicit choice. In that case a known currentMode decides the
        // tab directly, with 1 meaning offline.
        if (PlayModeConfig.selectedMode == -1
            && (PlayModeConfig.currentMode != -1)) {
            updateTabs(PlayModeConfig.currentMode == 1);
            return;
        }
        if (info != null) {
            boolean is_downloaded = fileExists(info.filePath);
            downloadedBadge.setVisibility(is_downloaded ? View.VISIBLE : View.GONE);
            // Shows offline when the user picked mode 1, or when there is no pick and either the
            // network helper prefers offline or the current item's file exists on disk.
            boolean should_play_offline = (PlayModeConfig.selectedMode == -1 && (NetworkHelper.preferOffline(context) || is_downloaded)) || (PlayModeConfig.selectedMode == 1);
            updateTabs(should_play_offline);
        } else {
            // Without a current item the file check is skipped and the downloaded badge keeps its
            // previous visibility.
            boolean should_play_offline = (PlayModeConfig.selectedMode == -1 && NetworkHelper.preferOffline(context)) || PlayModeConfig.selectedMode == 1;
            updateTabs(should_play_offline);
        }
    }

    private void initViews() {
        main_panel = findViewById(R.id.main_panel);
        mBtnOpenLuoping = findViewById(R.id.btnOpenLuoping);
        mTime15 = findViewById(R.id.time15);
        mTime30 = findViewById(R.id.time30);
        mTime60 = findViewById(R.id.time60);
        mTimeCustom = findViewById(R.id.timeCustom);
        mCloseSchedule = findViewById(R.id.btn_close_schedule);
        speed_seek_bar = findViewById(R.id.speed_seek_bar);
        // Overwritten at once by syncSpeedSeekBar; 40 is the 1.0x step.
        speed_seek_bar.setProgress(40);
        mCountDownModeText = findViewById(R.id.countdown_mode_text);
        mCustomTimePanel = findViewById(R.id.custom_time_panel);
        mCustomMinuteEdit = findViewById(R.id.custom_minute_edit);
        mCustomTimeBtn = findViewById(R.id.custom_time_btn);
        mZidongTab = findViewById(R.id.rl_play_zidong);
        mZidongTab_title = findViewById(R.id.tv_play_zidong_title);
        mZidongTab_subtitle = findViewById(R.id.tv_play_zidong_subtitle);
        mFileTabWrapper = findViewById(R.id.fl_play_offline);
        mFileTab_title = findViewById(R.id.tv_play_fuluyin_title);
        downloadedBadge = findViewById(R.id.tv_play_fuluyin_badge);
        mFileTab_subtitle = findViewById(R.id.tv_play_fuluyin_subtitle);
        syncSpeedSeekBar();
        mCloseSchedule.setOnClickListener(this);
        mCustomTimeBtn.setOnClickListener(this);
        mBtnOpenLuoping.setOnClickListener(this);
        mTime15.setOnClickListener(this);
        mTime30.setOnClickListener(this);
        mTime60.setOnClickListener(this);
        mTimeCustom.setOnClickListener(this);
        speed_seek_bar.setOnSeekBarChangeListener(this);
        mZidongTab.setOnClickListener(this);
        mFileTabWrapper.setOnClickListener(this);
        /// 配置默认高亮项
        highlightSelectedTimer();
        // 配置播放模式
        refreshModeState();
    }

    /**
     * 播放时间选中的背景
     */
    private void highlightSelectedTimer() {
        // isSelected is set first and cleared only in the default branch, so it stays true only
        // when time matches a button. For example, a 45-minute timer has no button and leaves all
        // of them unhighlighted.
        isSelected = true;
        switch (time) {
            case 15: {
                mTime15.setBackgroundResource(R.drawable.font_size_height_selected_collect);
                mTime15.setTextColor(context.getResources().getColor(R.color.C5));
                mTime15.setEnabled(false);
                break;
            }
            case 30: {
                mTime30.setBackgroundResource(R.drawable.font_size_height_selected_collect);
                mTime30.setTextColor(context.getResources().getColor(R.color.C5));
                mTime30.setEnabled(false);
                break;
            }
            case 60: {
                mTime60.setBackgroundResource(R.drawable.font_size_height_selected_collect);
                mTime60.setTextColor(context.getResources().getColor(R.color.C5));
                mTime60.setEnabled(false);
                break;
            }
            case -1: {
                mBtnOpenLuoping.setBackgroundResource(R.drawable.font_size_height_selected_collect);
                mBtnOpenLuoping.setTextColor(context.getResources().getColor(R.color.C5));
                mBtnOpenLuoping.setEnabled(false);
                break;
            }
            // Unlike the other matches, the custom button stays enabled.
            case -2: {
                mTimeCustom.setBackgroundResource(R.drawable.font_size_height_selected_collect);
                mTimeCustom.setTextColor(context.getResources().getColor(R.color.C5));
                break;
            }
            default: {
                isSelected = false;
                resetTimerButtons();
                break;
            }
        }
    }

    /**
     * 显示自定义按钮输入面板
     */
    private void showCustomTimerInput() {
        slidePanel();
        if (null != contentView) {
            // The panels switch at 300 ms, mid-slide, and the keyboard is requested a little
            // earlier, at 250 ms.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    main_panel.setVisibility(View.GONE);
                    mCustomTimePanel.setVisibility(View.VISIBLE);
                }
            }, 300);
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showKeyboard(context, mCustomMinuteEdit, true);
                }
            }, 250);
        }
    }

    /**
     * 显示更多播放定时列表
     */
    private void showTimerList() {
        slidePanel();
        if (null != contentView) {
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    main_panel.setVisibility(View.VISIBLE);
                    mCustomTimePanel.setVisibility(View.GONE);
                }
            }, 300);
            // The keyboard is hidden right away, not after the delay.
            Utils.hideKeyboard(mCustomMinuteEdit);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is gated by Utils.isClickAllowed(1000); when it returns false, the tap is
        // ignored.
        if (!Utils.isClickAllowed(1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_close_schedule:
                /// 若播放定时有选中，则关闭定时
                if (isSelected) {
                    // Close acts only when a timer is highlighted. It resets the player through
                    // stopPlayback and sets no new timer.
                    resetTimerButtons();
                    mCountDownModeText.setVisibility(View.GONE);
                    stopPlayback();
                    highlightButton(mCloseSchedule, false);
                    // Cleared after highlightButton, because highlightButton sets isSelected to
                    // true.
                    isSelected = false;
                }
                break;
            case R.id.btnOpenLuoping:
                resetTimerButtons();
                highlightButton(mBtnOpenLuoping, false);
                mCountDownModeText.setVisibility(View.GONE);
                stopPlayback();
                // Sends a zero duration with mode 2; when the dialog is next built with
                // isOpenLuoping true, this option is highlighted as -1.
                setPlaybackTimer(0, 2);
                schedule_track_type = "";
                break;
            case R.id.time15:
                resetTimerButtons();
                highlightButton(mTime15, false);
                // Each preset resets the old timer before setting the new one; 15 minutes is
                // 900,000 ms.
                stopPlayback();
                setPlaybackTimer(15 * 60 * 1000, 0);
                schedule_track_type = "";
                break;
            case R.id.time30:
                resetTimerButtons();
                highlightButton(mTime30, false);
                stopPlayback();
                setPlaybackTimer(30 * 60 * 1000, 0);
                schedule_track_type = "";
                break;
            case R.id.time60:
                resetTimerButtons();
                highlightButton(mTime60, false);
                stopPlayback();
                setPlaybackTimer(60 * 60 * 1000, 0);
                schedule_track_type = "";
                break;
            case R.id.timeCustom:
                showCustomTimerInput();
                break;
            case R.id.custom_time_btn:
                confirmCustomTimer();
                break;
            case R.id.rl_play_zidong:
                // Tapping the tab that is already selected does nothing. If the new choice equals
                // the mode already in use, only selectedMode changes and the tabs are not
                // repainted.
                if (PlayModeConfig.selectedMode != 0) {
                    PlayModeConfig.selectedMode = 0;
                    if (PlayModeConfig.currentMode == PlayModeConfig.selectedMode) {
                        break;
                    }
                    updateTabs(false);
                    // A playing item is stopped and started again so it continues under the new
                    // mode, while a paused item is only stopped.
                    if (!ChapterMenu.isUnavailable() && ChapterMenu.getInstance().getCurrentItem() != null) {
                        if (ChapterMenu.getInstance().getState() == PlayState.PLAY) {
                            ChapterMenu.getInstance().setState(PlayState.STOP);
                            ChapterMenu.getInstance().setState(PlayState.PLAY);
                        } else if (ChapterMenu.getInstance().getState() == PlayState.PAUSE) {
                            ChapterMenu.getInstance().setState(PlayState.STOP);
                        }
                    }

                }
                break;
            case R.id.fl_play_offline:
                // Same flow as the automatic tab, with mode 1 and the offline look.
                if (PlayModeConfig.selectedMode != 1) {
                    PlayModeConfig.selectedMode = 1;
                    if (PlayModeConfig.currentMode == PlayModeConfig.selectedMode) {
                        break;
                    }
                    updateTabs(true);
                    if (!ChapterMenu.isUnavailable() && ChapterMenu.getInstance().getCurrentItem() != null) {
                        if (ChapterMenu.getInstance().getState() == PlayState.PLAY) {
                            ChapterMenu.getInstance().setState(PlayState.STOP);
                            ChapterMenu.getInstance().setState(PlayState.PLAY);
                        } else if (ChapterMenu.getInstance().getState() == PlayState.PAUSE) {
                            ChapterMenu.getInstance().setState(PlayState.STOP);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 封装提交配置
     */
    public void setPlaybackTimer(long time, int schedule_luoping) {
        // Skipped when ChapterMenu is unavailable.
        if (!ChapterMenu.isUnavailable()) {
            ChapterMenu.getInstance().setTimer(time, schedule_luoping);
        }
    }

    /**
     * 封装停止播放
     */
    public void stopPlayback() {
        if (!ChapterMenu.isUnavailable()) {
            ChapterMenu.getInstance().reset();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Snaps only user drags; a setProgress inside this callback reports fromUser false, so the
        // snap does not recurse. Steps are 10 apart with boundaries at the midpoints: 47 snaps to
        // 50 and 1.25x, 3 snaps to 0 and 0.5x, and anything from 75 up snaps to 80 and 2.0x.
        if (fromUser) {
            if (progress < 5) {
                speed = 0.5f;
                seekBar.setProgress(0);
            } else if (progress < 15) {
                speed = 0.625f;
                seekBar.setProgress(10);
            } else if (progress < 25) {
                speed = 0.75f;
                seekBar.setProgress(20);
            } else if (progress < 35) {
                speed = 0.875f;
                seekBar.setProgress(30);
            } else if (progress < 45) {
                speed = 1.0f;
                seekBar.setProgress(40);
            } else if (progress < 55) {
                speed = 1.25f;
                seekBar.setProgress(50);
            } else if (progress < 65) {
                speed = 1.5f;
                seekBar.setProgress(60);
            } else if (progress < 75) {
                speed = 1.75f;
                seekBar.setProgress(70);
            } else {
                speed = 2.0f;
                seekBar.setProgress(80);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Speed is applied and saved only when the drag ends, not at each step.
        if (!ChapterMenu.isUnavailable()) {
            ChapterMenu.getInstance().setSpeed(speed);
        }
        ReaderSettings.setListenPlaySpeed(speed);
        speed_track_type = speed + "";
    }

    /**
     * 播放定时时长同步
     */
    public void updateTimerLabel(long timer) {
        // Takes the remaining time in milliseconds and returns early while the label is not bound.
        if (null == mCountDownModeText) {
            return;
        }
        if (timer <= 0) {
            mCountDownModeText.setVisibility(View.GONE);
            resetTimerButtons();
            return;
        }
        // Anything under one second also hides the label; for example, 800 ms gives 0 seconds.
        int total_countdown_time = (int) (timer / 1000);
        if (total_countdown_time <= 0) {
            mCountDownModeText.setVisibility(View.GONE);
            resetTimerButtons();
            return;
        }
        // Below one minute the label reads "00:ss"; for example, 9000 ms gives "00:09".
        String s = "00:" + (total_countdown_time < 10 ? "0" + total_countdown_time : total_countdown_time);
        // From one minute on it shows minutes and leftover seconds: 125,000 ms is 125 s, which
        // gives minutes 2, seconds 5 and "02:05". Minutes are not capped at two digits, so 999
        // minutes shows "999:00".
        if (timer >= 60000) {
            int minutes = (int) (timer / 60000);
            int secondsRemain = total_countdown_time % 60;
            String minutes_string = minutes < 10 ? "0" + minutes : "" + minutes;
            String second_string = secondsRemain < 10 ? "0" + secondsRemain : "" + secondsRemain;

            s = minutes_string + ":" + second_string;
        }
        mCountDownModeText.setVisibility(View.VISIBLE);
        mCountDownModeText.setText(s + "");
    }

    @Override
    public View createContentView() {
        // Kept so that slidePanel and the delayed panel swaps can reach the root view.
        contentView = getLayoutInflater().inflate(R.layout.dialog_listen_timer_layout, null);
        return contentView;
    }

    @Override
    public void onContentHidden() {
        super.onContentHidden();
    }

    /**
     * 更新播放模式Tab
     */
    private void updateTabs(boolean useOffline) {
        // The selected tab gets the selected background and C5 text, and the other tab gets the
        // plain background with a C4 title and C6 subtitle.
        if (useOffline) {
            // 显示离线模式选中背景
            mFileTabWrapper.setBackgroundResource(R.drawable.font_size_height_selected_collect);
            mFileTab_title.setTextColor(context.getResources().getColor(R.color.C5));
            mFileTab_subtitle.setTextColor(context.getResources().getColor(R.color.C5));
            // 清除自动模式背景
            mZidongTab.setBackgroundResource(R.drawable.font_size_height_select_collect);
            /// 为文字设置默认颜色
            mZidongTab_title.setTextColor(context.getResources().getColor(R.color.C4));
            mZidongTab_subtitle.setTextColor(context.getResources().getColor(R.color.C6));
        } else {
            // 显示自动模式选中背景
            mZidongTab.setBackgroundResource(R.drawable.font_size_height_selected_collect);
            mZidongTab_title.setTextColor(context.getResources().getColor(R.color.C5));
            mZidongTab_subtitle.setTextColor(context.getResources().getColor(R.color.C5));
            // 清除离线模式选中背景
            mFileTabWrapper.setBackgroundResource(R.drawable.font_size_height_select_collect);
            mFileTab_title.setTextColor(context.getResources().getColor(R.color.C4));
            mFileTab_subtitle.setTextColor(context.getResources().getColor(R.color.C6));
        }
    }

    /**
     * 重置定时面板按钮
     */
    private void resetTimerButtons() {
        // Restores the plain look on every timer button and re-enables those that highlightButton
        // or highlightSelectedTimer disabled; the custom button is never disabled, so its enabled
        // state is left alone.
        mBtnOpenLuoping.setBackgroundResource(R.drawable.font_size_height_select_collect);
        mBtnOpenLuoping.setTextColor(context.getResources().getColor(R.color.C4));
        mBtnOpenLuoping.setEnabled(true);

        mTime15.setEnabled(true);
        mTime15.setBackgroundResource(R.drawable.font_size_height_select_collect);
        mTime15.setTextColor(context.getResources().getColor(R.color.C4));

        mTime30.setEnabled(true);
        mTime30.setBackgroundResource(R.drawable.font_size_height_select_collect);
        mTime30.setTextColor(context.getResources().getColor(R.color.C4));

        mTime60.setEnabled(true);
        mTime60.setBackgroundResource(R.drawable.font_size_height_select_collect);
        mTime60.setTextColor(context.getResources().getColor(R.color.C4));

        mTimeCustom.setBackgroundResource(R.drawable.font_size_height_select_collect);
        mTimeCustom.setTextColor(context.getResources().getColor(R.color.C4));

        mCloseSchedule.setBackgroundResource(R.drawable.font_size_height_select_collect);
        mCloseSchedule.setTextColor(context.getResources().getColor(R.color.C4));
        mCloseSchedule.setEnabled(true);
    }

    /**
     * 按已保存的倍速同步进度条
     */
    private void syncSpeedSeekBar() {

        float save_speed = ReaderSettings.getListenPlaySpeed();
        // Inverts the slider steps. Above 1.0x each step is 0.25, so 1.5 / 0.25 = 6 gives progress
        // 60. At or below 1.0x each step is 0.125 above 0.5, so 1.0 gives 4 (progress 40) and 0.75
        // gives 2 (progress 20).
        int p = (int) (save_speed > 1 ? save_speed / 0.25 : (save_speed - 0.5f) / 0.125);
        int progress = p * 10;
        if (null != speed_seek_bar) {
            speed_seek_bar.setProgress(progress);
        }
    }

    /**
     * 提交上报
     */
    private void reportSettings(String type, String speed) {
        Map<String, Object> properties = new HashMap<>();
        // Keys are added only when non-empty, so a speed-only change sends just "speed".
        if (!TextUtils.isEmpty(type)) {
            properties.put("timer", type);
        }
        if (!TextUtils.isEmpty(speed)) {
            properties.put("speed", speed);
        }
        StatHelper.onEvent(ApplicationInit.baseContext, "listeningSetting", "listeningBook", "button", properties);
    }

    /**
     * 按钮高亮
     */
    private void highlightButton(Button button, boolean isAutoCloseable) {
        if (null != button) {
            isSelected = true;
            button.setBackgroundResource(R.drawable.font_size_height_selected_collect);
            button.setTextColor(context.getResources().getColor(R.color.C5));
            // Passing false disables the button, so tapping the chosen option again does nothing
            // until resetTimerButtons enables it.
            if (!isAutoCloseable) {
                button.setEnabled(false);
            }
        }
    }

    private boolean fileExists(String path) {
        // A null or empty path counts as not downloaded.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }
}
