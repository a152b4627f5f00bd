/*
 * Downloads an app package named in a parsed action URL, shows its progress in a status-bar
 * notification, then installs it and opens it once the system reports it installed. onStart either
 * installs a cached .apk at once or starts an AsyncTask that posts the notification and runs the
 * network download into a .temp file, retrying once on error. Download callbacks send messages to
 * DownloadHandler on the service's looper, which redraws the notification, renames the finished
 * file and installs it. The static maps are keyed by the intent's id and shared with
 * cancelDownload, which stops a running download from outside.
 */
package com.baidu.shucheng91.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.netprotocol.NdActionData;
import com.baidu.shucheng91.common.data.ActionCallback;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.download.DownloadCallbacks;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng91.zone.ndaction.NdActionParser;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.ScreenUtil;
import com.nd.android.pandareaderlib.util.hash.HashUtil;
import com.nd.android.pandareaderlib.util.storage.StorageUtil;

import java.io.File;

/**
 * 推送应用下载
 *
 *
 * 下载安装
 */
public class PushAppDownloadService extends Service {
	/**
	 * Holds the last reported percent per download id. An entry also marks that id as in progress,
	 * so a second start for the same id is skipped, and the progress handler reads the value from
	 * here rather than from the message.
	 */
	private static SparseIntArray progressMap = new SparseIntArray();
	/**
	 * Holds the AsyncTask per download id so cancelDownload can cancel it; entries are removed
	 * only there.
	 */
	private static SparseArray<AsyncTask<Void, Void, Integer>> downloadTasks = new SparseArray<AsyncTask<Void, Void, Integer>>();
	/**
	 * Holds the network task id per download id, recorded when the download layer creates its
	 * task, so cancelDownload can stop the transfer itself.
	 */
	private static SparseIntArray pendingProgress = new SparseIntArray();

	/**
	 * Static so the static cancelDownload can clear notifications; it is set in onCreate, so
	 * cancelDownload needs the service to have been created first.
	 */
	private static NotificationManager notificationManager;
	/**
	 * Built anew each time a download starts, then reused by the handler for every later update,
	 * whatever id the message carries.
	 */
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * Processes messages sent from download callbacks; it is created in onCreate on that thread's
	 * looper, which for a service is the main one, so notification and toast work happens there.
	 */
	private DownloadHandler handler;

	private final String tempDir = StorageUtil.getDirectory("temp",
            20971520L);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		handler = new DownloadHandler(Looper.myLooper(), this);

		// Listens for newly added packages so the installed app can be opened; it is unregistered
		// in onDestroy.
		packageReceiver = new PackageReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		this.registerReceiver(packageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		targetPackage = null;
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent != null) {
			// A missing id falls back to 0, so all such starts share id 0.
			final int id = intent.getIntExtra("key_id", 0);
			final String url = intent.getStringExtra("key_url");
			final String href = intent.getStringExtra("key_href");
			// Each start overwrites targetPackage, so only the package of the latest request is
			// opened after install.
			targetPackage = intent.getStringExtra("key_package");

			com.baidu.shucheng91.zone.ndaction.NdActionParser.ParsedAction parsedAction = NdActionParser.ParsedAction
                    .parse(url);
			// Starts whose url does not parse as an action are ignored.
			if (parsedAction != null) {
				final String software_url = parsedAction.getParameter("software_url");
				final String software_name = parsedAction.getParameter("software_name");

				// The file name is the hash of the download URL, so the same URL always maps to
				// the same .temp and .apk paths, which lets a finished download be reused.
				final String savePath = ScreenUtil.formatPath(
                        tempDir)
                        + "/" + new HashUtil().hash(software_url);

				File apkFile = new File(savePath + ".apk");
				// A non-empty .apk left by an earlier finished download is installed directly,
				// with no notification or network work.
				if (apkFile != null && apkFile.exists() && apkFile.length() > 0) {
					installApk(savePath + ".apk", tempDir);
				}else {
					AsyncTask<Void, Void, Integer> downloadTask = new AsyncTask<Void, Void, Integer>(){
						@Override
						protected Integer doInBackground(Void... params) {
							int resultCode = 0;

							// An id already in progressMap has a download running, so nothing is
							// started and the task just returns 0.
							if (progressMap.indexOfKey(id) >= 0){
								resultCode = 0;
							} else {
								notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

								notification = new Notification();

								remoteViews = new RemoteViews(getPackageName(), R.layout.app_dowmload_notification_layout);
								notification.icon = android.R.drawable.stat_sys_download;
								notification.tickerText = software_name + "开始下载";

								remoteViews.setTextViewText(android.support.compat.R.id.title, software_name + "正在下载");
								remoteViews.setImageViewResource(R.id.image, android.R.drawable.stat_sys_download);
								remoteViews.setProgressBar(R.id.progressBar, 100, 0, false);
								remoteViews.setTextViewText(R.id.precent, "0%");

								notification.contentView = remoteViews;

								notification.contentIntent = createContentIntent(id);

								// Registering the id before the download starts makes later starts
								// for it no-ops until completion, failure or cancel removes it.
								progressMap.put(id, 0);
								notificationManager.notify(id, notification);

								final File temp = new File(savePath + ".temp");

								final DownloadCallbacks.ProgressListener<Integer> listener = new DownloadCallbacks.ProgressListener<Integer>() {
									@Override
									public void onTaskCreated(int taskId) {
										super.onTaskCreated(taskId);
										// Stored so cancelDownload can cancel the network task by
										// this id.
										pendingProgress.put(id, taskId);
									}

									@Override
									public void onComplete(Integer result, String MD5) {
										// isCancelled refers to the enclosing AsyncTask, so
										// results arriving after cancelDownload are dropped.
										if (!isCancelled()) {
											sendCompleteMessage(savePath, id, software_name, href);
										}
									}

									@Override
									public void onError(int statusCode, Exception e) {
										// The first error is not reported; the same download is
										// retried once with a second listener, and that listener's
										// error is the one that sends the failure message.
										if (!isCancelled()) {
											DownloadCallbacks.ProgressListener<Integer> listener = new DownloadCallbacks.ProgressListener<Integer>() {
												@Override
												public void onTaskCreated(int taskId) {
													super.onTaskCreated(taskId);
													pendingProgress.put(id, taskId);
												}

												@Override
												public void onProgress(int progress) {
													if (!isCancelled()) {
														// Only every tenth progress unit is sent, scaled
														// down by ten: a progress of 450 sends 45, while 451
														// sends nothing.
														if (progress % 10 == 0) {
															sendProgressMessage(id, progress / 10, software_name);
														}
													}
												}

												@Override
												public void onComplete(Integer result, String MD5) {
													if (!isCancelled()) {
														sendCompleteMessage(savePath, id, software_name, href);
													}
												}

												@Override
												public void onError(int code, Exception exception) {
													if (!isCancelled()) {
														// On the second failure the partial .temp file is
														// deleted and a failure toast is queued.
														sendFailureMessage(id, software_name, temp);
													}
												}
											};
											NetworkUtil.getInstance().download(software_url, savePath + ".temp", false, listener, -1);
										}
									}

									@Override
									public void onProgress(int progress) {
										if (!isCancelled()) {
											if (progress % 10 == 0) {
												sendProgressMessage(id, progress / 10, software_name);
											}
										}
									}
								};
								//先下载到.temp文件，下载完毕后改名为.apk
								if (!isCancelled()) {
									NetworkUtil.getInstance().download(software_url, savePath + ".temp", false, listener, -1);
								}
							}
							// Always 0; onResult ignores it.
							return resultCode;
						}

						@Override
						protected void onPostExecute(Integer integer) {
							onResult(integer);
						}

						protected void onResult(Integer integer) {
						}
					};
					downloadTask.execute();
					// Registered after execute so cancelDownload can find it by id.
					downloadTasks.put(id, downloadTask);
				}
			}
		}
	}

	private PendingIntent createContentIntent(int id){
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(), DownloadAppDialogActivity.class.getName()));
		intent.putExtra("id", id);
		// Using the id as the request code keeps one PendingIntent per download;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		return PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void sendCompleteMessage(String path, int id, String name, String href){
		// Message 2 carries the save path without extension; the handler appends .temp and .apk.
		Message message = handler.obtainMessage(2, path);
		message.arg1 = id;
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("href", href);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private void sendProgressMessage(int id, int precent, String name) {
		// The percent is stored before sending because the handler reads it back from progressMap
		// by id.
		progressMap.put(id, precent);
		Message message = handler.obtainMessage(3, precent);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		message.setData(bundle);
		message.arg1 = id;
		handler.sendMessage(message);
	}

	public void sendFailureMessage(int id, String software_name, File temp){
		if (temp != null && temp.exists() && temp.isFile()) {
			//失败时，清楚path+.temp的下载文件。
			temp.delete();
		}
		// Message 4 shows this text as a toast and clears the id's notification and progress
		// entry.
		Message result = handler.obtainMessage(4, software_name + "下载失败！");
		result.arg1 = id;
		handler.sendMessage(result);
	}
	
    class DownloadHandler extends Handler {
    	private Context context;

		public DownloadHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null)
				return;

			// Codes 0 and 4 both toast msg.obj and drop the id from progressMap; only 4 also
			// removes the notification.
			switch (msg.what) {
				case 0: {
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					progressMap.delete(msg.arg1);
				}
					break;
				case 2: {
					// The href is optional; when present, an action request built from it is
					// pulled before the file is installed.
					String actionUrl = msg.getData().getString("href");
					if (!TextUtils.isEmpty(actionUrl)) {
						pullActionData(actionUrl);
					}

					remoteViews.setTextViewText(android.support.compat.R.id.title, msg.getData().getString("name") + "下载完成");
					remoteViews.setImageViewResource(R.id.image, android.R.drawable.stat_sys_download);
					remoteViews.setProgressBar(R.id.progressBar, 100, 100,
							false);
					remoteViews.setTextViewText(R.id.precent, "100%");
					notification.contentView = remoteViews;
					notification.contentIntent = createContentIntent(msg.arg1);
					notificationManager.notify(msg.arg1, notification);

					// Dropping the id from progressMap lets a later start with the same id
					// download again.
					progressMap.delete(msg.arg1);
					notificationManager.cancel(msg.arg1);

					//下载完毕后，把.temp文件改名为Apk，提示用户安装.
					String path = (String) msg.obj;
					File file = new File(path + ".temp");
					File toFile = new File(path + ".apk");
					// The rename and install happen only when .temp exists, so a repeated
					// completion message for an already renamed file installs nothing.
					if (file != null && file.exists()) {
						file.renameTo(toFile);
						installApk(path + ".apk", tempDir);
						notificationManager.cancel(msg.arg1);
					}
				}
					break;
				case 3: {
					// 下载进度
					int progress = progressMap.get(msg.arg1);
					remoteViews.setTextViewText(android.support.compat.R.id.title, msg.getData().getString("name") + "正在下载");
					remoteViews.setImageViewResource(R.id.image, android.R.drawable.stat_sys_download);
					remoteViews.setProgressBar(R.id.progressBar, 100, progress, false);
					remoteViews.setTextViewText(R.id.precent, progress + "%");
					notification.contentView = remoteViews;
					notification.contentIntent = createContentIntent(msg.arg1);
					notificationManager.notify(msg.arg1, notification);
				}
					break;
				case 4: {
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					progressMap.delete(msg.arg1);
					notificationManager.cancel(msg.arg1);
				}
					break;
				default:
					break;
			}
		}
	}

	private void installApk(String path, String tempDir) {
		// Hands the file path to UrlUtil.install to launch installation.
		UrlUtil.install(this, path);
	}

	private void pullActionData(String url) {
        // Pulls the action built from the href; the result goes to an empty handler, and an error
        // only logs the key.
        new DataPullover().pull(DataPullover.ActionType.ACT, 7001, UrlActionBuilder.build(url), NdActionData.class, null, null, new ActionCallback() {

            @Override
            public void onPulled(int key, Object resultData, DataPullover.ResponseInfo responseInfo) {
                handlePulled(key, (NdActionData) resultData, responseInfo);
            }

            private void handlePulled(int key, NdActionData pulledData, DataPullover.ResponseInfo responseInfo) {
            }

            @Override
            public void onError(int key, int errorCode, DataPullover.ResponseInfo responseInfo) {
                Logger.log(key);
            }
        }, true);
    }

	public static void cancelDownload(int id){
    	// Does nothing unless a task was registered for the id, which happens only when a download
    	// was started rather than served from a cached .apk.
    	if (downloadTasks != null && downloadTasks.indexOfKey(id) >= 0) {
    		AsyncTask asyncTask = downloadTasks.get(id);
    		// Cancelling the AsyncTask makes the listeners' isCancelled checks drop any later
    		// callbacks.
    		asyncTask.cancel(true);
    		downloadTasks.remove(id);
    		
    		if (pendingProgress != null && pendingProgress.indexOfKey(id) >= 0) {
    			// Stops the network transfer itself, using the task id captured in onTaskCreated.
    			com.nd.net.task.TaskController.getInstance().cancel(pendingProgress.get(id), null);
    			pendingProgress.delete(id);
    		}
    		if (progressMap != null) {
    			progressMap.delete(id);
    		}

			// Relies on the notificationManager set in onCreate.
			notificationManager.cancel(id);
    	}
    }

	private String targetPackage;
	private PackageReceiver packageReceiver;

	public class PackageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form package:name; stripping the prefix leaves the
				// package name to compare with targetPackage.
				String packageName = intent.getDataString()
						.substring("package:".length());
				/**
				 * 监听到该应用安装完成后打开该应用
				 */
				if (packageName.equals(targetPackage)) {
					Intent launchIntent = context.getPackageManager()
							.getLaunchIntentForPackage(targetPackage);
					// A package without a launchable activity yields null and is not opened.
					if (launchIntent != null) {
						startActivity(launchIntent);
					}
				}
			}
		}
	}
}
