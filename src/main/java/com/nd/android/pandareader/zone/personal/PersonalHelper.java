/*
 * Loads and caches remote images for personal-zone list rows, downloads and parses network data
 * records, stores raw data on storage, and opens metadata detail screens. Image requests from list
 * rows go through addPullDrawable, which groups holders by hashed drawable name in holderCache so
 * one download serves every row waiting on the same URL. pullDrawable looks in the soft-reference
 * memory cache, then the image file on storage, then downloads to a temporary file. Background
 * work runs on one lazily built thread pool, and results come back through one shared Handler that
 * calls listeners on the thread that created it. finish shuts the pool down and drops the handler,
 * and releaseResource empties the image and name caches; the pool and handler are rebuilt on next
 * use.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.bookshelf.HashUtil;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ImageShape;
import com.nd.android.pandareader.common.DrawableUtil;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.nd.android.pandareader.util.AppUtils;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.nd.android.pandareaderlib.util.storage.StorageUtil;
import com.nd.android.pandareaderlib.util.XmlUtil;
import com.nd.android.pandareaderlib.util.AppLogger;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdPersonalData.Entry;
import com.nd.netprotocol.NdResultData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PersonalHelper {
	/**
	 * Maps a drawable name to the HashSet of ViewHolders waiting for that image; a key being
	 * present means a download was already started, so later holders only join the set instead of
	 * starting another.
	 */
	static HashMap holderCache = new HashMap();
	public static final String PATH_IMAGE = "Images/";
	public static final String PATH_FORMAT_IMAGE = "Images/%1$s";
	public static final String PAHT_TEMP = "temp/";
	/**
	 * Filled by getNdDataPath with the digest of the data name, giving the storage path of a saved
	 * data file.
	 */
	public static final String PATH_FORMAT_DATA = "temp/%1$s.dat";
	/** 数据名格式：用户_类型_前缀 */
	public static final String FORMAT_DATA_NAME = "%1$s_%2$d_%3$s";
	/** 数据名格式：用户_类型_前缀_过滤条件 */
	public static final String FORMAT_DATA_NAME_IS = "%1$s_%2$d_%3$s_%4$s";
	private static final String XPATH_ITEM = "item";
	private static final String XPATH_CODE = "code";
	private static final String XPATH_ALIAS = "alias";
	private static final String XPATH_TITLE = "title";
	private static final String XPATH_ICON = "icon";
	private static final String XPATH_DATA = "data";
	/**
	 * Drawable name to SoftReference of a Drawable, so the collector can reclaim bitmaps under
	 * memory pressure; reads and writes are done under the class lock.
	 */
	private static HashMap imageCache = new HashMap();
	/**
	 * Memo of the prefixed URL key to its hash, so getDrawableName hashes each key once until
	 * releaseResource clears it.
	 */
	private static HashMap urlPathCache = new HashMap();
	/**
	 * Message codes handled by personalHandler; finish removes all three so pending results never
	 * reach listeners after shutdown.
	 */
	private static final int MSG_DRAWABLE_SUCCESS = 2120;
	private static final int MSG_RESULT_SUCCESS = 2110;
	private static final int MSG_RESULT_ERROR = 2111;

	/**
	 * With a bounded queue the pool keeps 5 threads and only grows toward 20 once all 256 queue
	 * slots are full; past that the caller runs the task itself.
	 */
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 20;
	private static final long KEEP_ALIVE_TIME = 500;
	private static final int BLOCKING_QUEUE_SIZE = 256;

	/**
	 * Built lazily by getExecutor and set back to null by finish.
	 */
	private static ThreadPoolExecutor excuter;

	/**
	 * Chooses between releasing and recycling drawables in releaseResource, and is reset to false
	 * after every release.
	 */
	private static boolean isResourceUsed = false;

	/**
	 * Builds a holder with no list view, so the downloaded image is set on the view whatever its
	 * position.
	 */
	public static void addPullDrawable(int position, ImageView imageView, String prefix, String imgUrl,
			OnPullDrawableListener listener) {
		ViewHolder holder = new ViewHolder(null, position, imageView, false, imgUrl);
		holder.pullDrawableListener = listener;
		addPullDrawable(prefix, holder);
	}

	/**
	 * Holders built here carry an image type and shape; type 1001 with a non-null shape makes the
	 * callback scale and shape the bitmap before showing it.
	 */
	public static void addPullDrawable(AbsListView absListView, int position, ImageView imageView,
			boolean isDrawableShowed, String prefix, String imgUrl, int type, ImageShape imageShape,
			OnPullDrawableListener listener) {
		ViewHolder holder = new ViewHolder(absListView, position, imageView, isDrawableShowed, imgUrl, type, imageShape);
		holder.pullDrawableListener = listener;
		addPullDrawable(prefix, holder);
	}

	public static void addPullDrawable(AbsListView absListView, int position, ImageView imageView,
			boolean isDrawableShowed, String prefix, String imgUrl, OnPullDrawableListener listener) {
		ViewHolder holder = new ViewHolder(absListView, position, imageView, isDrawableShowed, imgUrl);
		holder.pullDrawableListener = listener;
		addPullDrawable(prefix, holder);
	}

	/**
	 * Nothing happens when the holder already shows its image, has no view, or has an empty URL. A
	 * download starts only when no set exists for the name and neither memory nor storage has a
	 * usable drawable. When a usable cached drawable exists and nothing is pending, the holder is
	 * not registered and its view is not changed here.
	 */
	public static void addPullDrawable(final String prefix, ViewHolder holder) {
		if (holder == null || holderCache == null) {
			return;
		}
		if (!holder.isDrawableShowed && holder.imageView != null && !TextUtils.isEmpty(holder.imageUrl)) {
			String drawableName = getDrawableName(prefix, holder.imageUrl);
			if (!holderCache.containsKey(drawableName)) {
				if(DrawableUtil.isDrawableUnusable(getDrawable(prefix, holder.imageUrl))) {
					holderCache.put(drawableName, new HashSet());
					// One download per name, run with defId 0 and the position of the first
					// holder; the callback runs on the handler's thread.
					pullDrawable(holder.position, prefix, holder.imageUrl, 0, new OnPullDrawableListener() {

						@Override
						public void onPulled(int position, Drawable drawable, String imgUrl) {
							if (TextUtils.isEmpty(imgUrl)) {
								return;
							}
							String drawableName = getDrawableName(prefix, imgUrl);
							// The set is removed before use so a later request for the same name
							// starts a fresh download; when the download yielded null the waiting
							// holders are simply dropped and can retry.
							HashSet set = (HashSet) holderCache.remove(drawableName);
							if (drawable == null || set == null || set.isEmpty()) {
								return;
							}
							Iterator iter = set.iterator();
							while (iter.hasNext()) {
								ViewHolder holder = (ViewHolder) iter.next();
								if (holder == null) {
									continue;
								}
								if (holder.imageView == null) {
									continue;
								}
								// A reused row may since have been bound to another URL, so only
								// holders still asking for this URL are updated.
								if (imgUrl.equals(holder.imageUrl)) {
									if (holder.absListView != null) {
										int firstVisiblePosition = holder.absListView.getFirstVisiblePosition();
										int lastVisiblePosition = holder.absListView.getLastVisiblePosition();
										// 只更新可见范围内的条目
										if (holder.position >= firstVisiblePosition
												&& holder.position <= lastVisiblePosition) {
											// The drawable came from pullDrawable with defId 0, so
											// when non-null it is a BitmapDrawable and the cast
											// holds; it is scaled to the shape's width and height
											// and then passed through DrawableUtil.shapeBitmap.
											if (holder.imageType == 1001 && holder.imageShape != null) {
												Bitmap sourceBitmap = ((BitmapDrawable) drawable.mutate()).getBitmap();
												Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
														holder.imageShape.width, holder.imageShape.height, true);
												Bitmap newBitmap = DrawableUtil.shapeBitmap(scaledBitmap,
														holder.imageShape.width, holder.imageShape.height);
												holder.imageView.setImageBitmap(newBitmap);
											} else {
												holder.imageView.setImageDrawable(drawable.mutate());
											}
											// Only rows updated while visible are marked shown;
											// off-screen rows stay unmarked so binding them again
											// requests the image again.
											holder.isDrawableShowed = true;
										}
									} else {
										if (holder.imageType == 1001 && holder.imageShape != null) {
											Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
											Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
													holder.imageShape.width, holder.imageShape.height, true);
											Bitmap newBitmap = DrawableUtil.shapeBitmap(scaledBitmap,
													holder.imageShape.width, holder.imageShape.height);
											holder.imageView.setImageBitmap(newBitmap);
										} else {
											holder.imageView.setImageDrawable(drawable);
										}
									}
									// The holder's own listener is told for every matching holder,
									// visible or not.
									if (holder.pullDrawableListener != null) {
										holder.pullDrawableListener.onPulled(holder.position,
												drawable.mutate(), holder.imageUrl);
									}
								}
							}
						}
					});
				}
			}
			// The holder joins the set whether this call or an earlier one started the download.
			HashSet set = (HashSet) holderCache.get(drawableName);
			if(set != null) {
				set.add(holder);
			}
		}
	}

	/**
	 * Runs on the pool: replaces the file with the given bytes and, if any step throws, deletes
	 * the partly written file so it is not read back later.
	 */
	public static void asyncSaveNdData(final byte[] ndData, final File file) {
		if (file == null) {
			return;
		}
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Removing the old file lets createNewFile start empty; a new file instead needs
				// its parent directories created first.
				if (file.exists()) {
					file.delete();
				} else {
					file.getParentFile().mkdirs();
				}
				BufferedOutputStream bos = null;
				try {
					file.createNewFile();

					bos = new BufferedOutputStream(new FileOutputStream(file));
					bos.write(ndData, 0, ndData.length);
					bos.flush();

				} catch (Exception e) {
					AppLogger.error(e);
					if (file.exists()) {
						file.delete();
					}
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
							AppLogger.warn(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Null or empty data and an empty path are dropped here before any task is queued.
	 */
	public static void asyncSaveNdData(byte[] ndData, String filePath) {
		if (ndData == null || ndData.length <= 0) {
			return;
		}
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		asyncSaveNdData(ndData, new File(filePath));
	}

	/**
	 * Returns 0 when logged in and the network is available; login is checked first, so with both
	 * failing the result is -103, and with only the network missing it is -100.
	 */
	public static int checkCondition() {
		int resultCode = 0;
		if (!SessionManager.isLoggedIn()) {
			resultCode = -103;
		} else if (!DownloadManager.isNetworkAvailable()) {
			resultCode = -100;
		}
		return resultCode;
	}

	/**
	 * shutdown lets queued tasks finish, but those tasks check personalHandler for null before
	 * sending, so once it is cleared their results are dropped along with the messages removed
	 * here.
	 */
	public static void finish() {
		if (excuter != null && !excuter.isShutdown()) {
			excuter.shutdown();
			excuter = null;
		}
		if (personalHandler != null) {
			personalHandler.removeMessages(MSG_RESULT_SUCCESS);
			personalHandler.removeMessages(MSG_RESULT_ERROR);
			personalHandler.removeMessages(MSG_DRAWABLE_SUCCESS);
			personalHandler = null;
		}
	}

	/**
	 * Treats the medal string as an image URL with no prefix and only looks in the caches, never
	 * the network.
	 */
	public static Drawable getDrawable(String medal) {
		return getDrawable(null, medal);
	}

	/**
	 * Looks up a drawable resource by name; an empty name or an unknown one (getIdentifier gives
	 * 0) falls back to defId, e.g. medal "" gives id 0 and so resId = defId.
	 */
	public static Drawable getDrawable(String medal, int defId) {
		int id = 0;
		if (!TextUtils.isEmpty(medal)) {
			id = ApplicationInit.appContext.getResources().getIdentifier(medal, "drawable",
					ApplicationInit.appContext.getPackageName());
		}
		Resources res = ApplicationInit.appContext.getResources();
		int resId = id != 0 ? id : defId;
		return res.getDrawable(resId);
	}

	/**
	 * Memory cache first, then the image file on storage; returns null when neither gives a usable
	 * drawable, and a drawable read from storage is put back into the memory cache.
	 */
	public static Drawable getDrawable(String prefix, String imgUrl) {
		if (TextUtils.isEmpty(imgUrl)) {
			return null;
		}

		Drawable result = null;
		if (imageCache != null) {
			SoftReference softRef;
			synchronized (PersonalHelper.class) {
				softRef = (SoftReference) imageCache.get(getDrawableName(prefix, imgUrl));
			}
			if (softRef != null && softRef.get() != null) {
				// mutate gives this drawable its own state, so changes one view makes to it do not
				// spread to drawables sharing its constant state.
				result = ((Drawable) softRef.get()).mutate();
			}
		}
		if (DrawableUtil.isDrawableUnusable(result)) {
			String filePath = getDrawablePath(prefix, imgUrl);
			if (new File(filePath).exists()) {
				try {
					BitmapDrawable drawable = new BitmapDrawable(filePath);
					// Scales the decoded bitmap to the screen density instead of the default
					// density.
					drawable.setTargetDensity(ApplicationInit.appContext.getResources().getDisplayMetrics());
					result = drawable.mutate();
					if (imageCache != null) {
						synchronized (PersonalHelper.class) {
							imageCache.put(getDrawableName(prefix, imgUrl), new SoftReference(result));
						}
					}
				} catch (Exception e) {
					AppLogger.error(e);
				}
			}
		}
		return result;
	}

	public static String getDrawableName(String prefix, String imgUrl) {
		return getDrawableName(prefix, imgUrl, false);
	}

	/**
	 * The key is prefix + "_" + URL, or the URL alone when the prefix is empty, plus the current
	 * time when isRandom is set; e.g. prefix "lv" and URL "a.png" give key "lv_a.png", whose hash
	 * is memoized. With isRandom each call makes a new key and a new cache entry. Returns null if
	 * hashing throws.
	 */
	public static String getDrawableName(String prefix, String imgUrl, boolean isRandom) {
		String drawablePath = null;
		try {
			String url = TextUtils.isEmpty(prefix) ? "" : (prefix + "_");
			url = url + imgUrl + (isRandom ? System.currentTimeMillis() : "");
			synchronized (PersonalHelper.class) {
				if (urlPathCache != null) {
					drawablePath = (String) urlPathCache.get(url);
				}
				if (TextUtils.isEmpty(drawablePath)) {
					drawablePath = HashUtil.hash(url);
					if (urlPathCache != null) {
						urlPathCache.put(url, drawablePath);
					}
				}
			}
		} catch (Exception e) {
			AppLogger.error(e);
		}
		return drawablePath;
	}

	public static String getDrawablePath(String prefix, String imgUrl) {
		return getDrawablePath(prefix, imgUrl, false);
	}

	/**
	 * Returns the storage path "Images/<hash>" for the image, or null for an empty URL.
	 */
	public static String getDrawablePath(String prefix, String imgUrl, boolean isRandom) {
		if (TextUtils.isEmpty(imgUrl)) {
			return null;
		}
		return StorageUtil.getFilePath(String.format(PATH_FORMAT_IMAGE, getDrawableName(prefix, imgUrl, isRandom)));
	}

	/**
	 * Checked once without the lock and again inside it, so concurrent first callers build only
	 * one pool.
	 */
	public static ThreadPoolExecutor getExecutor() {
		if (excuter == null) {
			synchronized (PersonalHelper.class) {
				if (excuter == null) {
					BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(BLOCKING_QUEUE_SIZE);
					// 队列已满时采用CallerRunsPolicy()策略，由调用线程执行任务。
					RejectedExecutionHandler handler = new ThreadPoolExecutor.CallerRunsPolicy();
					excuter = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
							TimeUnit.MILLISECONDS, taskQueue, Executors.defaultThreadFactory(), handler);
				}
			}
		}
		return excuter;
	}

	/**
	 * Parses the bundled XML; each item element becomes an Entry with the auto templet, and its
	 * icon name is resolved to a drawable id, falling back to R.drawable.icon when no such
	 * drawable exists. Returns an empty list when parsing fails or there are no items.
	 */
	public static ArrayList getLocalMetadatas() {
		ArrayList metadatas = new ArrayList(0);
		InputStream istream = ApplicationInit.appContext.getResources().openRawResource(R.raw.metadata_personal);
		Document document = XmlUtil.parse(istream);
		if (document != null) {
			List children = XmlUtil.getChildElements(document.getDocumentElement(),
					XPATH_ITEM);
			if (children != null && !children.isEmpty()) {
				metadatas = new ArrayList(children.size());
				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					Element element = (Element) iter.next();
					if (element == null) {
						continue;
					}
					Entry entry = new Entry();
					entry.templet = Entry.Templet.auto;
					entry.code = XmlUtil.getChildText(element, XPATH_CODE);
					entry.alias = XmlUtil.getChildText(element, XPATH_ALIAS);
					entry.title = XmlUtil.getChildText(element, XPATH_TITLE);
					String iconName = XmlUtil.getChildText(element, XPATH_ICON);
					int drawableId = ApplicationInit.appContext.getResources().getIdentifier(iconName, "drawable",
							ApplicationInit.appContext.getPackageName());
					if (drawableId == 0) {
						drawableId = R.drawable.icon;
					}
					entry.iconResId = drawableId;
					entry.data = XmlUtil.getChildText(element, XPATH_DATA);
					metadatas.add(entry);
				}
			}
		}
		return metadatas;
	}

	/**
	 * Reads the whole file into memory in 2048-byte chunks; returns null for a null or missing
	 * file, or when reading throws.
	 */
	public static byte[] getNdData(File file) {
		byte[] ndData = null;
		if (file == null || !file.exists()) {
			return ndData;
		}
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(byteOutput);

			byte[] buffer = new byte[2048];
			int length = 2048;
			while ((length = bis.read(buffer, 0, length)) != -1) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			ndData = byteOutput.toByteArray();
		} catch (Exception e) {
			AppLogger.error(e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					AppLogger.warn(e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					AppLogger.warn(e);
				}
			}
		}
		return ndData;
	}

	public static byte[] getNdData(String filePath) {
		byte[] ndData = null;
		if (TextUtils.isEmpty(filePath)) {
			return ndData;
		}

		return getNdData(new File(filePath));
	}

	public static String getNdDataPath(int type) {
		return getNdDataPath(type, null);
	}

	public static String getNdDataPath(int type, ContentValues filter) {
		return getNdDataPath(type, "", filter);
	}

	/**
	 * Builds a name from user id, type, prefix and filter pairs, digests it, and returns
	 * "temp/<digest>.dat" under storage; null when not logged in, with no session, or on error.
	 * E.g. user "42", type 3, prefix "" and no filter give "42_3_"; adding page=2 gives
	 * "42_3__page=2, ".
	 */
	public static String getNdDataPath(int type, String prefix, ContentValues filter) {
		try {
			if (SessionManager.isLoggedIn()) {
				UserSession session = SessionManager.getSession();
				if (session != null) {
					String result;
					if (filter != null && filter.size() > 0) {
						StringBuilder sb = new StringBuilder();
						Set<Map.Entry<String, Object>> set = filter.valueSet();
						Iterator<Map.Entry<String, Object>> iter = set.iterator();
						while (iter.hasNext()) {
							Map.Entry<String, Object> entry = iter.next();
							if (entry == null) {
								continue;
							}
							String key = entry.getKey();
							Object value = entry.getValue();
							// Empty keys, null values and the nickname pair are left out, so the
							// nickname never changes the file name.
							if (TextUtils.isEmpty(key) || key.equals("nickname")
									|| value == null) {
								continue;
							}
							sb.append(key).append("=").append(value).append(", ");
						}
						result = String.format(FORMAT_DATA_NAME_IS, session.getUserId(), type, prefix, sb);
					} else {
						result = String.format(FORMAT_DATA_NAME, session.getUserId(), type, prefix);
					}
					AppLogger.debug("$$ NdData Name: " + result);
					return StorageUtil.getFilePath(String.format(PATH_FORMAT_DATA, AppUtils.digest(result)));
				}
			}
		} catch (Exception e) {
			AppLogger.error(e);
		}
		return null;
	}

	/**
	 * Type -1 marks names keyed only by prefix and filter.
	 */
	public static String getNdDataPath(String prefix, ContentValues filter) {
		return getNdDataPath(-1, prefix, filter);
	}

	/**
	 * Shared by all async requests; created by getPersonalHandler and cleared by finish.
	 */
	static Handler personalHandler;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls this, so that
	 * thread must have a Looper, and every listener callback runs on it. Each message code unpacks
	 * its object and calls the matching listener method.
	 */
	private static Handler getPersonalHandler() {
		if (personalHandler == null) {
			synchronized (PersonalHelper.class) {
				if (personalHandler == null) {
					personalHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == MSG_DRAWABLE_SUCCESS) {
								if (msg.obj != null && msg.obj instanceof DrawableResult) {
									DrawableResult result = (DrawableResult) msg.obj;
									if (result.listener != null) {
										result.listener.onPulled(result.position, result.drawable, result.imgUrl);
									}
								}
							} else if (msg.what == MSG_RESULT_SUCCESS) {
								if (msg.obj != null && msg.obj instanceof OnRetractListener.Enta) {
									OnRetractListener.Enta enta = (OnRetractListener.Enta) msg.obj;
									if (enta.retractListener != null) {
										enta.retractListener.onPulled(enta.qt, enta.ndData, enta.flag);
									}
								}
							} else if (msg.what == MSG_RESULT_ERROR) {
								if (msg.obj != null && msg.obj instanceof OnRetractListener.Enta) {
									OnRetractListener.Enta enta = (OnRetractListener.Enta) msg.obj;
									if (enta.retractListener != null) {
										enta.retractListener.onError(enta.qt, enta.resultCode, enta.flag);
									}
								}
							}
						};
					};
				}
			}
		}
		return personalHandler;
	}

	/**
	 * Both level lookups, with or without a position, share one download path with defId 0;
	 * overloads without a position pass -1.
	 */
	public static Future getUserLevelDrawable(int position, String prefix, String imgUrl,
			OnPullDrawableListener listener) {
		return pullDrawable(position, prefix, imgUrl, 0, listener);
	}

	public static Future getUserLevelDrawable(String prefix, String imgUrl, OnPullDrawableListener listener) {
		return pullDrawable(-1, prefix, imgUrl, 0, listener);
	}

	public static Future getUserVIPLevelDrawable(int position, String prefix, String imgUrl,
			OnPullDrawableListener listener) {
		return pullDrawable(position, prefix, imgUrl, 0, listener);
	}

	public static Future getUserVIPLevelDrawable(String prefix, String imgUrl, OnPullDrawableListener listener) {
		return pullDrawable(-1, prefix, imgUrl, 0, listener);
	}

	/**
	 * Blocking lookup: caches first, then download to a temporary file that is renamed to the
	 * image path on success. When the download fails, AppUtils.loadBitmap is tried and its bitmap
	 * is cached in memory only, not written to storage. defId is used only when nothing else gave
	 * a drawable and defId is non-zero.
	 */
	public static Drawable pullDrawable(int position, String prefix, String imgUrl, int defId) {
		Drawable drawable = getDrawable(prefix, imgUrl);
		if (DrawableUtil.isDrawableUnusable(drawable)) {
			String filePath = getDrawablePath(prefix, imgUrl);
			// The timestamped temporary name keeps a partly written download away from the path
			// getDrawable reads, and keeps concurrent downloads of one image from sharing a file.
			String tempPath = filePath + "." + System.currentTimeMillis() + ".tmp";
			File tempFile = new File(tempPath);
			ResultMessage result = DownloadManager.getInstance().downloadToFile(imgUrl, tempPath);
			// A null result or any non-zero code counts as a failed download.
			if (result == null || result.getCode() != 0) {
				Bitmap bitmap = AppUtils.loadBitmap(imgUrl, -1, -1);
				if (!DrawableUtil.isBitmapUnusable(bitmap)) {
					drawable = new BitmapDrawable(bitmap);
					if (imageCache != null) {
						synchronized (PersonalHelper.class) {
							imageCache.put(getDrawableName(prefix, imgUrl), new SoftReference(drawable));
						}
					}
				}
			} else if (tempFile.exists() && tempFile.length() > 0) {
				try {
					tempFile.renameTo(new File(filePath));
					BitmapDrawable d = new BitmapDrawable(filePath);
					d.setTargetDensity(ApplicationInit.appContext.getResources().getDisplayMetrics());
					drawable = d;
					if (imageCache != null) {
						synchronized (PersonalHelper.class) {
							imageCache.put(getDrawableName(prefix, imgUrl), new SoftReference(d));
						}
					}
				} catch (Throwable e) {
					AppLogger.error(e);
				}
			}
			// After a successful rename the temporary file is gone, so this only removes leftovers
			// of failed or empty downloads.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			if (drawable == null && defId != 0) {
				drawable = ApplicationInit.appContext.getResources().getDrawable(defId);
			}
		}
		return drawable;
	}

	/**
	 * Creates the handler on the calling thread before submitting, then posts a DrawableResult
	 * even when the drawable is null, so listeners must accept null; the Future yields the same
	 * drawable.
	 */
	public static Future pullDrawable(final int position, final String prefix, final String imgUrl, final int defId,
			final OnPullDrawableListener listener) {
		getPersonalHandler();
		return getExecutor().submit((new Callable() {

			@Override
			public Drawable call() {
				Drawable resultDrawable = pullDrawable(position, prefix, imgUrl, defId);
				if (personalHandler != null) {
					personalHandler.sendMessage(personalHandler.obtainMessage(MSG_DRAWABLE_SUCCESS,
							new DrawableResult(position, resultDrawable, prefix, imgUrl, listener)));
				}
				return resultDrawable;
			}
		}));
	}

	public static Future pullDrawable(String prefix, String imgUrl, int defId, OnPullDrawableListener listener) {
		return pullDrawable(-1, prefix, imgUrl, defId, listener);
	}

	/**
	 * On a pool thread: checks login and network, downloads the bytes, and builds clazz through
	 * its public byte[] constructor. An empty download gives -102 and a failed construction gives
	 * -108; any non-zero code is posted as MSG_RESULT_ERROR, while success posts
	 * MSG_RESULT_SUCCESS.
	 */
	public static Future pullResult(final Class clazz, final int qt, final String url,
			final OnRetractListener.PullFlag flag, final OnRetractListener listener) {
		getPersonalHandler();
		return getExecutor().submit((new Callable() {

			@Override
			public BaseNdData call() {
				BaseNdData result = null;
				int resultCode = checkCondition();
				if (resultCode == 0) {
					//从互联网获取NdData数据
					byte[] ndData = DownloadManager.getInstance().downloadBytes(url);
					if (ndData != null && ndData.length > 0) {
						try {
							// getConstructor finds only a public constructor taking exactly one
							// byte[], so clazz must declare one or the result is -108.
							Constructor constructor = clazz.getConstructor(new Class[] { (new byte[0]).getClass() });
							result = (BaseNdData) constructor.newInstance(new Object[] { ndData });
							AppLogger.debug("$$ " + result);
							if (personalHandler != null) {
								personalHandler.sendMessage(personalHandler.obtainMessage(MSG_RESULT_SUCCESS,
										new OnRetractListener.Enta(qt, result, flag, listener)));
							}
						} catch (Exception e) {
							AppLogger.error(e);
							resultCode = -108;
						}
					} else {
						resultCode = -102;
					}
				}
				if (resultCode != 0 && personalHandler != null) {
					personalHandler.sendMessage(personalHandler.obtainMessage(MSG_RESULT_ERROR,
							new OnRetractListener.Enta(qt, resultCode, flag, listener)));
				}
				return result;
			}
		}));
	}

	/**
	 * Parses into NdResultData and discards the Future.
	 */
	public static void pullResult(int qt, String url, OnRetractListener.PullFlag flag,
			OnRetractListener listener) {
		pullResult(NdResultData.class, qt, url, flag, listener);
	}

	/**
	 * Drops every waiting holder; downloads already running still finish, but their callbacks find
	 * no set and update no views.
	 */
	public static void releaseHolderCache() {
		if (holderCache == null) {
			return;
		}
		if (!holderCache.isEmpty()) {
			holderCache.clear();
		}
	}

	/**
	 * For each cached drawable, releases or recycles it according to isResourceUsed, then empties
	 * both caches under the class lock.
	 */
	public static void releaseResource() {
		synchronized (PersonalHelper.class) {
			if (imageCache != null && !imageCache.isEmpty()) {
				Iterator iter = imageCache.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					if (entry == null) {
						continue;
					}
					SoftReference softRef = (SoftReference) entry.getValue();
					if (softRef == null) {
						continue;
					}
					if (isResourceUsed) {
						DrawableUtil.releaseDrawable((Drawable) softRef.get());
					} else {
						DrawableUtil.recycleDrawable((Drawable) softRef.get());
					}
				}
				imageCache.clear();
			}
			if (urlPathCache != null) {
				urlPathCache.clear();
			}
		}
		isResourceUsed = false;
	}

	public static void setResourceUsed(boolean isResourceUsed) {
		PersonalHelper.isResourceUsed = isResourceUsed;
	}

	/**
	 * A temp1 entry opens its data directly; any other entry, including null, starts
	 * MetaDetailActivity with the extras and the entry under "meta_data".
	 */
	public static void toMetaDeatil(Activity context, Entry entry, Bundle extras) {
		if (context == null) {
			return;
		}

		if (entry != null && entry.templet == Entry.Templet.temp1) {
			AppUtils.openData(context, entry.data);
		} else {
			Intent intent = new Intent(context, MetaDetailActivity.class);
			if (extras != null) {
				intent.putExtras(extras);
			}
			intent.putExtra("meta_data", entry);
			context.startActivity(intent);
		}
	}

	/**
	 * Same routing, but the detail screen is started for a result with the given request code.
	 */
	public static void toMetaDeatil(Activity context, Entry entry, Bundle extras, int requestCode) {
		if (context == null) {
			return;
		}

		if (entry != null && entry.templet == Entry.Templet.temp1) {
			AppUtils.openData(context, entry.data);
		} else {
			Intent intent = new Intent(context, MetaDetailActivity.class);
			if (extras != null) {
				intent.putExtras(extras);
			}
			intent.putExtra("meta_data", entry);
			context.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The HTML is parsed, all spans are stripped from a copy of its text, and each link is added
	 * back as a SimpleUrlSpan with green colour and underline; the copy has the same text, so the
	 * original span offsets apply to it. LinkMovementMethod makes the links clickable.
	 */
	public static void urlSpan(Activity context, TextView tvContent, String desc) {
		if (context == null || tvContent == null || TextUtils.isEmpty(desc)) {
			return;
		}

		Spanned spanned = Html.fromHtml(desc);
		SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
		spannable.clearSpans();
		URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
		for (URLSpan span : urlSpans) {
			int start = spanned.getSpanStart(span);
			int end = spanned.getSpanEnd(span);
			spannable.setSpan(new SimpleUrlSpan(context, span.getURL()), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(R.color.meta_account_green)),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tvContent.setText(spannable);
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Carries a finished download from the pool thread to the handler inside a
	 * MSG_DRAWABLE_SUCCESS message.
	 */
	public static class DrawableResult {
		public int position;
		public Drawable drawable;
		public String prefix;
		public String imgUrl;
		public OnPullDrawableListener listener;

		public DrawableResult() {
			
		}
		
		public DrawableResult(int position, Drawable drawable, String prefix, String imgUrl,
				OnPullDrawableListener listener) {
			this.position = position;
			this.drawable = drawable;
			this.prefix = prefix;
			this.imgUrl = imgUrl;
			this.listener = listener;
		}
	}

	/**
	 * Called on the handler's thread; the drawable may be null when nothing could be loaded.
	 */
	public interface OnPullDrawableListener {
		public void onPulled(int position, Drawable drawable, String imgUrl);
	}
}
