/*
 * Base ListActivity that runs app start-up in onCreate and, while the app's power-save mode is on,
 * ties each visible period to the mode service. onResume binds ModeSetService, registers a
 * battery-change receiver and posts a message whose handler applies save-power settings. onPause
 * undoes both and, unless the screen is being left through navigation, hands the pause to
 * SavePower. The static leavingActivity flag links the two: startActivity, finish and the back key
 * set it, and onPause reads and clears it. Nested static classes hold the activity and write its
 * modeState and modeSetHelper.
 */
package com.baidu.shucheng91;

import android.app.ListActivity;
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
 * 列表activity
 */
public class BaseListActivity extends ListActivity {

    /**
     * 是否正在离开activity
     */
    protected static boolean leavingActivity = false;
    /**
     * 模式设置帮助类
     */
    protected ModeSetHelper modeSetHelper = null;
    /**
     * 应用程序设置类
     */
    protected AppSettings settings;
    /**
     * When true, finish and the back key leave leavingActivity false, so the next onPause still
     * calls SavePower.handlePause.
     */
    protected boolean exitBlocked = false;
    /**
     * True only between a power-save onResume and the next onPause, where it guards the unbind and
     * unregister.
     */
    protected boolean serviceBound = false;
    /**
     * When true, onResume skips binding, registering and the save-power message, even in
     * power-save mode.
     */
    protected boolean suspendPowerSave = false;
    /**
     * Set to SavePower.MODE_SAVE_POWER by the handler; nothing in this class resets it.
     */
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
        // 如果现在正处于省电模式
        if (AppSettings.getPowerMode() == SavePower.MODE_SAVE_POWER) {
            // This return also skips the debug log at the end of the method.
            if (suspendPowerSave)
                return;

            Intent serviceIntent;
            // When the activity is embedded in a parent, the intent is built from the parent's
            // context.
            if (null != this.getParent()) {
                serviceIntent = new Intent(this.getParent(), ModeSetService.class);
            } else {
                serviceIntent = new Intent(this, ModeSetService.class);
            }
            // The message is handled later on the main looper, after onResume returns.
            modeHandler.sendEmptyMessage(SavePower.MSG_SAVE_POWER);
            LogUtil.info("startService");
            // BIND_AUTO_CREATE creates the service if it isn't running; modeSetHelper is filled in
            // only when the connection callback arrives.
            this.bindService(serviceIntent, modeServiceConnection, Context.BIND_AUTO_CREATE);
            this.registerReceiver(changeSkinReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Set once the bind is made, so onPause unbinds only a bound connection.
            serviceBound = true;
        }
        LogUtil.debug("Register ChangeSkinListener success!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.release(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is static, so opening another screen from any subclass marks the pause that
        // follows as navigation.
        leavingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        leavingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding and unregistering must pair with the bind and register in onResume; Android
        // throws IllegalArgumentException for a connection or receiver that isn't registered.
        if (serviceBound) {
            this.unbindService(modeServiceConnection);
            this.unregisterReceiver(changeSkinReceiver);
        }
        // handlePause runs only for a power-save pause that is not navigation, such as leaving the
        // app with the home key.
        if (serviceBound && !leavingActivity)
            SavePower.getInstance().handlePause(this, true, true);
        // Both flags are cleared on every pause, so the next resume starts over.
        serviceBound = false;
        leavingActivity = false;
        LogUtil.debug("Unregister ChangeSkinListener success!");

    }

    @Override
    public void finish() {
        if (!exitBlocked) {
            leavingActivity = true;
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitBlocked) {
                leavingActivity = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so these objects
     * exist by the first onResume.
     */
    private BroadcastReceiver changeSkinReceiver = new ListChangeSkinReceiver(this);

    protected Handler modeHandler = new ListModeHandler(this);

    private ServiceConnection modeServiceConnection = new ListModeServiceConnection(this);

    ModeSetListener modeSetListener = new ListModeSetListener(this);

    /**
     * Applies save-power mode to the screen when asked.
     */
    static class ListModeHandler extends Handler {
        private final BaseListActivity activity;

        ListModeHandler(BaseListActivity activity) {
            // Bound to the main looper, so SavePower.apply runs on the UI thread whichever thread
            // sends the message.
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
    static class ListModeServiceConnection implements ServiceConnection {
        private final BaseListActivity activity;

        ListModeServiceConnection(BaseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
            // A binder that isn't a ModeSetHelper is ignored, and the helper keeps its old value.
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
    static class ListModeSetListener implements ModeSetListener {
        private final BaseListActivity activity;

        ListModeSetListener(BaseListActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Applies save-power mode again when the battery state changes (registered on a power-save
     * resume, unregistered on pause).
     */
    static class ListChangeSkinReceiver extends BroadcastReceiver {
        private final BaseListActivity activity;

        ListChangeSkinReceiver(BaseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each battery-change broadcast posts the message again, which re-applies the
            // save-power settings through the handler.
            activity.modeHandler.sendEmptyMessage(SavePower.MSG_SAVE_POWER);
        }
    }
}
