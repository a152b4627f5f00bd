/*
 * Downloads a file whose URL arrives as the "downloadurl" intent extra and saves it under a
 * download/ path as a .apk name taken from that URL. Before the download starts, it posts a
 * notification that opens SoftwareCommendLoadingDialog when tapped. The transfer runs through the
 * DownloadManager GET instance, and progress is reported to a SoftwareCommendDownloadCallback
 * bound to this service. The service cannot be bound and is used only as a started service.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nd.android.pandareader.R;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.HttpMethod;

public class SoftwareCommendService extends Service {

	private String downloadUrl = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service and cannot bind to it.
		return null;
	}

	NotificationManager notificationManager;

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent or a missing extra leaves downloadUrl null, and the method then returns
		// without notifying or downloading.
		downloadUrl = intent == null ? null : intent
				.getStringExtra("downloadurl");
		if (downloadUrl == null) {
			return;
		}
		// Worked example: "a/b?f_id=42" gives "b?f_id=42" after the last slash, then "42" after
		// "f_id=", then "42.apk", and downloadPath becomes "download/42.apk".
		apkFileName = downloadUrl
				.substring(downloadUrl.lastIndexOf("/") + 1);
		if (apkFileName.contains("f_id=")) {
			apkFileName = apkFileName
					.substring(apkFileName.indexOf("f_id=") + 5);
		}
		apkFileName = apkFileName + ".apk";
		downloadPath = "download/" + apkFileName;
		String tickerText = this.getString(
				R.string.software_download_label, apkFileName);
		Notification notification = new Notification(R.drawable.download,
				tickerText, System.currentTimeMillis());
		// Tapping the notification opens SoftwareCommendLoadingDialog.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, SoftwareCommendLoadingDialog.class), 0);
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.download).setTicker(tickerText)
				.setContentTitle(this.getText(R.string.download)).setContentText(tickerText).setContentIntent(contentIntent).build();
		// The notification id is always R.string.download, so each new download replaces the
		// previous notification instead of adding another one.
		notificationManager.notify(R.string.download, notification);

		DownloadManager.getInstance(
				HttpMethod.get)
				.download(downloadUrl, downloadPath, new SoftwareCommendDownloadCallback(this));

	}

	String downloadPath = null;
	private String apkFileName = null;
	Handler handler = new SoftwareCommendDownloadHandler(this);

}
