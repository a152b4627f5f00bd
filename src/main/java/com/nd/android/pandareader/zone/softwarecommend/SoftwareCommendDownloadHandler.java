package com.nd.android.pandareader.zone.softwarecommend;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.R;

import java.io.File;

/**
 * Ends the program's download on the main thread: the notification goes; a downloaded package is
 * handed to the installer, a failed download is told; then the service stops.
 */
class SoftwareCommendDownloadHandler extends Handler {

    private final SoftwareCommendService service;

    SoftwareCommendDownloadHandler(SoftwareCommendService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.notificationManager.cancel(R.string.download);
        if (msg.what == 1) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(install);
        } else {
            Toast.makeText(service, R.string.software_download_failed, Toast.LENGTH_SHORT).show();
        }
        service.stopSelf();
    }
}
