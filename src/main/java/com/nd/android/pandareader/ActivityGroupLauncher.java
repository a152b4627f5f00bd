package com.nd.android.pandareader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen from one that runs inside an activity group: the screen is started for the
 * group's host, with the bundle and the intent flags given.
 */
public class ActivityGroupLauncher {

    public static void launch(Activity activity, Class<? extends Activity> screen, Bundle extras, int flags) {
        Activity host = activity.getParent() != null ? activity.getParent() : activity;
        Intent intent = new Intent(host, screen).addFlags(flags);
        if (extras != null) {
            intent.putExtras(extras);
        }
        host.startActivity(intent);
    }
}
