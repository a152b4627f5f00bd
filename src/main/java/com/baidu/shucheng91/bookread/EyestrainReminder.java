/*
 * Schedules a one-shot reminder that opens EyestrainActivity after the interval chosen in reader
 * settings, but only while the top activity is a reading screen. scheduleTimer reads the setting
 * off the main thread and cancels any timer when the setting is off or no reading screen is on
 * top. Otherwise it creates a single Timer under the class lock. When the timer fires, it checks
 * the screen again, sends a message to a main-looper Handler that starts the activity, and cancels
 * itself so a later scheduleTimer can start a new countdown. The timer and reminderActive are
 * static and shared by all callers.
 */
package com.baidu.shucheng91.bookread;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.third.compat.cmread.CMReadCompat;

import java.util.Timer;
import java.util.TimerTask;

public class EyestrainReminder {

    // -1 means the reminder is switched off
    public static final long[] reminderIntervals = new long[] {-1L, 15 * 60 * 1000L, 30 * 60 * 1000L, 60 * 60 * 1000L};
    /**
     * Set when a timer is created and cleared by cancelTimer; the TimerTask checks it so a
     * reminder is not sent after cancellation.
     */
    public static boolean reminderActive = false;

    /**
     * At most one timer exists at a time: scheduleTimer only creates one when this is null, so
     * repeated calls do not restart a running countdown.
     */
    private static Timer reminderTimer = null;
    private static boolean paused = false;
    protected static boolean shown = false;

    /**
     * Bound to the main looper so launchEyestrainActivity runs on the UI thread rather than on the
     * Timer's own thread.
     */
    private static Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onTimerMessage();
        }
    };

    static void onTimerMessage() {
        launchEyestrainActivity();
    }

    /**
     * Does nothing when no timer exists; otherwise it marks the reminder inactive before
     * cancelling, under the same lock that scheduleTimer uses.
     */
    public static void cancelTimer() {
        synchronized (EyestrainReminder.class) {
            if (reminderTimer != null) {
                reminderActive = false;
                reminderTimer.cancel();
                reminderTimer = null;
            }
        }
    }

    public static void scheduleTimer() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final int cumulate = ReaderSettings.getEyestrainCumulate();
                // The setting is an index into reminderIntervals: index 0 gives -1 (off), and
                // index 2 gives 30 * 60 * 1000 = 1,800,000 ms.
                if (getIntervalMillis(cumulate) == -1L || !shouldRemind()) {
                    cancelTimer();
                    return;
                }
                synchronized (EyestrainReminder.class) {
                    // If a countdown is already running, it keeps its original start time and
                    // delay.
                    if (reminderTimer == null) {
                        reminderActive = true;
                        reminderTimer = new Timer("eyestrain_timer_" + System.currentTimeMillis());
                        reminderTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Checks again at fire time because the user may have left the
                                // reading screen or a pay screen may now be showing during the
                                // delay.
                                if (reminderActive && shouldRemind()) {
                                    if (timerHandler != null) {
                                        timerHandler.sendEmptyMessage(0);
                                    }
                                    // Clears the timer after the message is sent, so the next
                                    // scheduleTimer call creates a fresh countdown.
                                    cancelTimer();
                                }
                            }
                        }, getIntervalMillis(cumulate));
                    }
                }
            }
        });
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isShown() {
        return shown;
    }

    /**
     * True only when a top activity exists, its type is one of the listed reading types
     * (ro_chapter counts only if the activity is not a TROChapterActivity), and the CMRead pay
     * screen is not shown.
     */
    private static boolean shouldRemind() {
        final BaseActivity currentActivity = ActivityStack.getInstance().getTopActivity();
        if (currentActivity != null) {
            final BaseActivity.ActivityType activityType = currentActivity.getActivityType();
            boolean needReminder = activityType != null && (
                    activityType == BaseActivity.ActivityType.text_view ||
                            activityType == BaseActivity.ActivityType.ndz_chapter ||
                            activityType == BaseActivity.ActivityType.text_chapter ||
                            (activityType == BaseActivity.ActivityType.ro_chapter && !(currentActivity instanceof TROChapterActivity)) ||
                            activityType == BaseActivity.ActivityType.magazine ||
                            activityType == BaseActivity.ActivityType.ndbtype1 ||
                            activityType == BaseActivity.ActivityType.comic ||
                            activityType == BaseActivity.ActivityType.view_image ||
                            activityType == BaseActivity.ActivityType.vip_image ||
                            activityType == BaseActivity.ActivityType.chm_index2 ||
                            activityType == BaseActivity.ActivityType.epub_info ||
                            activityType == BaseActivity.ActivityType.pdf_viewer ||
                            activityType == BaseActivity.ActivityType.pdf_info
            );

            if (needReminder && !CMReadCompat.isCMReadPayShow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the top activity as the Intent's context; if the stack is empty, nothing is launched.
     */
    private static void launchEyestrainActivity() {
        final BaseActivity currentActivity = ActivityStack.getInstance().getTopActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, EyestrainActivity.class);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * The index must be 0 to 3, the bounds of reminderIntervals.
     */
    private static long getIntervalMillis(int index) {
        return reminderIntervals[index];
    }

    public static void setPaused(boolean isPaused) {
        paused = isPaused;
    }
}
