/*
 * Fetches the personal-centre data over the network on PersonalHelper's executor and caches a
 * successful response to a file keyed by QT_PERSONAL. Results return to the Handler's thread as
 * MSG_PULL_DATA or MSG_ON_ERROR messages, which handleMessage passes to the listener stored in
 * each Enta. downloadSessionId and periodsFuture are shared between the worker and cancel so that
 * a pending download or task can be aborted. getMetadatas merges local entries with the server's
 * extended entries and orders them by orderBy.
 */
package com.nd.android.pandareader.zone.personal;

import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.ApiUrls;
import com.nd.android.pandareader.common.ServiceUrlResolver;
import com.nd.android.pandareader.download.DownloadConnectListener;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.AppLogger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.NdPersonalData.Entry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 个人中心数据抓取类
 * 
 * 
 */
public class PersonalRetractor extends Retractor {
	private OnRetractListener retractListener;
	/**
	 * Written from the download thread inside onConnected and read by cancel on another thread,
	 * hence volatile. A value of -1 means no download is known to be in progress.
	 */
	volatile int downloadSessionId = -1;

	/**
	 * 个人中心下挂在项的列表
	 */
	private ArrayList metadatas = new ArrayList();
	private Future periodsFuture;

	private PersonalRetractor() {

	}

	public static PersonalRetractor createPersonalRetractor() {
		return new PersonalRetractor();
	}

	/**
	 * 设置数据回调侦听
	 */
	public void setOnRetractListener(OnRetractListener retractListener) {
		this.retractListener = retractListener;
	}

	/**
	 * 取消下载任务、并且不进行回调
	 */
	public void cancel() {
		if (downloadSessionId != -1) {
			DownloadManager.cancel(downloadSessionId);
		}

		if (periodsFuture != null && !periodsFuture.isDone()) {
			this.periodsFuture.cancel(true);
		}
		this.periodsFuture = null;

		// Dropping queued messages means no callback arrives after cancel, even when the worker
		// has already posted its result.
		removeMessages(MSG_UPDATE_DATA);
		removeMessages(MSG_PULL_DATA);
		removeMessages(MSG_ON_ERROR);
		System.gc();
	}

	/**
	 * 海量的获取个人信息的检测
	 * 
	 * @return
	 */
	public int checkCondition() {
		// Login is checked before the network, so a logged-out user without a connection gets
		// ECODE_NONE_LOGIN.
		int errorCode = 0;
		if (!SessionManager.isLoggedIn()) {
			return ECODE_NONE_LOGIN;
		}
		// 确保网络正常
		if (!DownloadManager.isNetworkAvailable()) {
			return ECODE_NETWORK_NOT_ALIVE;
		}

		return errorCode;
	}

	/**
	 * 获取缓存数据
	 * 
	 * @return
	 */
	public NdPersonalData getCacheData() {
		// Returns null when the cache file is empty, missing or fails to parse, and logs the parse
		// failure.
		byte[] ndDatas = PersonalHelper.getNdData(PersonalHelper.getNdDataPath(QT_PERSONAL));
		if (ndDatas != null && ndDatas.length > 0) {
			try {
				return new NdPersonalData(ndDatas);
			} catch (Exception e) {
				AppLogger.e(e);
			}
		}
		return null;
	}

	/**
	 * 将本地选项加入到数据中
	 * 
	 * @param ndPersonalData
	 */
	public ArrayList getMetadatas(final NdPersonalData ndPersonalData) {
		ArrayList metadatas = new ArrayList();
		ArrayList temp = PersonalHelper.getLocalMetadatas();
		metadatas.addAll(temp);
		String orderby = null;
		if (ndPersonalData != null) {
			// 移除重复的
			ArrayList diff = ndPersonalData.extendEntryList;
			ArrayList newDiff = new ArrayList(diff != null ? diff.size() : 0);
			if (diff != null && !diff.isEmpty()) {
				if (!metadatas.isEmpty()) {
					for (int i = 0; i < diff.size(); i++) {
						Entry diffEntry = (Entry) diff.get(i);
						for (int j = 0; j < metadatas.size(); j++) {
							Entry localEntry = (Entry) metadatas.get(j);
							// The duplicate test ignores case. A server entry whose alias matches
							// any local entry is collected so the local copy wins.
							if (diffEntry.alias.equalsIgnoreCase(localEntry.alias)) {
								newDiff.add(diffEntry);
								break;
							}
						}
					}
					// This removes the matched entries from ndPersonalData.extendEntryList itself,
					// so the caller's data object is changed.
					diff.removeAll(newDiff);
					if (!diff.isEmpty()) {
						metadatas.addAll(diff);
					}
				} else {
					metadatas.addAll(diff);
				}
			}
			orderby = ndPersonalData.orderBy;
		}

		if (!TextUtils.isEmpty(orderby)) {
			// Example: orderBy "a#b", local entries [b, c] and server entries [B, a]. B duplicates
			// b and is dropped, giving [b, c, a]. c is absent from the list and is removed, giving
			// [b, a]. Sorting by list index gives [a, b]. contains and indexOf are case-sensitive.
			final List orderList = Arrays.asList(orderby.split("#"));
			final ArrayList entries = metadatas;
			// A non-empty orderby can only come from a non-null ndPersonalData, so this line
			// always has data. The one new object becomes the shared parent of every non-null
			// entry.
			NdPersonalData parentData = new NdPersonalData(ndPersonalData);
			ArrayList delEntries = new ArrayList(entries.size());
			for (Entry each : (ArrayList<Entry>) entries) {
				if (each != null) {
					each.parent = parentData;
					if (!orderList.contains(each.alias)) {
						delEntries.add(each);
					}

					/**
					 * 模拟SMS未读信息
					 */
					if (CODE_MESSAGE.equals(each.code)) {
						each.noCount = ndPersonalData.noReadCount;
					}
				}
			}

			entries.removeAll(delEntries);
			// By this point every non-null entry's alias appears in orderList, so indexOf is never
			// -1 for them. Null entries stay in the list and compare as equal.
			Collections.sort(entries, new Comparator<Entry>() {
				public int compare(Entry e1, Entry e2) {
					if (e1 == null || e2 == null) {
						return 0;
					}
					int result = 0;
					int index1 = orderList.indexOf(e1.alias);
					int index2 = orderList.indexOf(e2.alias);
					if (index1 > index2) {
						result = 1;
					} else if (index1 < index2) {
						result = -1;
					}
					return result;
				}
			});
			return entries;
		}
		return metadatas;
	}

	public boolean isOverdue() {
		File file = (new File(PersonalHelper.getNdDataPath(QT_PERSONAL)));
		// The cache counts as stale when the file is missing or was last modified
		// DELAY_UPDATE_DATA (10 minutes) or more ago.
		if (!file.exists() || (System.currentTimeMillis() - file.lastModified()) >= Retractor.DELAY_UPDATE_DATA) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 拉取个人信息，返回从网络获取到的数据
	 * 
	 * @return
	 */
	public BaseNdData getPersonalInfo() {
		BaseNdData ndData = null;
		int errorCode = checkCondition();
		if (errorCode == 0) {
			// Blocks until the download finishes, so this must run off the UI thread. The connect
			// callback records the session so cancel can abort it.
			byte[] temps = DownloadManager.getInstance().downloadBytes(
					ServiceUrlResolver.resolve(ApiUrls.PERSONAL_INFO), new DownloadConnectListener() {
						public void onConnected(int sessionId) {
							downloadSessionId = sessionId;
						}
					});

			if (temps != null && temps.length > 0) {
				try {
					ndData = new NdPersonalData(temps);
					// Only a response whose resultState equals 10000 is cached, but any response
					// that parses is still delivered through MSG_PULL_DATA.
					if (((NdPersonalData) ndData).resultState == 10000) {
						PersonalHelper.asyncSaveNdData(temps, PersonalHelper.getNdDataPath(QT_PERSONAL));
					}

					sendMessage(obtainMessage(MSG_PULL_DATA,
							new OnRetractListener.Enta(QT_PERSONAL, ndData, null, retractListener)));
				} catch (Exception e) {
					AppLogger.e(e);
					errorCode = ECODE_PARSE_DATA_ERROR;
				}
			} else {
				errorCode = ECODE_RESPONES_ERROR;
			}
		}

		// Each call posts exactly one MSG_ON_ERROR, for a precondition, empty-response or parse
		// failure, unless MSG_PULL_DATA was already sent.
		if (errorCode != 0) {
			sendMessage(obtainMessage(MSG_ON_ERROR, new OnRetractListener.Enta(QT_PERSONAL, errorCode, null,
					retractListener)));
		}
		return ndData;
	}

	/**
	 * 拉取个人信息、从网络获取到数据后，会将数据回调给UI线程
	 * 
	 * @return
	 */
	public Future pullPersonalInfo() {
		// The Future's result is the same data delivered to the listener. Keeping it lets cancel
		// interrupt a task that has not finished.
		periodsFuture = PersonalHelper.getExecutor().submit(new Callable<BaseNdData>() {
			public BaseNdData call() {
				return getPersonalInfo();
			}
		});
		return periodsFuture;
	}

	/**********************************************************************************
	 * 将网络上抓取到的数据回调给UI
	 *********************************************************************************/
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PULL_DATA:

			// 拉取到的数据
			if (msg.obj != null && msg.obj instanceof OnRetractListener.Enta) {
				OnRetractListener.Enta enta = (OnRetractListener.Enta) msg.obj;
				if (enta.retractListener != null) {
					enta.retractListener.onPulled(enta.qt, enta.ndData, enta.flag);
				}
			}
			// Cleared after delivery so a later cancel does not target a finished session.
			downloadSessionId = -1;
			break;

		case MSG_UPDATE_DATA:
			break;

		case MSG_ON_ERROR:
			if (msg.obj != null && msg.obj instanceof OnRetractListener.Enta) {
				OnRetractListener.Enta enta = (OnRetractListener.Enta) msg.obj;
				if (enta.retractListener != null) {
					enta.retractListener.onError(enta.qt, enta.resultCode, enta.flag);
				}
			}
			downloadSessionId = -1;
			break;
		}
	}

	public void release() {
		// Queued messages carry their own listener reference in Enta, so clearing this field alone
		// would not stop them. cancel removes them.
		this.retractListener = null;
		cancel();
		if (metadatas != null) {
			metadatas.clear();
			metadatas = null;
		}
	}

}
