package com.baidu.miniserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the Wi-Fi transfer screen (FileTransferActivity) with the caller's extras ("title_name",
 * "transfer_tip", "from"); a request code of 0 or more asks for its result (RESULT_OK once the
 * server is up).
 */
public class MiniServer {

    private static final MiniServer INSTANCE = new MiniServer();

    public static MiniServer getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, FileTransferActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
