/*
 * Overrides the system screen-off timeout while the reader is in the foreground and puts the
 * user's own value back when it leaves. onCreate must run first, because it builds the flag and
 * the ScreenPowerController that the later callbacks depend on. Each onResume reads the current
 * timeout once, swaps in a reading timeout chosen by ScreenTimeoutHelper's mode, and calls the
 * power controller's apply. The following onPause writes the saved value back and re-arms the flag
 * so the next resume reads it again.
 */
package com.nd.android.pandareader;

import android.os.Bundle;
import android.provider.Settings;

import com.baidu.shucheng91.SuperViewerActivity;

import com.nd.android.pandareader.setting.power.ScreenPowerController;
import com.nd.android.pandareader.setting.power.ScreenTimeoutHelper;
import com.nd.android.pandareaderlib.util.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReaderActivity extends SuperViewerActivity {
    /**
     * True only between a successful read in onResume and the restore in onPause; it keeps the
     * saved value from being overwritten and stops a restore when nothing was read.
     */
    private AtomicBoolean timeoutSaved ;
    private int savedScreenTimeout; //保存进入阅读页时的屏幕熄灭时间设置

    private ScreenPowerController powerController ;  //屏幕管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeoutSaved = new AtomicBoolean(false);


        powerController = new  ScreenPowerController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //保存当前屏幕熄灭设置时间
        try {
            // compareAndSet(false, true) stops a second onResume without an onPause from saving
            // the reading-time timeout as if it were the user's own.
            if (timeoutSaved != null && timeoutSaved.compareAndSet(false, true)) {
                this.savedScreenTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
            }
        } catch (Exception e) {
            // When the read fails the flag is cleared, so neither the override below nor the
            // restore in onPause touches the system setting.
            if (timeoutSaved != null) {
                timeoutSaved.compareAndSet(true, false);
            }
            DebugLog.error(e);
        }

        //设置阅读时的屏幕熄灭时间
        if (timeoutSaved != null && timeoutSaved.get()) {
            // The timeout is in milliseconds: mode 1 gives 300000 (five minutes), mode 2 gives
            // 900000 (fifteen minutes), and any other mode writes back the saved value unchanged.
            int mode = ScreenTimeoutHelper.getTimeoutMode();
            int timeout = this.savedScreenTimeout;
            if (this != null) {
                switch (mode) {
                    case 1:
                        timeout = 300000;
                        break;
                    case 2:
                        timeout = 900000;
                        break;
                    default:
                        break;
                }
                ScreenTimeoutHelper.setScreenTimeout(this, timeout);
            }
        }

        //屏幕管理控制
        if(powerController!=null){
            powerController.apply();
        }

    }

    @Override
    public void onSkinChanged(boolean isNightMode) {
        super.onSkinChanged(isNightMode);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //恢复屏幕熄灭时间
        if (timeoutSaved != null && timeoutSaved.compareAndSet(true, false)) {
            ScreenTimeoutHelper.setScreenTimeout(this, savedScreenTimeout);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public final void setKeepAwake(boolean isAwake){
        if (powerController !=null){
            powerController.setKeepAwake(isAwake);
        }
    }

}
