/*
 * Base TabActivity with the same power-save handling as the list base class. Binding goes through
 * bindModeService and unbindModeService and uses the parent activity's context when the tab
 * activity is embedded. The bound flag is a public static shared by every instance, so a bind made
 * by one screen is seen by the others. onResume clears leavingActivity, binds if needed, registers
 * a battery receiver and posts the save-power message. onPause reports a non-navigation pause to
 * SavePower and then unbinds.
 */
package com.baidu.shucheng91;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.baidu.shucheng91.common.AppBootstrap;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.power.SavePower;
import com.baidu.shucheng91.setting.settingservice.ModeSetHelper;
import com.baidu.shucheng91.setting.settingservice.ModeSetListener;
import com.baidu.shucheng91.setting.settingservice.ModeSetService;
import com.nd.android.pandareaderlib.util.ActivityHelper;
import com.nd.android.pandareaderlib.util.LogUtil;

/**
 * 选项卡activity基类
 */
public class BaseTabActivity extends TabActivity {

    /**
     * 当前activity是否是正在离开中
     */
    protected static boolean leavingActivity = false;
    /**
     * 是否已绑定省电模式服务
     */
    public static boolean serviceBound = false;
    /**
     * 模式帮助类
     */
    protected ModeSetHelper modeSetHelper = null;
    /**
     * 应用设置
     */
    protected AppSettings settings;
    protected boolean exitBlocked = false;
    /**
     * When true, onResume does no binding, registering or message sending.
     */
    protected boolean suspendPowerSave = false;
    protected int modeState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrap.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settings == null) {
            settings = AppSettings.getInstance();
        }
        // Cleared on every resume, so an earlier navigation can't stop the next pause from being
        // reported.
        leavingActivity = false;
        if (!suspendPowerSave) {
            if (AppSettings.getPowerMode() == SavePower.MODE_SAVE_POWER) {
                // Binding is skipped when the shared flag already shows one.
                if (!serviceBound)
                    bindModeService();
                this.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Handled later on the main looper, after onResume returns.
                modeHandler.sendEmptyMessage(SavePower.MSG_SAVE_POWER);
                LogUtil.info("BTA,onResume:startService");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.release(this);
    }

    /**
     * activity暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Reporting comes before unbinding because unbindModeService clears serviceBound, which
        // this check reads.
        if (serviceBound && !leavingActivity) {
            // When embedded, the pause is reported for the parent, matching the context used to
            // bind.
            if (getParent() == null) {
                SavePower.getInstance().handlePause(this, true, true);
            } else {
                SavePower.getInstance().handlePause(getParent(), true, true);
            }
        }
        if (serviceBound)
            unbindModeService();
    }

    /**
     * 绑定省电模式服务
     */
    public void bindModeService() {
        Intent serviceIntent;
        // Set first, so the flag records that a bind was requested.
        serviceBound = true;
        // The intent and the bindService call both use the parent when there is one;
        // unbindModeService must unbind on that same context.
        if (null != this.getParent()) {
            serviceIntent = new Intent(this.getParent(), ModeSetService.class);
        } else {
            serviceIntent = new Intent(this, ModeSetService.class);
        }
        (null != this.getParent() ? this.getParent() : this).bindService(serviceIntent, modeServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务（主要还是省电模式服务）
     */
    public void unbindModeService() {
        // The flag is cleared before unbinding; callers such as onPause check it first, since a
        // second unbind or unregister makes Android throw IllegalArgumentException.
        this.serviceBound = false;
        // Unbinding must use the context that bound, hence the same parent test as
        // bindModeService.
        if (this.getParent() != null)
            this.getParent().unbindService(modeServiceConnection);
        else
            this.unbindService(modeServiceConnection);
        // The receiver was registered on this activity, not on the parent, in onResume.
        this.unregisterReceiver(batteryReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back press marks the coming pause as navigation, so SavePower.handlePause is
            // skipped for it.
            leavingActivity = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用來接收电池的變化
     */
    private BroadcastReceiver batteryReceiver = new TabBatteryReceiver(this);

    /**
     * activity 模式handle
     */
    protected Handler modeHandler = new TabModeHandler(this);

    /**
     * 模式相关服务链接
     */
    protected ServiceConnection modeServiceConnection = new TabModeServiceConnection(this);

    ModeSetListener modeSetListener = new TabModeSetListener(this);

    /**
     * Applies save-power mode to the screen when asked.
     */
    static class TabModeHandler extends Handler {
        private final BaseTabActivity activity;

        TabModeHandler(BaseTabActivity activity) {
            // Bound to the main looper, so SavePower.apply runs on the UI thread.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == SavePower.MSG_SAVE_POWER) {
                activity.modeState = SavePower.MODE_SAVE_POWER;
                SavePower.apply(activity);
            }
        }
    }

    /**
     * Keeps the helper of the bound mode service.
     */
    static class TabModeServiceConnection implements ServiceConnection {
        private final BaseTabActivity activity;

        TabModeServiceConnection(BaseTabActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
            // A binder that isn't a ModeSetHelper is ignored.
            if (service instanceof ModeSetHelper) {
                activity.modeSetHelper = (ModeSetHelper) service;
            }
        }

        @Override
        public void onServiceDisconnected(android.content.ComponentName name) {
            activity.modeSetHelper = null;
        }
    }

    /**
     * The screen's listener for mode changes.
     */
    static class TabModeSetListener implements ModeSetListener {
        private final BaseTabActivity activity;

        TabModeSetListener(BaseTabActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Applies save-power mode again when the battery level changes.
     */
    static class TabBatteryReceiver extends BroadcastReceiver {
        private final BaseTabActivity activity;

        TabBatteryReceiver(BaseTabActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each battery change posts the save-power message again.
            activity.modeHandler.sendEmptyMessage(SavePower.MSG_SAVE_POWER);
        }
    }
}
