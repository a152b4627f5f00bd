/*
 * Fetches the reading client's server data and parses it into data objects: sign-in status and
 * details, purchase rights, ads, push messages, recommendations, share results, extension-center
 * panels and typeface lists. Several requests sign their GET URL with a hash of client code 4, the
 * screen resolution, a session id and the key that the resolution selects. Each response is read
 * whole by readBytes and parsed under the shared INSTANCE lock, and null is returned when no
 * stream arrives, an error is caught or the result state is rejected. Extension-center data is
 * cached in static fields that getPlugInCenter splits into PDF and Listen entries and that
 * clearPlugInTmp empties. Book appraisals are stored in BookInfoDatabase and expire after fourteen
 * days, and needSignIn compares the last sign-in time kept in SharedPreferences with today's date.
 */
package com.nd.netprotocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdZoneConfigData;
import com.baidu.netprotocol.ShareResultEntity;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.AppConfig;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareader.bookread.text.BookInfoDatabase;
import com.nd.android.pandareader.bookread.text.BookInfoRecord;
import com.nd.android.pandareader.common.StringCodec;
import com.baidu.shucheng.ui.download.HttpMethod;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.nd.android.pandareader.util.DensityUtil;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.crypto.SignHasher;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import vendor.crypto.codec.hash.digest.StringDigest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NdDataHelper {
	/**
	 * 过期时间
	 */
	public static final long OUT_DATE_MILLIS = 14 * 24 * 60 * 60 * 1000;
	/**
	 * Appended to every SignHasher input between the session id and the resolution-indexed key, so
	 * the server must build its hash the same way.
	 */
	private static final String SESSIONSIGNCONFUSION = "";

	/**
	 * Time of the last extension-center fetch attempt; getPlugInCenter sets it before fetching,
	 * and clearPlugInTmp resets it to 0 so the next call fetches again.
	 */
	private static long lastUpdateTime = 0;
	/**
	 * Lock taken around each byte-array parse in this class. It is public, so other code can
	 * serialize on the same monitor. Downloads and reads happen before the lock is taken, so only
	 * parsing is serialized.
	 */
	public static final Object INSTANCE = new Object();

	/**
	 * Cached extension-center panel list, filled by getPlugInCenter and treated as usable only
	 * when hasCenterDataTmp accepts it.
	 */
	private static NdPlugInData ndCenterData = null;
	
	/**
	 * Cached type-1 (PDF) entry, either split out of the center data by getPlugInCenter or fetched
	 * on its own by getPlugInDataOnly(1).
	 */
	private static NdPlugInData ndPdfData = null;

	/**
	 * Cached type-3 (Listen) entry, either split out of the center data by getPlugInCenter or
	 * fetched on its own by getPlugInDataOnly(3).
	 */
	private static NdPlugInData ndListenData = null;

	/** Set when a task link opens a book's detail page; the style page clears it on return. */
	public static boolean isTaskNdActionGotoDetail = false;

	/**
	 * Key in the "setting" SharedPreferences file that holds the last sign-in time in
	 * milliseconds.
	 */
	private static final String LAST_SIGN_TIME = "lastSignTime";
	/**
	 * Default for the stored sign-in time. Nothing here reassigns it, so resetLastSignTime writes
	 * -1 and getLastSignTime returns -1 when nothing was stored.
	 */
	private static long lastSignTime = -1;

	/**
	 * 
	 * @Title: getSignData
	 * @Description: 签到数据查询
	 */
	public static NdSignData getSignData() {
		StringBuffer signUrl = new StringBuffer();
		// The resolution is sent as a URL parameter and also indexes AppConfig.SIGN_KEYS, so it
		// must be a valid index of that array.
		int resolution = DensityUtil.getResolution();
		signUrl.append(AppConfig.SIGN_URL).append("")
				.append(4).append("")
				.append(resolution);

		StringBuffer stringBuffer = new StringBuffer();

		// The sign input is "4", then the resolution, the session id, SESSIONSIGNCONFUSION and
		// SIGN_KEYS[resolution]; with resolution 2 the input starts "42" and is followed by the
		// session id.
		stringBuffer.append(Integer.toString(4))
				.append(Integer.toString(resolution))
				.append(SessionManager.getSessionId()).append(SESSIONSIGNCONFUSION)
				.append(AppConfig.SIGN_KEYS[resolution]);

		String sign = new SignHasher().hash(stringBuffer.toString());

		// The sessionid sent here is read from the same SessionManager call that was hashed into
		// the sign above, so the two agree.
		signUrl.append("&sessionid=").append(SessionManager.getSessionId());
		signUrl.append("&sign=").append(sign);
		try {
			InputStream inputStream = DownloadManager.create(HttpMethod.get).getStream(
					signUrl.toString());
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				// Only the parse runs under INSTANCE; the download and the read above run without
				// the lock.
				synchronized (INSTANCE) {
					NdSignData result = new NdSignData(bos);
					// Any state other than 10002 and 10003 is returned, including states other
					// than 10000, so callers must check getResultState themselves. The two listed
					// states fall through to the final null.
					if (result.getResultState() != 10002
							&& result.getResultState() != 10003) {
						return result;
					}
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			// An IOException from the download or read is logged, and the method then falls
			// through to return null.
			ErrorLogger.error(e);

		}
		return null;

	}

	/**
	 * 
	 * @Title: getSignDetailData
	 * @Description: 签到详情查询
	 */
	public static NdSignDetailData getSignDetailData(boolean login) {
		StringBuffer signDetailUrl = new StringBuffer();
		int resolution = DensityUtil.getResolution();
		signDetailUrl.append(AppConfig.SIGN_DETAIL_URL).append("")
				.append(4).append("")
				.append(resolution);

		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(Integer.toString(4));
		stringBuffer.append(Integer.toString(resolution));

		String sessionId;
		// A signed-in caller signs with its own session id, and other callers use the
		// application's default id. The same id is sent as the sessionid parameter so the sign
		// matches.
		if (login) {
			sessionId = SessionManager.getSessionId();
		} else {
			sessionId = ApplicationInit.defaultSessionId;
		}
		stringBuffer.append(sessionId);
		stringBuffer.append(SESSIONSIGNCONFUSION).append(
				AppConfig.SIGN_KEYS[resolution]);

		String sign = new SignHasher().hash(stringBuffer.toString());

		signDetailUrl.append("&sessionid=").append(sessionId);

		signDetailUrl.append("&sign=").append(sign);
		try {
			InputStream inputStream = DownloadManager.create(HttpMethod.get).getStream(
					signDetailUrl.toString());
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					NdSignDetailData result = new NdSignDetailData(bos);
					// Unlike getSignData, only state 10000 is returned here; every other state
					// yields null.
					if (result.getResultState() == 10000) {
						return result;
					}
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			ErrorLogger.error(e);

		}
		return null;

	}

	/**
	 * @Title: getPurchaseData
	 * @Description: 获取购买权限
	 * @param itemid
	 *            资源ID
	 * @return NdPurchaseData 返回类型
	 */
	public static NdPurchaseData getPurchaseData(String itemid) {
		int resolution = DensityUtil.getResolution();
		StringBuffer stringBuffer = new StringBuffer();
		// The sign is computed first because the URL below places it between the sessionid and the
		// paging and item parameters.
		stringBuffer.append(Integer.toString(4))
				.append(Integer.toString(resolution))
				.append(SessionManager.getSessionId()).append(SESSIONSIGNCONFUSION)
				.append(AppConfig.SIGN_KEYS[resolution]);

		StringBuffer purchaseUrl = new StringBuffer();
		purchaseUrl.append(AppConfig.PURCHASE_URL).append("")
				.append(4).append("")
				.append(resolution).append("&sessionid=")
				.append(SessionManager.getSessionId()).append("&sign=")
				.append(new SignHasher().hash(stringBuffer.toString()))
				.append("&pi=1&ps=10&itemid=").append(itemid);
		try {
			InputStream inputStream = DownloadManager.create(HttpMethod.get).getStream(
					purchaseUrl.toString());
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					NdPurchaseData result = new NdPurchaseData(bos);
					// Only state 10000 counts as a purchase result; anything else returns null.
					if (result.getResultState() == 10000) {
						return result;
					}
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			ErrorLogger.error(e);

		}
		return null;
	}

	/**
	 * 分析书籍
	 * 
	 * @param filePath
	 *            文件路径
	 * @param chapterName
	 *            章节名
	 * @param chapterContent
	 *            章节内容
	 * @return 分析结果
	 */
	public static NdBookInfoData appraiseBookInfo(String filePath,
			String chapterName, String chapterContent) {
		NdBookInfoData result = null;
		try {
			// Null or empty arguments become empty strings, so File, URLEncoder and the form
			// entity below receive non-null values.
			if (TextUtils.isEmpty(filePath)) {
				filePath = "";
			}
			if (TextUtils.isEmpty(chapterName)) {
				chapterName = "";
			}
			if (TextUtils.isEmpty(chapterContent)) {
				chapterContent = "";
			}
			File file = new File(filePath);
			String fileName = file.getName();
			// The book name sent is the file name without its last extension: "a.b.txt" gives
			// "a.b", and a name with no dot is sent whole.
			int index = fileName.lastIndexOf('.');
			if (index != -1) {
				fileName = fileName.substring(0, index);
			}
			// File.length() gives 0 for a missing file. This size is stored with the record and is
			// passed with the path when getAppraisedInfo looks the record up.
			long fileSize = file.length();
			StringBuffer url = new StringBuffer();
			url.append(StringCodec.appendCommonParams("http://api.example/appraisal/service/AppraiseNovel.aspx"))
					.append("&bookname=")
					.append(URLEncoder.encode(fileName));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url.toString());
			Map<String, String> map = new HashMap<String, String>();
			// Chapter fields are URL-encoded before they go into the form body, which
			// UrlEncodedFormEntity then form-encodes as UTF-8.
			map.put("chaptername", URLEncoder.encode(chapterName));
			map.put("chaptercontent", URLEncoder.encode(chapterContent));
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8");
			httpPost.setEntity(httpEntity);
			// This post uses a new DefaultHttpClient on each call instead of DownloadManager. Any
			// exception here, including one from a missing response entity, is caught below and
			// gives null.
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			InputStream inputStream = responseEntity.getContent();
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					result = new NdBookInfoData(bos);
				}
				// A record is stored only for state 10000 with both a book id and a book name.
				// Other parsed results are still returned to the caller but are not stored.
				if (result.resultState == 10000
						&& !TextUtils.isEmpty(result.bookId)
						&& !TextUtils.isEmpty(result.bookName)) {
					// The record holds the original path and the size read before the request,
					// stamped with the current time that getAppraisedInfo later checks against
					// OUT_DATE_MILLIS.
					BookInfoRecord record = new BookInfoRecord(filePath,
							fileSize, result.bookId, result.bookName,
							result.resType, System.currentTimeMillis());
					BookInfoDatabase database = new BookInfoDatabase(
							ApplicationInit.appContext);
					// Database failures are only logged, so the parsed result is returned even
					// when storing it failed; close runs in finally either way.
					try {
						database.open();
						database.insert(record);
					} catch (Exception e) {
						ErrorLogger.log(e);
					} finally {
						database.close();
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the request or the parse discards the result, so callers get null
			// rather than a partly built object.
			result = null;
		}
		return result;
	}

	/**
	 * 获取之前的分析结果
	 * 
	 * @param filePath
	 *            书籍路径
	 * @return 结果记录，null为未分析或已过期
	 */
	public static BookInfoRecord getAppraisedInfo(String filePath) {
		BookInfoRecord result = null;
		BookInfoDatabase database = new BookInfoDatabase(ApplicationInit.appContext);
		try {
			database.open();
			// The lookup passes the file's current length along with its path.
			result = database.query(filePath, new File(filePath).length());
			// A record older than fourteen days counts as absent: one stored 15 days ago exceeds
			// OUT_DATE_MILLIS by a day and becomes null.
			if (result != null
					&& System.currentTimeMillis() - result.appraisedTime > OUT_DATE_MILLIS) {
				// 失效
				result = null;
			}
		} catch (Exception e) {
			// Errors while opening or querying are logged and yield null, the same as having no
			// record.
			ErrorLogger.log(e);
		} finally {
			database.close();
		}
		return result;
	}

	public static void clearPlugInTmp() {
		// Zeroing the time and dropping all three caches makes the next getPlugInCenter or
		// getPlugInDataOnly call fetch again.
		lastUpdateTime = 0;
		ndCenterData = null;
		ndListenData = null;
		ndPdfData = null;
	}

	/**
	 * 根据样式创建表单，并按顺序把字段列表填入表单
	 * 
	 * @param style
	 *            表单样式
	 * @param list
	 *            字段列表
	 * @return 表单，样式为空或不支持时为null
	 */
	public static FormEntity.StyleForm createStyleForm(
			NdDataConst.FormStyle style, List<String> list) {
		// A null style, or a style with no case below, returns null. For a handled style the form
		// object is returned even when checkDataSize rejects the list, and its fields then keep
		// their defaults.
		FormEntity.StyleForm form = null;
		if (style != null) {
			switch (style) {
			case WIN_AD: {
				FormEntity.StyleForm1 styleForm = new FormEntity.StyleForm1();
				// Every case reads the list strictly by position, and only after checkDataSize
				// accepts it, so the server's field order for each style must match these indexes.
				if (styleForm.checkDataSize(list)) {
					styleForm.title = list.get(0);
					styleForm.img = list.get(1);
					styleForm.href = list.get(2);
					// Numeric and boolean fields pass through the BaseNdData parse helpers; the
					// other fields keep the raw strings.
					styleForm.timer = BaseNdData.parseLong(list.get(3));
					styleForm.canNotChange = BaseNdData.parseBoolean(list.get(4));
					styleForm.id = list.get(5);
				}
				form = styleForm;
				break;
			}
			case TOP_IMG: {
				FormEntity.StyleForm2 styleForm = new FormEntity.StyleForm2();
				if (styleForm.checkDataSize(list)) {
					styleForm.title = list.get(0);
					styleForm.img = list.get(1);
					styleForm.href = list.get(2);
					styleForm.id = list.get(3);
				}
				form = styleForm;
				break;
			}
			case TOP_TXT: {
				FormEntity.StyleForm3 styleForm = new FormEntity.StyleForm3();
				if (styleForm.checkDataSize(list)) {
					styleForm.leftIcon = list.get(0);
					styleForm.left = list.get(1);
					styleForm.leftHref = list.get(2);
					styleForm.rightIcon = list.get(3);
					styleForm.right = list.get(4);
					styleForm.rightHref = list.get(5);
					styleForm.hasSort = BaseNdData.parseBoolean(list.get(6));
					styleForm.id = list.get(7);
				}
				form = styleForm;
				break;
			}
			case WIN_MIX: {
				FormEntity.StyleForm4 styleForm = new FormEntity.StyleForm4();
				if (styleForm.checkDataSize(list)) {
					styleForm.img = list.get(0);
					styleForm.title = list.get(1);
					styleForm.subTitleIcon = list.get(2);
					styleForm.subTitle = list.get(3);
					styleForm.introduce = list.get(4);
					styleForm.updateInfo = list.get(5);
					styleForm.star = list.get(6);
					styleForm.statInfo = list.get(7);
					styleForm.rightIcon = list.get(8);
					styleForm.rightInfo = list.get(9);
					styleForm.rightAction = list.get(10);
					styleForm.href = list.get(11);
					styleForm.id = list.get(12);
					styleForm.rightImg = list.get(13);
					styleForm.rightImgText = list.get(14);
					styleForm.backGroundHref = list.get(15);
					styleForm.imgType = BaseNdData.parseInt(list.get(16));
					styleForm.showType = BaseNdData.parseInt(list.get(17));
					styleForm.isRecommend = BaseNdData.parseBoolean(list.get(18));
					// Enum-like fields are converted from their string form by the matching
					// NdDataConst helper: RightModel here, and MockType, CheckFlag, HeroAreaType
					// and AnimateType in other cases.
					styleForm.rightModel = NdDataConst.RightModel.toRightModel(list.get(19));
				}
				form = styleForm;
				break;
			}
			case WIN_MESSAGE: {
				FormEntity.StyleForm5 styleForm = new FormEntity.StyleForm5();
				if (styleForm.checkDataSize(list)) {
					styleForm.title = list.get(0);
					styleForm.subTitle = list.get(1);
					styleForm.introduce = list.get(2);
					styleForm.innerHtml = list.get(3);
					styleForm.maxRows = BaseNdData.parseInt(list.get(4));
					styleForm.id = list.get(5);
				}
				form = styleForm;
				break;
			}
			case WIDGET_PAGE: {
				FormEntity.StyleForm6 styleForm = new FormEntity.StyleForm6();
				if (styleForm.checkDataSize(list)) {
					styleForm.upButton = list.get(0);
					styleForm.centerButton = list.get(1);
					styleForm.centerButtonAction = list.get(2);
					styleForm.downButton = list.get(3);
					styleForm.id = list.get(4);
				}
				form = styleForm;
				break;
			}
			case OPT_WIDGET_BUTTON: {
				FormEntity.StyleForm7 styleForm = new FormEntity.StyleForm7();
				if (styleForm.checkDataSize(list)) {
					styleForm.mockType = NdDataConst.MockType.toMockType(list.get(0));
					styleForm.caption = list.get(1);
					styleForm.img = list.get(2);
					styleForm.href = list.get(3);
					styleForm.id = list.get(4);
					styleForm.resID = list.get(5);
					styleForm.checkFlag = NdDataConst.CheckFlag.toCheckFlag(list.get(6));
				}
				form = styleForm;
				break;
			}
			case DETAIL_WEB: {
				FormEntity.StyleForm8 styleForm = new FormEntity.StyleForm8();
				if (styleForm.checkDataSize(list)) {
					styleForm.resId = list.get(0);
					styleForm.resType = list.get(1);
					styleForm.oldPandaResType = list.get(2);
					styleForm.img = list.get(3);
					styleForm.title = list.get(4);
					styleForm.priceIcon = list.get(5);
					styleForm.star = list.get(6);
					styleForm.hasCollect = BaseNdData.parseBoolean(list.get(7));
					styleForm.flowerNum = BaseNdData.parseInt(list.get(8));
					styleForm.eggNum = BaseNdData.parseInt(list.get(9));
					styleForm.collectAction = list.get(10);
					styleForm.shareBookUrl = list.get(11);
					styleForm.bookOtherInfo = list.get(12);
					styleForm.hasFlower = BaseNdData.parseBoolean(list.get(13));
					styleForm.hasEgg = BaseNdData.parseBoolean(list.get(14));
					styleForm.id = list.get(15);
					styleForm.titleMessage = list.get(16);
				}
				form = styleForm;
				break;
			}
			case COMMENT: {
				FormEntity.StyleForm9 styleForm = new FormEntity.StyleForm9();
				if (styleForm.checkDataSize(list)) {
					styleForm.img = list.get(0);
					styleForm.bookHref = list.get(1);
					styleForm.userName = list.get(2);
					styleForm.userNameHref = list.get(3);
					styleForm.subTitle = list.get(4);
					styleForm.commentTitle = list.get(5);
					styleForm.content = list.get(6);
					styleForm.statInfo = list.get(7);
					styleForm.score = BaseNdData.parseInt(list.get(8));
					styleForm.upCount = BaseNdData.parseInt(list.get(9));
					styleForm.msgCount = BaseNdData.parseInt(list.get(10));
					styleForm.rewardCoin = BaseNdData.parseInt(list.get(11));
					styleForm.isClub = BaseNdData.parseBoolean(list.get(12));
					styleForm.isUp = BaseNdData.parseBoolean(list.get(13));
					styleForm.href = list.get(14);
					styleForm.replyHref = list.get(15);
					styleForm.maxRows = BaseNdData.parseInt(list.get(16));
					styleForm.isCommentDetail = BaseNdData.parseBoolean(list.get(17));
					styleForm.hasUpVote = BaseNdData.parseBoolean(list.get(18));
					styleForm.commentId = list.get(19);
					styleForm.id = list.get(20);
				}
				form = styleForm;
				break;
			}
			case DETAIL_HERO: {
				FormEntity.StyleForm10 styleForm = new FormEntity.StyleForm10();
				if (styleForm.checkDataSize(list)) {
					styleForm.img = list.get(0);
					styleForm.heroStarImg = list.get(1);
					styleForm.heroLevelImg = list.get(2);
					styleForm.heroStar = BaseNdData.parseInt(list.get(3));
					styleForm.userAccount = list.get(4);
					styleForm.statInfo = list.get(5);
					styleForm.rightInfo = list.get(6);
					styleForm.heroAreaType = NdDataConst.HeroAreaType.toHeroAreaType(list.get(7));
					styleForm.id = list.get(8);
					styleForm.userNameHref = list.get(9);
				}
				form = styleForm;
				break;
			}
			case DETAIL_HASTEN: {
				FormEntity.StyleForm11 styleForm = new FormEntity.StyleForm11();
				if (styleForm.checkDataSize(list)) {
					// This style carries only an id, read from position 0.
					styleForm.id = list.get(0);
				}
				form = styleForm;
				break;
			}
			case SIGN_IN: {
				FormEntity.StyleForm12 styleForm = new FormEntity.StyleForm12();
				if (styleForm.checkDataSize(list)) {
					styleForm.id = list.get(0);
					styleForm.userRewardMessageInfo = list.get(1);
					styleForm.userRewardButtonCaption = list.get(2);
					styleForm.userRewardActionUrl = list.get(3);
					styleForm.giftDetailHref = list.get(4);
				}
				form = styleForm;
				break;
			}
			case LINEAR_SCROLLING: {
				FormEntity.StyleForm13 styleForm = new FormEntity.StyleForm13();
				if (styleForm.checkDataSize(list)) {
					styleForm.id = list.get(0);
					styleForm.leftIcon = list.get(1);
					styleForm.left = list.get(2);
					styleForm.leftHref = list.get(3);
					styleForm.rightIcon = list.get(4);
					styleForm.right = list.get(5);
					styleForm.rightHref = list.get(6);
					styleForm.hasSort = BaseNdData.parseBoolean(list.get(7));
					styleForm.animateTimer = BaseNdData.parseInt(list.get(8));
					styleForm.animateOneScreenTimer = BaseNdData.parseInt(list.get(9));
					styleForm.animateType = NdDataConst.AnimateType.toAnimateType(list.get(10));
				}
				form = styleForm;
				break;
			}
			case WIN_EDIT: {
				FormEntity.StyleForm14 styleForm = new FormEntity.StyleForm14();
				if (styleForm.checkDataSize(list)) {
					styleForm.id = list.get(0);
					styleForm.title = list.get(1);
					styleForm.content = list.get(2);
					styleForm.href = list.get(3);
					styleForm.maxLength = BaseNdData.parseInt(list.get(4));
					styleForm.minLength = BaseNdData.parseInt(list.get(5));
				}
				form = styleForm;
				break;
			}
			case INIT_PUSH: {
				FormEntity.StyleForm15 styleForm = new FormEntity.StyleForm15();
				if (styleForm.checkDataSize(list)) {
					styleForm.id = list.get(0);
					styleForm.title = list.get(1);
					styleForm.subTitle = list.get(2);
					styleForm.img = list.get(3);
					styleForm.href = list.get(4);
					styleForm.author = list.get(5);
					styleForm.resID = list.get(6);
					styleForm.resType = list.get(7);
					styleForm.introduction = list.get(8);
					styleForm.tagCount = BaseNdData.parseInt(list.get(9));
					styleForm.defaultSelCount = BaseNdData.parseInt(list.get(10));
					styleForm.adminRecommendUrl = list.get(11);
				}
				form = styleForm;
				break;
			}
			case COMMENT_APPROVE: {
				FormEntity.StyleForm16 styleForm = new FormEntity.StyleForm16();
				if (styleForm.checkDataSize(list)) {
					styleForm.id = list.get(0);
					styleForm.href = list.get(1);
					styleForm.recordCount = BaseNdData.parseInt(list.get(2));
				}
				form = styleForm;
				break;
			}
			case PYH_CONTENT: {
				FormEntity.StyleForm17 styleForm = new FormEntity.StyleForm17();
				if (styleForm.checkDataSize(list)) {
					styleForm.id = list.get(0);
					styleForm.title = list.get(1);
					styleForm.subTitle = list.get(2);
					styleForm.extendTitle = list.get(3);
					styleForm.content = list.get(4);
					styleForm.introduction = list.get(5);
					styleForm.menuTitle = list.get(6);
					styleForm.href = list.get(7);
					styleForm.img = list.get(8);
				}
				form = styleForm;
				break;
			}
			// Styles not listed above leave form null.
			default:
				break;
			}
		}
		return form;
	}

	public static boolean hasCenterDataTmp() {
		// The center cache counts as usable only when it exists, its state is 10000 and its list
		// has at least one entry. An empty or failed fetch therefore makes getPlugInCenter fetch
		// again on its next call.
		boolean flag = false;
		if (ndCenterData != null
				&& ndCenterData.getResultState() == 10000) {
			if (ndCenterData.getDataList() != null
					&& ndCenterData.getDataList().size() > 0) {
				flag = true;
			}
		}
		return flag;
	}

	public static boolean hasSingleData(int piti) {
		// Only piti 1 (PDF) and piti 3 (Listen) have caches; any other value returns false.
		boolean flag = false;
		switch (piti) {
		case 1:
			// PDF
			if (ndPdfData != null
					&& ndPdfData.getResultState() == 10000) {
				if (ndPdfData.getDataList() != null
						&& ndPdfData.getDataList().size() > 0) {
					flag = true;
				}
			}
			break;
		case 3:
			// Listen
			if (ndListenData != null
					&& ndListenData.getResultState() == 10000) {
				if (ndListenData.getDataList() != null
						&& ndListenData.getDataList().size() > 0) {
					flag = true;
				}
			}
			break;
		default:
			break;
		}

		return flag;
	}

	/**
	 * 
	 * @Title: getPlugInData
	 * @Description: 扩展中心第一屏面板类提供数据
	 * @param qt
	 *            接口类型
	 * @param piti
	 *            细类型
	 * @param pi
	 *            页索引
	 * @param ps
	 *            页尺寸
	 * @return NdPlugInData 返回类型
	 */
	private static NdPlugInData getPlugInData(int qt, int piti, int pi, int ps) {
		// Fetches one page from the URL that getInterfaceUrl builds and keeps it only when the
		// parsed state is 10000. A missing stream, any other state or an IOException gives null.
		NdPlugInData result = null;
		String url = getInterfaceUrl(qt, piti, pi, ps);
		try {
			InputStream inputStream = DownloadManager.create(HttpMethod.get).getStream(url);
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					NdPlugInData tempData = new NdPlugInData(bos);
					if (tempData.getResultState() == 10000) {
						result = tempData;
					}
				}
			}
		} catch (IOException e) {
			ErrorLogger.error(e);
		}
		return result;
	}

	/**
	 * 
	 * @Title: getInterfaceUrl
	 * @Description: 获取接口地址
	 * @param qt
	 *            接口类型
	 * @param piti
	 *            细类型
	 * @param pi
	 *            页索引
	 * @param ps
	 *            页尺寸
	 * @return String 返回类型
	 */
	public static String getInterfaceUrl(int qt, int piti, int pi, int ps) {
		StringBuffer url = null;
		// qt 0 selects the plug-in center address and qt 2 the typeface list; the rest of the URL
		// is built the same way for both.
		switch (qt) {
		case 0:
			// 扩展中心面板
			url = new StringBuffer(AppConfig.PLUGIN_CENTER_URL);
			break;
		case 2:
			// 字体库列表
			url = new StringBuffer(AppConfig.TYPEFACE_LIST_URL);
			break;
		default:
			break;
		}
		url.append("").append(4).append("");
		int resolution = DensityUtil.getResolution();

		StringBuffer stringBuffer = new StringBuffer();
		// This builder takes the session id from DensityUtil.getSessionId rather than
		// SessionManager, for both the sessionid parameter and the sign input, so the two stay
		// equal.
		url.append(resolution).append("&sessionid=")
				.append(DensityUtil.getSessionId()).append("&sign=");
		stringBuffer.append(Integer.toString(4))
				.append(Integer.toString(resolution))
				.append(DensityUtil.getSessionId()).append(SESSIONSIGNCONFUSION)
				.append(AppConfig.SIGN_KEYS[resolution]);
		// The hash follows "&sign=", then the page index and page size; getPlugInCenter passes 1
		// and 10 here.
		url.append(new SignHasher().hash(stringBuffer.toString())).append("")
				.append(pi).append("")
				.append(ps);
		// piti 0 means no subtype, so the parameter is added only for other values, such as 1 for
		// PDF or 3 for Listen.
		if (piti != 0) {
			url.append("&piti=" + piti);
		}
		// Common client parameters are appended last, after the signed URL is complete.
		return StringCodec.appendCommonParams(url.toString());
	}

	public static NdPlugInData getPlugInCenter() {
		// Fetches again when the cache is unusable or older than OUT_DATE_MILLIS. lastUpdateTime
		// is set before the fetch, so a failed fetch still restarts the fourteen-day timer, but
		// the unusable cache forces another try on the next call.
		if (!hasCenterDataTmp()
				|| System.currentTimeMillis() - lastUpdateTime > OUT_DATE_MILLIS) {
			lastUpdateTime = System.currentTimeMillis();
			ndCenterData = getPlugInData(0, 0, 1, 10);
			// After a good fetch, the PDF and Listen caches are created if needed and filled from
			// the center list by entry type.
			if (hasCenterDataTmp()) {
				if (ndPdfData == null) {
					ndPdfData = new NdPlugInData();
				}

				if (ndListenData == null) {
					ndListenData = new NdPlugInData();
				}
				// Each matching entry replaces the cache's single-entry list, so with entry types
				// [1, 3, 1] the PDF cache ends up holding the third entry and the Listen cache the
				// second. A type that never appears leaves that cache's earlier content in place.
				for (int i = 0; i < ndCenterData.getDataList().size(); i++) {
					switch (ndCenterData.getDataList().get(i).getType()) {
					case 1:
						// PDF
						ndPdfData
								.setResultState(ndCenterData.getResultState());

						List<NdPlugInData.PlugInData> pDataList = new ArrayList<NdPlugInData.PlugInData>();
						pDataList.add(ndCenterData.getDataList().get(i));
						ndPdfData.setDataList(pDataList);
						break;
					case 3:
						// Listen
						ndListenData
								.setResultState(ndCenterData.getResultState());
						List<NdPlugInData.PlugInData> lDataList = new ArrayList<NdPlugInData.PlugInData>();
						lDataList.add(ndCenterData.getDataList().get(i));
						ndListenData.setDataList(lDataList);
						break;
					default:
						break;
					}
				}
			}
		}
		return ndCenterData;
	}

	public static NdPlugInData getPlugInDataOnly(int piti) {
		// Returns the cached PDF or Listen data, fetching it with piti as the subtype when
		// hasSingleData finds no usable cache. The fetch result, which may be null, replaces the
		// cache. Other piti values return null.
		NdPlugInData data = null;
		switch (piti) {
		case 1:
			// PDF
			if (!hasSingleData(piti)) {
				ndPdfData = getPlugInData(0, piti, 1, 10);
			}
			data = ndPdfData;
			break;
		case 3:
			// Listen
			if (!hasSingleData(piti)) {
				ndListenData = getPlugInData(0, piti, 1, 10);
			}
			data = ndListenData;
			break;
		default:
			break;
		}
		return data;
	}

	public static NdPlugInData getTypefaceList(int pi, int ps) {
		// Typeface lists are not cached: each call fetches page pi of size ps.
		return getPlugInData(2, 0, pi, ps);
	}

	public static NdAdData getAdData() {
		// Sends the resolution, SDK and client version with the ad request. The parsed object is
		// returned whatever its state, and null only when no stream arrived or an exception was
		// caught and logged.
		NdAdData result = null;
		try {
			StringBuffer style = new StringBuffer();
			style.append(AppConfig.AD_URL).append("")
					.append("&resolution=" + ApplicationInit.resolution)
					.append("&fver=" + Build.VERSION.SDK).append("")
					.append("&clientver=" + ApplicationInit.clientVersion);
			InputStream inputStream = DownloadManager.create(HttpMethod.get)
					.getStream(style.toString());
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					NdAdData adDate = new NdAdData(bos);
					result = adDate;
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return result;
	}

	public static NdPushData getPushData(int click_uuid) {
		NdPushData result = null;
		try {
			// The resolution value serves as the client id, both in the URL and as the SIGN_KEYS
			// index.
			int clientId = DensityUtil
					.getResolution();
			// The push sign is a StringDigest over the client id, session id and key, a different
			// scheme from the SignHasher sign used by the sign, purchase and plug-in requests.
			String sign = StringDigest.digest(""
					+ clientId + DensityUtil.getSessionId() + ""
					+ AppConfig.SIGN_KEYS[clientId]);
			StringBuffer url = new StringBuffer(StringCodec.appendCommonParams(AppConfig.PUSH_URL));
			url.append("").append(clientId).append("")
					.append(click_uuid).append("&sign=").append(sign);
			InputStream inputStream = DownloadManager.create(HttpMethod.get)
					.getStream(url.toString());
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					// The parsed push data is returned without a state check.
					NdPushData resultData = new NdPushData(bos);
					result = resultData;
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return result;
	}

	public static NdAppraiseRecommendData getAppraiseRecommendDatas(int rmType) {
		// Returns the parsed recommendation data for rmType without a state check. On any
		// exception it returns null and logs nothing.
		NdAppraiseRecommendData result = null;
		try {
			StringBuffer url = new StringBuffer(StringCodec.appendCommonParams(AppConfig.APPRAISE_RECOMMEND_URL));
			url.append("&rmType=").append(rmType);
			InputStream inputStream = DownloadManager.create(HttpMethod.get)
					.getStream(url.toString());
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					NdAppraiseRecommendData resultData = new NdAppraiseRecommendData(
							bos);
					result = resultData;
				}
			}
		} catch (Exception e) {
			return result;
		}

		return result;
	}

	public static byte[] readBytes(InputStream inputStream) throws IOException {
		// Reads the stream to its end in chunks of up to 1024 bytes and returns all of them in one
		// array; a 2500-byte body might arrive as 1024 + 1024 + 452. An IOException propagates to
		// the caller, and closing the stream is left to the caller.
		ByteArrayOutputStream byteBuffers = new ByteArrayOutputStream();
		byte[] buffers = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffers)) != -1) {
			byteBuffers.write(buffers, 0, len);
		}
		return byteBuffers.toByteArray();
	}

	public static NdRequiredData shareToBookShop(String resID, String resType,
			String content) {
		// Only content is URL-encoded; resID and resType go into the URL as given. A null content
		// makes URLEncoder.encode throw, and the catch turns that into null like any other
		// failure.
		NdRequiredData result = null;
		try {
			StringBuffer style = new StringBuffer();
			style.append(AppConfig.SHARE_URL)
					.append("?qt=2001&sessionid=")
					.append(SessionManager.getSessionId())
					.append("")
					.append(resID)
					.append("&type=")
					.append(resType)
					.append("&mt=4&content=").append(URLEncoder.encode(content));
			InputStream inputStream = DownloadManager.create(HttpMethod.get)
					.getStream(style.toString());
			if (inputStream != null) {
				byte[] bos = readBytes(inputStream);
				synchronized (INSTANCE) {
					NdRequiredData resultData = new NdRequiredData(bos);
					result = resultData;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return result;
	}

	public static void setLastSignTime(long time) {
		// Stores the time in the "setting" preferences. commit writes synchronously, so
		// getLastSignTime sees the new value as soon as this returns.
		SharedPreferences.Editor editor;
		SharedPreferences sharedPreferences = ApplicationInit.appContext
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putLong(LAST_SIGN_TIME, time);
		editor.commit();
	}

	public static void resetLastSignTime() {
		// Writing the -1 default back makes needSignIn report that a sign-in is needed again.
		SharedPreferences.Editor editor;
		SharedPreferences sharedPreferences = ApplicationInit.appContext
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putLong(LAST_SIGN_TIME, lastSignTime);
		editor.commit();
	}

	public static long getLastSignTime() {
		// Returns the stored time, or the -1 default when none has been stored.
		SharedPreferences preference = ApplicationInit.appContext
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return preference.getLong(LAST_SIGN_TIME, lastSignTime);
	}

	public static boolean needSignIn() {
		// When AccountManager reports a forced sign-in, signing in is always needed. Otherwise it
		// is needed unless the last sign-in fell on today's local date. Because yyyy/MM/dd strings
		// are compared, a sign-in at 23:59 and a check at 00:01 count as different days, and the
		// -1 default formats to a date near the epoch, which never matches a current date.
		boolean need = true;
		if (!AccountManager.getInstance().isSignInForced()) {
			Date toDate = new Date(System.currentTimeMillis());
			Date lastDate = new Date(getLastSignTime());
			DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			if (format.format(toDate).equals(format.format(lastDate))) {
				need = false;
			}
		}
		return need;
	}

	/** Whether sharing earns coins: a signed-in user, and the client config grants coins for it. */
	public static boolean canGetCoin() {
		return SessionManager.isLoggedIn() && NdZoneConfigData.shareCoin > 0;
	}

	/** Reports a finished share to the book service; null when the report failed. */
	public static ShareResultEntity shareCbServer(String opKey) {
		String url = UrlBuilder.build("/share/callback?op_key=" + UrlBuilder.encode(opKey));
		return new NetRequest().pullSync(NetRequest.RequestType.ACT, 0, url, ShareResultEntity.class);
	}
}
