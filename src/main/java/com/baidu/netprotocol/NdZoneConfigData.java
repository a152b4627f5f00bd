/*
 * Decodes a binary server reply, read with NetReader, into zone settings: comment length limits, a
 * minimum reward coin count, a flag, a key-to-URL map, an activity list and a list of voice
 * speakers. parseData fills every field in one pass. Afterwards, replaceMark and getUrlByKey look
 * up the URL map, and getIFlyTekData searches the speaker list. The share values and the activity
 * list are static, so each successful parse overwrites what every instance sees.
 */
package com.baidu.netprotocol;

import android.text.TextUtils;

import com.baidu.netprotocol.NdDataConst.ClientFrameType;
import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 分区配置数据
 */
public class NdZoneConfigData extends AbstractNdFrameData {
	private static final long serialVersionUID = 1L;

	public static final String KEY_URL_QA_TIPS = "qatipsurl";
	public static final String KEY_URL_QA_NDACTION = "qandaction";

	/** 类型 */
	public ClientFrameType clientFrameType = ClientFrameType.CLIENT;

	/** 批评评论最大字数 */
	public int commentMaxLength;
	/** 打赏评论最大字数 */
	public int rewardCommentMaxLength;
	/** 书评评论最大字数 */
	public int notesCommentMaxLength;
	/** 催更评论最大字数 */
	public int urgeUpdateCommentMaxLength;
	/** 用户消息内容最大字数 */
	public int userMessageContentMaxLength;
	/** 打赏红豆最小数量 */
	public int rewardCoinMin;
	/** 书籍详情自动生成mulity.wml */
	public boolean isAutoPandaMulityWML;

	/**
	 * Filled only by addUrlTag during parseData. It stays null until a parse reaches the success
	 * branch, which is why replaceMark and getUrlByKey check it.
	 */
	private HashMap<String, String> mUrlMap;
	public ArrayList<IFlyTekData> iFlyTekDatas;
	/** 绑定手机提示 */
	public String bindMobileTips;
	/**分享每满足一定阅读时间送红豆  */
	public static int shareCoin;
	/**分享每满足多少时间  */
	public static int shareTime;
	/**活动信息列表*/
	public static ArrayList<ActivityInfoData> activityInfoList;
	/**分享连接*/
	public static String shareUrl;
	
	public NdZoneConfigData(byte[] buffer) {
		super(buffer);
	}

	@Override
	protected void parseData(byte[] buffer) {
		// Values must be read in exactly the order the server writes them. Moving or dropping any
		// read shifts every later value. URL tags arrive in batches of 8, 7, 8, 1 and 2, followed
		// by two unkeyed entries.
		if (buffer != null) {
			NetReader nr = new NetReader(buffer);
			if (nr.headCheck()) {
				resultState = nr.getResult();
				int code = nr.readInt();
				// A zero code leaves all data fields untouched, but formInfo is still read below.
				if (code != 0) {
					nr.recordBegin();
					// 具体数据
					actionId = nr.readString();
					applicationId = nr.readString();
					nextUpdateTimeSpan = nr.readInt();
					mUrlMap = new HashMap<String, String>();
					for (int i = 0; i < 8; i++) {
						addUrlTag(withoutForeAftInterpunction(
								nr.readString(), null));
					}
					commentMaxLength = nr.readInt();
					rewardCommentMaxLength = nr.readInt();
					notesCommentMaxLength = nr.readInt();
					urgeUpdateCommentMaxLength = nr.readInt();
					userMessageContentMaxLength = nr.readInt();
					rewardCoinMin = nr.readInt();
					// 表单数据
					parseFrameListData(nr);
					clientFrameType = ClientFrameType.toClientFrameType(nr
							.readInt());
					for (int i = 0; i < 7; i++) {
						addUrlTag(withoutForeAftInterpunction(
								nr.readString(), null));
					}
					// The int is turned into its decimal string and passed to the inherited
					// parseBoolean.
					isAutoPandaMulityWML = parseBoolean("" + nr.readInt());
					for (int i = 0; i < 8; i++) {
						addUrlTag(withoutForeAftInterpunction(
								nr.readString(), null));
					}
					// 积分墙的分享数据
					shareCoin = nr.readInt();
					shareTime = nr.readInt();
					shareUrl = nr.readString();
					for (int i = 0; i < 1; i++) {
						addUrlTag(withoutForeAftInterpunction(
								nr.readString(), null));
					}
					
					bindMobileTips=nr.readString();
					
					// A count of zero or less still replaces the list, leaving it empty.
					int size = nr.readInt();
					activityInfoList = new ArrayList<ActivityInfoData>();
					for (int i = 0; i < size; i++) {
						ActivityInfoData temp = new ActivityInfoData();
						// Each activity is wrapped in its own recordBegin/recordEnd pair, nested
						// inside the outer pair opened before actionId.
						nr.recordBegin();
						temp.ID = nr.readInt();
						temp.bookId = nr.readString();
						temp.activityUrl = nr.readString();
						temp.beginTime = nr.readString();
						temp.endTime = nr.readString();
						nr.recordEnd();
						activityInfoList.add(temp);
					}
					for (int i = 0; i < 2; i++) {
						addUrlTag(withoutForeAftInterpunction(
								nr.readString(), null));
					}
					int iFlyTekSize = nr.readInt();
					// A negative count makes this ArrayList constructor throw
					// IllegalArgumentException.
					iFlyTekDatas = new ArrayList<IFlyTekData>(iFlyTekSize);
					for(int i=0;i<iFlyTekSize;i++){
						nr.recordBegin();
						IFlyTekData flyTekData = new IFlyTekData();
						flyTekData.name = nr.readString();
						flyTekData.icon = nr.readString();
						iFlyTekDatas.add(flyTekData);
						nr.recordEnd();
					}
					// These two values arrive without a key, so a fixed key and a comma are
					// prepended to give addUrlTag its "key,value" form. For example, a read value
					// "u" becomes "qatipsurl,u" before passing through
					// withoutForeAftInterpunction.
					addUrlTag(withoutForeAftInterpunction(KEY_URL_QA_TIPS+","+nr.readString(), null));
					addUrlTag(withoutForeAftInterpunction(KEY_URL_QA_NDACTION+","+nr.readString(), null));
					nr.recordEnd();
				}
			} else {
				// On a failed head check, only the result code and error message are kept.
				resultState = nr.getResult();
				errMsg = nr.getErrorMsg();
			}
			formInfo = nr.readFormInfo();
		}
	}
	
	public static String getShareUrl(){
		return shareUrl;
	}
	public static int getShareCount(){
		return shareTime;
	}
	/**
	 * Splits at the first comma only, so "k, v,w" yields key "k" and value "v,w" after trimming.
	 * Empty input, a missing comma, or a blank key or value adds nothing. A repeated key replaces
	 * the earlier value.
	 */
	private void addUrlTag(String urlTag) {
		if (!TextUtils.isEmpty(urlTag)) {
			String[] pairs = urlTag.split(",", 2);
			if (pairs != null && pairs.length >= 2 && !TextUtils.isEmpty(pairs[0]) && !TextUtils.isEmpty(pairs[1])) {

				String key = pairs[0].trim();
				String value = pairs[1].trim();
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					mUrlMap.put(key, value);
				}
			}
		}
	}

	/**
	 * 将url中第一个{key}标记替换为NdZoneConfigData接口url列表中对应的值，
	 * 标记后紧跟的逗号和空格一并去掉
	 */
	public String replaceMark(String orgUrl) {
		// Only the first '{' and the first '}' count. If no '}' follows the '{', or the key is
		// unknown or maps to an empty value, the URL is returned unchanged.
		if (!TextUtils.isEmpty(orgUrl) && mUrlMap != null) {
			int startIndex = orgUrl.indexOf("{");
			int endIndex = orgUrl.indexOf("}");

			if (startIndex >= 0 && startIndex < endIndex) {
				String content = mUrlMap.get(orgUrl.substring(startIndex + 1, endIndex));

				if (!TextUtils.isEmpty(content)) {
					int index = endIndex;
					int length = orgUrl.length();
					if (index + 1 < length) {
						while (orgUrl.startsWith(",", index + 1) | orgUrl.startsWith(" ", index + 1)) {
							index++;
						}
					}
					String start = orgUrl.substring(0, startIndex);
					String end = orgUrl.substring(index + 1, length);
					orgUrl = start + content + end;
				}
			}
		}

		return orgUrl;
	}

	/**
	 * Returns null before any parse, when the map is empty, or when the key is absent.
	 */
	public String getUrlByKey(String key) {
		String url = null;
		if (mUrlMap != null && !mUrlMap.isEmpty()) {
			if (mUrlMap.containsKey(key)) {
				url = mUrlMap.get(key);
			}
		}

		return url;
	}
	
	/**
	 * Returns the first speaker whose name equals icon_name. TextUtils.equals treats two nulls as
	 * equal, so a null icon_name matches an entry with a null name.
	 */
	public IFlyTekData getIFlyTekData(String icon_name) {
		if(iFlyTekDatas==null||iFlyTekDatas.isEmpty()) {
			return null;
		}
		for(IFlyTekData data:iFlyTekDatas) {
			if(TextUtils.equals(data.name, icon_name)) {
				return data;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		if (mUrlMap != null && !mUrlMap.isEmpty()) {
			Set<Map.Entry<String, String>> entrys = mUrlMap.entrySet();
			for (Map.Entry<String, String> entry : entrys) {
				if (entry != null) {
					builder.append(entry.getKey()).append(": ").append(entry.getValue()).append(", ");
				}
			}
		}

		builder.append("commentMaxLength: ").append(commentMaxLength).append(", ");
		builder.append("rewardCommentMaxLength: ").append(rewardCommentMaxLength).append(", ");
		builder.append("notesCommentMaxLength: ").append(notesCommentMaxLength).append(", ");
		builder.append("urgeUpdateCommentMaxLength: ").append(urgeUpdateCommentMaxLength).append(", ");
		builder.append("userMessageContentMaxLength: ").append(userMessageContentMaxLength);
		builder.append("rewardCoinMin: ").append(rewardCoinMin).append("isAutoPandaMulityWML: ").append(isAutoPandaMulityWML);
		return builder.toString();
	}
	/** 讯飞语音的发音人 */
	public static class IFlyTekData implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String icon;
	}

	/** 活动信息 */
	public static class ActivityInfoData implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		public int ID;
		public String bookId;
		public String activityUrl;
		public String beginTime;
		public String endTime;
	}
}
