/*
 * Downloads account data from a remote service, turns the bytes into a response object of a class
 * chosen at construction, caches first pages on disk, and reports results through messages handled
 * in handleMessage. The pullNdData overloads submit getNdData to PersonalHelper's executor.
 * getNdData checks preconditions, downloads from the URL that getUrl builds, creates the response
 * by reflection, and posts code 2101 on success or 2102 on failure. handleMessage then calls the
 * listener carried with the request, or the instance's default listener. The static methods build
 * one-off request URLs and pass them to PersonalHelper.pullResult with an action code. Lists of
 * send and delete messages are loaded lazily from MessageDBHelper, and the add and delete methods
 * change the list and the database together.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.ApiUrls;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ServiceUrlResolver;
import com.nd.android.pandareader.download.DownloadConnectListener;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.AppLogger;
import com.nd.android.pandareaderlib.util.UrlEncoder;
import com.nd.android.pandareaderlib.parser.ndb.ImeiUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdPersonalData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MetaDetailRetractor extends Retractor {

	/**
	 * The query type is formatted into the query string, so qt=5 ends the URL with "?qt=5"; reset
	 * rebuilds it the same way.
	 */
	public final static String RETRACT_URL = ApiUrls.SERVICE_HOST
			+ "Service/AccountInfoService.aspx?qt=%s";
	public static final String PATH_FORMAT_DATA = "temp/%1$s.dat";
	public static final String URL_FORMAT_ALL_FAVORITE = "%1$s&resType=%2$d&imei=%3$s";	
	public static final String URL_FORMAT_FAVORITE = "%1$s&bookid=%2$s&resType=%3$d&imei=%4$s";
	public static final String URL_FORMAT_RE_NICK_NAME = "%1$s&newname=%2$s";
	public static final String URL_FORMAT_URGE_UPDATE_COUNT = "%1$s&urgeUpdateCount=%2$d";			
	/**
	 * getUrl appends each ContentValues entry with this format, so key "pi" with value 1 adds
	 * "&pi=1".
	 */
	public static final String URL_PARAS_FORMAT = "&%1$s=%2$s";
	public static final String URL_UPDATE_MESSAGE_STATE = "%1$s&sendid=%2$s&recid=%3$s";
	public static final String URL_FORMAT_DELETE_MESSAGE = "%1$s&autoid=%2$s&sendid=%3$s&recid=%4$s";
	
	/**
	 * Must have a public constructor taking byte[] whose result casts to BaseNdData; getNdData and
	 * getCacheData create it by reflection, and a null class makes checkCondition return -104.
	 */
	private Class clazz;
	private String qtUrl;
	/**
	 * Lazily filled by getSendMessageEntrys with flag-1 entries from the database and then kept
	 * until releaseSendMessageEntrys.
	 */
	private ArrayList sendEntrysList;
	/**
	 * Lazily filled by getDeleteMessageEntrys with flag-2 entries, the same flag addDeleteMessage
	 * writes.
	 */
	private ArrayList deleteEntrysList;
	
	private NdPersonalData.Entry metadata;
	/**
	 * A value of -1 makes getUrl use metadata.data as the base URL instead of qtUrl.
	 */
	private int qt = -1;
	
	/**
	 * Written by the download callback on the worker thread and reset to -1 in handleMessage;
	 * cancel aborts this session while it is not -1.
	 */
	int downloadSessionId = -1;
	
	/**
	 * Fallback listener, used only when the request did not carry its own; release sets it to
	 * null.
	 */
	OnRetractListener retractListener;
	
	public static MetaDetailRetractor createRetractor(Class clazz,int qt){
        return new MetaDetailRetractor(clazz,qt);
    }
	
	/**
	 * Returns false when autoId is "1000000" or senderId is "99999"; any other pair, nulls
	 * included, gives true.
	 */
	public static boolean checkMsgId(String autoId,String senderId) {
		return !"1000000".equals(autoId) && !"99999".equals(senderId);
	}

	private MetaDetailRetractor(Class clazz,int qt) {
		super();
		this.clazz = clazz;
		this.qt = qt;
		qtUrl = String.format(RETRACT_URL, qt);
	}
	
	/**
	 * Exceptions from closing are logged and not rethrown, so callers can use this in finally
	 * blocks.
	 */
	private void close(MessageDBHelper dbHelper) {
		if (dbHelper != null) {
			try {
				dbHelper.close();
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
	}
	
	/**
	 * Blocks on the download, so it is meant to run off the handler thread. Result codes are -103
	 * not logged in, -100 no network, -104 no class, -102 empty download, -108 construction
	 * failed. Success posts 2101 and failure posts 2102 with the code in arg1. The parsed entity
	 * is also returned to the caller.
	 */
	final BaseNdData getNdData(final ContentValues values,OnRetractListener.PullFlag flag,OnRetractListener retractListener) {
		BaseNdData entity = null;
		int resultCode = checkCondition();		
		if (resultCode == 0) {			
			byte[] data = DownloadManager.getInstance().download(getUrl(values),new DownloadConnectListener() {				
				@Override
				public void onConnected(int sessionId) {
					// Saving the session id lets cancel abort this download while it is still
					// running.
					downloadSessionId = sessionId;					
				}
			});			
			if (data != null && data.length > 0) {
				try {
					entity = (BaseNdData) clazz.getConstructor(byte[].class).newInstance(data);
					
					// only the first page is cached
					if (entity.resultState == 10000 && (values == null || Integer.valueOf(1).equals(values.getAsInteger("pi")))) {						
						PersonalHelper.asyncSaveNdData(data,
								PersonalHelper.getNdDataPath(qt,metadata != null ? metadata.data : "" ,values));						
					}
					
					// The Enta bundles qt, the entity, the flag and the per-request listener, so
					// handleMessage needs no instance state except the fallback listener.
					sendMessage(obtainMessage(2101, new OnRetractListener.Enta(qt, entity,flag,retractListener)));
				} catch (Exception e) {
					AppLogger.logError(e);
					resultCode = -108;
				}
			} else {
				resultCode = -102;
			}
		}
		if (resultCode != 0) {
			// entity may be null here; the listener receives only the code from arg1 and the flag.
			sendMessage(obtainMessage(2102, resultCode, 0, new OnRetractListener.Enta(qt, entity,flag,retractListener)));
		}
		return entity;
	}

	private String getUrl(ContentValues values) {		
		// With qt -1 and metadata set, metadata.data is the base URL; otherwise it is the
		// formatted qtUrl.
		StringBuilder url = new StringBuilder(ServiceUrlResolver.resolve(qt == -1 ? (metadata != null ? metadata.data : qtUrl) : qtUrl));
		if (values != null && values.size() > 0) {
			Map.Entry<String, Object> entry = null;
			Object value = null;
			String key = null;
			// Null entries and empty keys are skipped. A null value becomes "&key=". Values are
			// appended as toString() text without encoding, so callers pass values that are
			// already URL-safe.
			for (Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator(); iterator.hasNext();) {
				entry = iterator.next();
				if (entry == null) {
					continue;
				}
				key = entry.getKey();
				if (TextUtils.isEmpty(key)) {
					continue;
				}
				value = entry.getValue();
				url.append(String.format(URL_PARAS_FORMAT, key,
						value == null ? "" : value.toString()));
			}
		}
		return url.toString();
	}

	public static void reNickName(String nickName,OnRetractListener retractListener) {
		if (!TextUtils.isEmpty(nickName)) {
			try {
				// If encoding throws, the error is logged and the unencoded name is sent; an empty
				// name sends no request and calls no listener.
				nickName = UrlEncoder.encode(nickName,"utf-8");
			} catch (Exception e) {
				AppLogger.logError(e);
			}
			if (!TextUtils.isEmpty(nickName)) {
				PersonalHelper.pullResult(2002,
						String.format(URL_FORMAT_RE_NICK_NAME, ServiceUrlResolver.resolve(ApiUrls.RE_NICK_NAME_URL),nickName),
						null,retractListener);
			}
		}
	}

	public static void removeAllFavorite(int resType,final OnRetractListener.PullFlag flag,final OnRetractListener retractListener) {
		// Action code 3005 goes to pullResult; the device IMEI is appended as the last parameter.
		PersonalHelper.pullResult(3005,
				String.format(URL_FORMAT_ALL_FAVORITE, ServiceUrlResolver.resolve(ApiUrls.REMOVE_ALL_FAVORITE_URL),resType,ImeiUtils.getImei(ApplicationInit.appContext)),
				flag,retractListener);
	}
	
	public static void removeAllMessage(OnRetractListener retractListener) {
		PersonalHelper.pullResult(3003,
				ServiceUrlResolver.resolve(ApiUrls.REMOVE_ALL_MESSAGE_URL),
				null,retractListener);
	}
	
	public static void removeFavorite(String oid,int resType,final OnRetractListener.PullFlag flag,final OnRetractListener retractListener) {
		PersonalHelper.pullResult(3004,
				String.format(URL_FORMAT_FAVORITE, ServiceUrlResolver.resolve(ApiUrls.REMOVE_FAVORITE_URL),oid,resType,ImeiUtils.getImei(ApplicationInit.appContext)),
				flag,retractListener);
	}

	public static void removeMyMessage(String autoId,String sendId,String recId,OnRetractListener retractListener) {
		// A missing autoId reports -104 with code 3001 at once, on the caller's thread, without
		// any network request.
		if (TextUtils.isEmpty(autoId)) {
			if (retractListener != null) {
				retractListener.onError(3001, -104, null);
			}			
		} else {
			PersonalHelper.pullResult(3001,
					String.format(URL_FORMAT_DELETE_MESSAGE, ServiceUrlResolver.resolve(ApiUrls.DELETE_MY_MESSAGE_URL),autoId,sendId,recId),
					null,retractListener);
		}				
	}
	
	public static void removeMyMessageList(String autoId,String sendId,String recId,OnRetractListener retractListener) {
		// Only sendId and recId are required; an empty autoId is still sent as "&autoid=".
		if (TextUtils.isEmpty(sendId) || TextUtils.isEmpty(recId)) {
			if (retractListener != null) {
				retractListener.onError(3002, -104, null);
			}
		} else {
			PersonalHelper.pullResult(3002,
					String.format(URL_FORMAT_DELETE_MESSAGE, ServiceUrlResolver.resolve(ApiUrls.DELETE_MY_MESSAGE_LIST_URL),autoId,sendId,recId),
					null,retractListener);
		}		
	}

	public static void sendMeaasge(String sendId,String nickName,String content,OnRetractListener retractListener) {
		// All three fields are required before encoding. An encoding failure is logged and the
		// remaining values are sent as they stand.
		if (TextUtils.isEmpty(sendId) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(content)) {
			if (retractListener != null) {
				retractListener.onError(2003, -104, null);
			}
		} else {			
			try {
				nickName = UrlEncoder.encode(nickName,"utf-8");
				content = UrlEncoder.encode(content,"utf-8");
			} catch (Exception e) {
				AppLogger.logError(e);
			}
			if (!TextUtils.isEmpty(sendId)) {
				StringBuilder data = new StringBuilder(ServiceUrlResolver.resolve(ApiUrls.SEND_MESSAGE_URL));
				data.append("&sendid=").append(sendId)
					.append("&nickname=").append(nickName)
					.append("&content=").append(content);
				PersonalHelper.pullResult(2003, data.toString(),null,retractListener);
			}
		}						
	}	
	
	public static void updateMessageState(String sendId,String recId,OnRetractListener retractListener) {
		if (TextUtils.isEmpty(sendId)) {
			if (retractListener != null) {
				retractListener.onError(2004, -104, null);
			}
		} else {
			PersonalHelper.pullResult(2004,
					String.format(URL_UPDATE_MESSAGE_STATE, ServiceUrlResolver.resolve(ApiUrls.UPDATE_MESSAGE_STATE_URL),sendId,recId),null,retractListener);
		}						
	}

	public static void urgeUpdateCount(int count,OnRetractListener retractListener) {
		// A count of zero or less sends nothing and calls no listener.
		if (count > 0) {
			PersonalHelper.pullResult(2001,
					String.format(URL_FORMAT_URGE_UPDATE_COUNT, ServiceUrlResolver.resolve(ApiUrls.URGE_UPDATE_COUNT_URL),count),null,retractListener);
		}		
	}

	/**
	 * Loads both in-memory lists before opening the database. Entries without a server id, or with
	 * either placeholder id, are local sends: only the first matching entry is removed from the
	 * send list, and nothing is written. Other entries are marked flag 2, added to the delete list
	 * and stored through one writable database, which is closed in finally.
	 */
	public void addDeleteMessage(String sendId,String recId,ArrayList messages) {
		if (messages != null && !messages.isEmpty()) {
			MessageDBHelper dbHelper = null;
			SQLiteDatabase writableDatabase = null;
			try {
				ArrayList deleteMessages = getDeleteMessageEntrys();
				ArrayList sendMessages = getSendMessageEntrys(sendId,recId);
				NdMessageData.Entry me;
				dbHelper = new MessageDBHelper();
				writableDatabase = dbHelper.getWritableDatabase();
				for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
					me = (NdMessageData.Entry) iterator.next();
					if (me == null) {
						continue;
					}
					// messages without a server id are local send messages
					if (TextUtils.isEmpty(me.autoId) 
							|| "__msg_waitting_send".equals(me.autoId)
							|| "__msg_sended".equals(me.autoId)) {
						if (sendMessages != null && !sendMessages.isEmpty()) {
							for (int i = 0; i < sendMessages.size(); i++) {
								NdMessageData.Entry entry = (NdMessageData.Entry)sendMessages.get(i);
								if(me.equalSendMessage(entry)){
									sendMessages.remove(i);
									break;
								}
							}
						}
						continue;
					}
					deleteMessages.add(me);
					// Flag 2 is the value getDeleteMessageEntrys loads and addMessage files into
					// the delete list.
					me.flag = 2;
					dbHelper.addMessage(writableDatabase,me);
				}		
			} catch (Exception e) {
				AppLogger.logError(e);
			} finally {
				dbHelper.close(writableDatabase);
				close(dbHelper);
			}
		}			
	}
	
	public void addDeleteMessage(ArrayList messages) {
		// Null ids matter only if the send list has not been loaded yet, because
		// getSendMessageEntrys uses them only on its first load.
		addDeleteMessage(null,null,messages);		
	}
	
	public void addMessage(NdMessageData.Entry me) {
		if (me != null) {
			// Flag 1 goes to the send list and flag 2 to the delete list; any other flag is stored
			// only in the database.
			if (me.flag == 1) {
				getSendMessageEntrys(me.sendId,me.recId).add(me);
			} else if (me.flag == 2){
				getDeleteMessageEntrys().add(me);
			}
			MessageDBHelper dbHelper = null;
			try {
				dbHelper = new MessageDBHelper();
				dbHelper.addMessage(me);				
			} catch (Exception e) {
				AppLogger.logError(e);
			} finally {
				close(dbHelper);
			}
		}
	}
	
	/**
	 * Removing the pending 2100 to 2102 messages after aborting the download keeps a listener from
	 * being called for this request.
	 */
	public void cancel() {
		if (downloadSessionId != -1) {
			DownloadManager.cancelSession(downloadSessionId);
		}
		removeMessages(2100);
		removeMessages(2101);
		removeMessages(2102);
	}
	
	/**
	 * Login is checked first, so a logged-out user without network gets -103, not -100.
	 */
	public int checkCondition() {
		int resultCode = 0;		
		if (!SessionManager.isLoggedIn()) {
			resultCode = -103;
		} else if (!DownloadManager.isNetworkAvailable()) {
			resultCode = -100;
		} else if(clazz == null) {
			resultCode = -104;
		}		
		return resultCode;	
	}
	
	/**
	 * Entries older than timeMax are collected first and removed afterwards, so the list is not
	 * changed while it is being iterated. The database rows are then deleted by the same cutoff. A
	 * timeMax of zero or less does nothing.
	 */
	public void cleanDeleteMessage(long timeMax) {
		if (timeMax > 0) {
			MessageDBHelper dbHelper = null;
			try {
				ArrayList deleteMessages = getDeleteMessageEntrys();
				ArrayList pendingRemove = new ArrayList();
				NdMessageData.Entry me = null;
				for (Iterator iterator = deleteMessages.iterator(); iterator.hasNext();) {
					me = (NdMessageData.Entry) iterator.next();
					if (me == null) {
						continue;
					}
					if (me.sendTime < timeMax) {
						pendingRemove.add(me);
					}
				}
				deleteMessages.removeAll(pendingRemove);
				pendingRemove.clear();
				dbHelper = new MessageDBHelper();
				dbHelper.deleteMessageFormTime(timeMax);
			} catch (Exception e) {
				AppLogger.logError(e);
			} finally {
				close(dbHelper);
			}
		}
	}

	public void deleteMessage(NdMessageData.Entry me) {
		if (me != null) {
			// Mirrors addMessage: flag 1 removes the first equalSendMessage match and flag 2
			// removes by equals; the database row is then deleted for every flag.
			if (me.flag == 1) {
				ArrayList sendMessages = getSendMessageEntrys(me.sendId,me.recId);
				if (sendMessages != null && !sendMessages.isEmpty()) {
					for (int i = 0; i < sendMessages.size(); i++) {
						NdMessageData.Entry entry = (NdMessageData.Entry)sendMessages.get(i);
						if (me.equalSendMessage(entry)) {
							sendMessages.remove(i);
							break;
						}
					}
				}	
			} else if (me.flag == 2){
				getDeleteMessageEntrys().remove(me);
			}
			MessageDBHelper dbHelper = null;
			try {
				dbHelper = new MessageDBHelper();
				dbHelper.deleteMessage(me);				
			} catch (Exception e) {
				AppLogger.logError(e);
			} finally {
				close(dbHelper);
			}
		}
	}

	/**
	 * Reads the file that getNdData cached, with no age check (isOverdue does that). Returns null
	 * when the file is missing or empty or when construction fails.
	 */
	public BaseNdData getCacheData(ContentValues values) {
		byte[] data = PersonalHelper.getNdData(PersonalHelper.getNdDataPath(qt,metadata != null ? metadata.data : "" ,values));
		if (data != null && data.length > 0) {
			try {				
				return (BaseNdData) clazz.getConstructor(byte[].class).newInstance(data);
			} catch (Exception e) {
				AppLogger.logError(e);
			}
		}
		return null;
	}
	
	public ArrayList getDeleteMessageEntrys(){
		if (deleteEntrysList == null) {
			// Double-checked so that only one thread loads from the database. A failed load leaves
			// an empty list, which stays cached because releaseDeleteMessageEntrys ignores empty
			// lists.
			synchronized (this) {
				if (deleteEntrysList == null) {
					deleteEntrysList = new ArrayList();
					MessageDBHelper dbHelper = null;
					try {
						dbHelper = new MessageDBHelper();					
						ArrayList result = dbHelper.getMessageEntrys(2);
						if (result != null && !result.isEmpty()) {
							deleteEntrysList.addAll(result);
						}		
					} catch (Exception e) {
						AppLogger.logError(e);
					} finally {
						close(dbHelper);
					}
				}
			}		
		}
		return deleteEntrysList;	
	}

	public BaseNdData getNdData(ContentValues values) {
		return getNdData(values, null,null);
	}
	
	/**
	 * Flag-3 entries are read fresh on every call and never cached; the result is null if the
	 * database call throws.
	 */
	public ArrayList getResponeMessageEntrys(String sendId,String recId) {
		ArrayList entrys = null;
		MessageDBHelper dbHelper = null;
		try {
			dbHelper = new MessageDBHelper();
			entrys = dbHelper.getMessageEntrys(sendId,recId,3);				
		} catch (Exception e) {
			AppLogger.logError(e);
		} finally {
			close(dbHelper);
		}
		return entrys;
	}

	public ArrayList getSendMessageEntrys(String sendId,String recId) {
		// sendId and recId take effect only on the first load; later calls return the same list
		// whatever ids are passed.
		if (sendEntrysList == null) {
			synchronized (this) {
				if (sendEntrysList == null) {
					sendEntrysList = new ArrayList();
					MessageDBHelper dbHelper = null;
					try {
						dbHelper = new MessageDBHelper();					
						ArrayList result = dbHelper.getMessageEntrys(sendId,recId,1);
						if (result != null && !result.isEmpty()) {
							sendEntrysList.addAll(result);
						}		
					} catch (Exception e) {
						AppLogger.logError(e);
					} finally {
						close(dbHelper);
					}
				}
			}		
		}
		return sendEntrysList;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2101) {			
			if(msg.obj != null && msg.obj instanceof OnRetractListener.Enta){
				OnRetractListener.Enta entn = (OnRetractListener.Enta) msg.obj;
				// The listener is chosen at delivery time, so after release the fallback is null
				// and only a per-request listener is called.
				OnRetractListener listener = entn.retractListener != null ? entn.retractListener : retractListener;
				if (listener != null) {
					listener.onPulled(entn.qt, entn.ndData,entn.flag);
				}
			}
			// The download has finished, so cancel should no longer abort this session.
			downloadSessionId = -1;					
		} else if(msg.what == 2102) {
			if(msg.obj != null && msg.obj instanceof OnRetractListener.Enta){
				OnRetractListener.Enta entn = (OnRetractListener.Enta) msg.obj;
				OnRetractListener listener = entn.retractListener != null ? entn.retractListener : retractListener;
				if (listener != null) {
					listener.onError(entn.qt, msg.arg1, entn.flag);
				}
			}
			downloadSessionId = -1;				
		} 
	}

	public boolean isOverdue(ContentValues values) {		
		final String path = PersonalHelper.getNdDataPath(qt,metadata != null ? metadata.data : "" ,values);
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// cached data is valid for ten minutes
			if (file.exists() && (System.currentTimeMillis() - file.lastModified()) < 600000L) {
				return false;
			}
		}
		return true;
	}

	public Future pullNdData(final ContentValues values) {
		// The Future's get returns the same entity getNdData returns, or null when preconditions
		// or parsing fail.
		return PersonalHelper.getExecutor().submit(new Callable<BaseNdData>() {			
			@Override
			public BaseNdData call() {
				// The listener field is read when the result is delivered, so a released listener is
				// not called.
				return getNdData(values, null,null);
			}
		});
	}
	/**
	 * The flag is passed through the Enta to onPulled or onError, so callers can tell which pull a
	 * callback belongs to.
	 */
	public Future pullNdData(final ContentValues values,OnRetractListener.PullFlag flag) {
		return PersonalHelper.getExecutor().submit(new Callable<BaseNdData>() {			
			@Override
			public BaseNdData call() {
				return getNdData(values, flag, null);
			}
		});
	}
	
	public Future pullNdData(final ContentValues values,final OnRetractListener retractListener) {
		return PersonalHelper.getExecutor().submit(new Callable<BaseNdData>() {			
			@Override
			public BaseNdData call() {
				return getNdData(values, null,retractListener);
			}
		});
	}

	/**
	 * The listener is cleared before cancel, so a message that is already being dispatched finds
	 * no fallback listener.
	 */
	public void release() {
		retractListener = null;
		cancel();		
	}

	public void releaseDeleteMessageEntrys() {
		// A cleared list is set to null so the next getDeleteMessageEntrys reloads it from the
		// database.
		if (deleteEntrysList != null && !deleteEntrysList.isEmpty()) {
			deleteEntrysList.clear();
			deleteEntrysList = null;
		}	
	}

	public void releaseSendMessageEntrys() {
		if (sendEntrysList != null && !sendEntrysList.isEmpty()) {
			sendEntrysList.clear();
			sendEntrysList = null;
		}
	}

	/**
	 * Lets one instance serve another query type; the cached message lists, metadata and download
	 * session are kept.
	 */
	public void reset(Class clazz, int qt,OnRetractListener retractListener) {
		this.clazz = clazz;
		this.qt = qt;
		this.qtUrl = String.format(RETRACT_URL, qt);
		this.retractListener = retractListener;
	}

	/**
	 * metadata.data is the base URL when qt is -1 and is also part of every cache path.
	 */
	public void setMetadata(NdPersonalData.Entry metadata) {
		this.metadata = metadata;		
	}

	public void setOnRetractListener(OnRetractListener retractListener) {
		this.retractListener = retractListener;
	}

	/**
	 * Only the database row is updated; an entry held in the in-memory send list stays as it was.
	 */
	public void updateSendMessage(NdMessageData.Entry old,NdMessageData.Entry newNmdE) {
		if (old != null && newNmdE != null) {
			MessageDBHelper dbHelper = null;
			try {
				dbHelper = new MessageDBHelper();
				dbHelper.updateSendMessage(old,newNmdE);				
			} catch (Exception e) {
				AppLogger.logError(e);
			} finally {
				close(dbHelper);
			}
		}
	}
}
