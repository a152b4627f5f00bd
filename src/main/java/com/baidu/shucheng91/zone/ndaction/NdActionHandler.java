package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;

/**
 * Carries the handlers' messages back to the screen that dispatched them: 3101 reloads the screen,
 * 3102 (a book is being opened) takes its waiting view down, 4501 shows the text in msg.obj.
 */
public class NdActionHandler extends Handler {

    public static final int MSG_RELOAD = 3101;
    public static final int MSG_OPEN_BOOK = 3102;
    public static final int MSG_MESSAGE = 4501;

    private final Activity activity;

    public NdActionHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_RELOAD:
                activity.recreate();
                break;
            case MSG_OPEN_BOOK:
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideWaiting();
                }
                break;
            case MSG_MESSAGE:
                if (msg.obj != null) {
                    Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
