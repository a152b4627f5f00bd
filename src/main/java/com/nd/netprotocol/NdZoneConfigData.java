/*
 * Reads forum-zone configuration from a decoded list of strings. setMasterList reads fixed offsets
 * after getStartIndex: URL tags at 0–7, six length and amount limits at 8–13, the client frame
 * type at 14, more tags at 15–21 and a flag at 22, with every later entry taken as another tag.
 * Each tag is a "key,url" string stored in mUrlMap. getUrlByKey looks a tag up, and replaceMark
 * puts its url in place of a "{key}" marker. mUrlMap is created only by a successful
 * setMasterList, so before that getUrlByKey returns null and replaceMark returns its input.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NdZoneConfigData extends AbstractNdFrameData {

    private static final long serialVersionUID = 1L;

    /**
     * Maps key to url. It is rebuilt on each successful setMasterList, and a later tag with the
     * same key replaces an earlier one.
     */
    private HashMap mUrlMap; // 所有UrlTag值

    public int commentMaxLength; // 评论内容最大长度，单位(字)

    // 资源相关
    public int rewardCommentMaxLength; // 打赏说说（评论）最大长度，单位(字)
    public int notesCommentMaxLength; // 读后感或推荐语最大长度
    public int urgeUpdateCommentMaxLength; // 催更评论最大长度
    public int userMessageContentMaxLength; // 用户消息内容最大长度
    public int rewardCoinMin; // 打赏金额下限

    public NdDataConst.ClientFrameType clientFrameType; // 客户端分发框架

    private native boolean parseZoneConfigData(byte[] data); // 解析"论坛专区配置数据"

    public boolean isAutoPandaMulityWML;

    /**
     * 构造
     *
     * @param data 数据
     */
    public NdZoneConfigData(byte[] data) {
        super(data);

        clientFrameType = NdDataConst.ClientFrameType.CLIENT;
    }

    // 解析"key,url"，以第一个","分隔，转成键值对( key,url )
    private void addUrlTag(String urlTag) {

        // Null or empty tags are ignored.
        if (TextUtils.isEmpty(urlTag)) {
            return;
        }

        // A limit of 2 splits only at the first comma, so the url may itself contain commas. For
        // example, "home,a/b?x=1,2" gives key "home" and url "a/b?x=1,2".
        String[] kv = urlTag.split(",", 2);
        if (kv != null && kv.length >= 2 && !TextUtils.isEmpty(kv[0]) //
                && !TextUtils.isEmpty(kv[1])) {
            String key = kv[0].trim();
            String url = kv[1].trim();

            // Checked again after trimming, because a part of only spaces becomes empty here.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
                mUrlMap.put(key, url);
            }
        }

    }

    /**
     * 获取url标签
     *
     * @param key 标签
     * @return url,如果找不到标签则返回空
     */
    public String getUrlByKey(String key) {
        // Returns null when the map is null, empty or lacks the key.
        if (mUrlMap != null && !mUrlMap.isEmpty()) {
            if (mUrlMap.containsKey(key)) {
                return (String) mUrlMap.get(key);
            }
        }

        return null;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * 解析数据
     *
     * @param data 数据
     */
    @Override
    protected void parseData(byte[] data) {

        parseZoneConfigData(data);
    }

    /**
     * 转换为类
     *
     * @param master 解码列表
     */
    protected void setMasterList(ArrayList master) {

        if (!checkDataList(master)) {
            return;
        }

        setState(master); // 是否有异常
        if (resultState == 10000) {
            setHeadByteData(master);

            if (checkDataSize(master, 26, true)) {
                // A new map each time, so tags from an earlier parse are dropped.
                mUrlMap = new HashMap();

                // Reads up to startIndex + 22 directly; only the entries after that are optional.
                int startIndex = getStartIndex(true);
                // URL tag
                for (int i = 0; i < 8; i++) {
                    addUrlTag(withoutForeAftInterpunction((String) master.get(startIndex + i), null));
                }

                commentMaxLength = parseInt((String) master.get(startIndex + 8));
                rewardCommentMaxLength = parseInt((String) master.get(startIndex + 9));
                notesCommentMaxLength = parseInt((String) master.get(startIndex + 10));
                urgeUpdateCommentMaxLength = parseInt((String) master.get(startIndex + 11));
                userMessageContentMaxLength = parseInt((String) master.get(startIndex + 12));
                rewardCoinMin = parseInt((String) master.get(startIndex + 13));
                clientFrameType = NdDataConst.ClientFrameType
                        .toClientFrameType((String) master.get(startIndex + 14));

                for (int j = 0; j < 7; j++) {
                    addUrlTag(withoutForeAftInterpunction((String) master.get(startIndex + 15 + j), null));
                }

                isAutoPandaMulityWML = parseBoolean((String) master.get(startIndex + 22));

                // Every entry after the fixed block is a tag; a count of zero or less reads none.
                int count = master.size() - (startIndex + 23);
                for (int k = 0; k < count; k++) {
                    addUrlTag(withoutForeAftInterpunction((String) master.get(startIndex + 23 + k), null));
                }
            }
        } else {
            setStateMessage(master);
        }
    }

    /**
     * 将字符串中的标签进行字符串替换操作
     *
     * @param key 含标签的字符串
     * @return 替换后的字符串,如果找不到标签则原样返回
     */
    public String replaceMark(String key) {
        if (!TextUtils.isEmpty(key) && mUrlMap != null) {
            // Only the first "{" and the first "}" are used, so only one marker is replaced per
            // call.
            int start = key.indexOf("{");
            int end = key.indexOf("}");
            // The string is returned unchanged when there is no marker, when "}" comes before "{",
            // or when the tag has no non-empty url.
            if (start >= 0 && end > start) {
                String tag = key.substring(start + 1, end);
                String url = (String) mUrlMap.get(tag);
                if (!TextUtils.isEmpty(url)) {
                    int old_len = key.length();
                    if (end + 1 < old_len) {
                        // Commas and spaces right after "}" are swallowed. For example, "{home},
                        // page" with home→"u" moves end from 5 to 7 and gives "upage".
                        boolean isIgn = key.startsWith(",", end + 1) | key.startsWith(" ", end + 1);
                        while (isIgn) {
                            isIgn = (++end + 1 < old_len) ? //
                                    (key.startsWith(",", end + 1) | key.startsWith(" ", end + 1)) : false;
                        }
                    }

                    key = key.substring(0, start) + url + key.substring(end + 1, old_len);
                }
            }
        }
        return key;
    }

    /**
     * 显示测试信息
     */
    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder(super.toString());

        // Lists the tags first, then the numeric limits.
        if (!(mUrlMap == null || mUrlMap.isEmpty())) {
            Iterator it = mUrlMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry != null) {
                    stringBuilder.append((String) entry.getKey()).append(": ").append((String) entry.getValue())
                            .append(", ");
                }
            }
        }

        stringBuilder.append("commentMaxLength: ").append(commentMaxLength) //
                .append(", rewardCommentMaxLength: ").append(rewardCommentMaxLength) //
                .append(", notesCommentMaxLength: ").append(notesCommentMaxLength) //
                .append(", urgeUpdateCommentMaxLength: ").append(urgeUpdateCommentMaxLength) //
                .append(", userMessageContentMaxLength: ").append(userMessageContentMaxLength) //
                .append("rewardCoinMin: ").append(rewardCoinMin) //
                .append("isAutoPandaMulityWML: ").append(isAutoPandaMulityWML);

        return stringBuilder.toString();
    }

}
