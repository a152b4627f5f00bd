/*
 * Builds an explicit intent for the target screen, copies the extras onto it and starts it from
 * the calling screen; a null caller or target does nothing.
 */
package com.baidu.shucheng91;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen with the given extras from another one.
 */
public class ActivityRouter {

    public static void open(Activity from, Class<? extends Activity> screen, Bundle extras) {
        if (from == null || screen == null) {
            return;
        }
        Intent intent = new Intent(from, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
    }
}
