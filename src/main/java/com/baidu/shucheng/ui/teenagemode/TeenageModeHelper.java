/*
 * Decides when to show the youth mode reminder dialog and shows it. checkAndShow returns early on
 * a one-time skip flag or when shouldSkip says to wait. Otherwise it stores the current time under
 * a key tied to the user id, then shows the dialog. The dialog's yes button opens the settings
 * screen, and the no and cancel buttons only close it. isCoolingDown applies the same rule from
 * the application context.
 */
package com.baidu.shucheng.ui.teenagemode;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.home.HomeConfig;

import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;

import java.util.concurrent.TimeUnit;

public class TeenageModeHelper {
    /**
     * One day in milliseconds. It is multiplied by the configured number of reminder days.
     */
    private static final long REMIND_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /**
     * Static, so one skipNext call suppresses exactly one later checkAndShow anywhere in the
     * process.
     */
    private static boolean skipNextCheck = false;

    public static void showDialog(final Context context) {
        final View view = View.inflate(context, R.layout.dialog_youth_mode_red_btn, null);
        Button no = (Button) view.findViewById(R.id.dialog_no);
        final CustomDialog dialog = new CustomDialog(context) {
            @Override
            public View getCustomView() {
                return view;
            }
        };
        view.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TeenageModeSettingActivity.start(context);
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
        no.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * The timestamp is saved before the dialog shows, so another call within the interval skips it
     * even if the user only dismisses it. A pending skip is cleared without saving any time.
     */
    public static void checkAndShow(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("teenage_mode", Context.MODE_PRIVATE);
        if (skipNextCheck) {
            skipNextCheck = false;
            return;
        }
        if (shouldSkip(preferences)) {
            return;
        }
        preferences.edit().putLong(getLastTimeKey(), System.currentTimeMillis()).apply();
        showDialog(context);
    }

    public static void skipNext() {
        skipNextCheck = true;
    }

    public static boolean isCoolingDown() {
        // Reads the same "teenage_mode" preferences through the application context, so no Context
        // argument is needed.
        SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("teenage_mode", Context.MODE_PRIVATE);
        return shouldSkip(preferences);
    }

    private static String getLastTimeKey() {
        // Appending the user id gives each account its own last-shown time.
        return "teenage_mode_last_time" + UserSession.getUserId();
    }

    // Skips the reminder when not logged in, when reminders are disabled, or within the interval.
    private static boolean shouldSkip(SharedPreferences preferences) {
        long milliseconds = System.currentTimeMillis() - preferences.getLong(getLastTimeKey(), 0);
        // With 3 remind days the interval is 259,200,000 ms. A user who was never reminded reads
        // 0, so the elapsed time is the whole current clock value and exceeds any interval.
        long interval = HomeConfig.getRemindDays() * REMIND_INTERVAL;
        return !UserSession.isLogin() || interval == 0 || milliseconds < interval;
    }
}
