package com.baidu.shucheng91.download;

import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.common.PushAppDownloadService;
import com.baidu.shucheng91.zone.ndaction.NdAction;

/**
 * Starts the download of a program that an action link names (its software_url and
 * software_name); PushAppDownloadService downloads it with a notification and then installs it.
 */
public class AppDownloader {

    /**
     * The flags are the callers' own (whether to ask first, whether to show progress); the
     * service always shows its progress notification and does not ask.
     */
    public static void download(Context context, NdAction action, boolean confirm, boolean notify) {
        String link = action.toString();
        Intent intent = new Intent(context, PushAppDownloadService.class);
        intent.putExtra("key_id", link.hashCode());
        intent.putExtra("key_url", link);
        intent.putExtra("key_href", action.getParam("href"));
        intent.putExtra("key_package", action.getParam("package"));
        context.startService(intent);
    }
}
