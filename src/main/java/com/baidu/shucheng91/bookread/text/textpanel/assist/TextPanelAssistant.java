/*
 * Listens on the activity for battery and clock broadcasts and invalidates the window's decor view
 * so the page is drawn again. Each clock tick or time change redraws, but a battery broadcast
 * redraws only when the charge fraction changes. The registered flag keeps repeated register or
 * unregister calls from acting twice.
 */
package com.baidu.shucheng91.bookread.text.textpanel.assist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery and the clock while the reader is in front (registerReceiver in onStart,
 * unregisterReceiver in onStop), so the page's state line (time, battery) is drawn anew when
 * either changes.
 */
public class TextPanelAssistant extends BroadcastReceiver {
    private final Activity activity;
    private boolean registered;
    /**
     * Last charge as a fraction of scale, starting at 1, so a first report of full charge does not
     * redraw; level 45 of scale 100 gives 0.45.
     */
    private float batteryLevel = 1f;

    public TextPanelAssistant(Activity activity) {
        this.activity = activity;
    }

    public void registerReceiver() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        activity.registerReceiver(this, filter);
        registered = true;
    }

    public void unregisterReceiver() {
        if (!registered) {
            return;
        }
        registered = false;
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // A missing level (default -1) or a scale of zero or less is ignored, which also
            // avoids dividing by zero.
            if (level < 0 || scale <= 0) {
                return;
            }
            float newLevel = level / (float) scale;
            if (newLevel == batteryLevel) {
                return;
            }
            batteryLevel = newLevel;
        }
        // Clock actions skip the battery branch and always reach this point.
        if (activity.getWindow() != null) {
            activity.getWindow().getDecorView().invalidate();
        }
    }
}
