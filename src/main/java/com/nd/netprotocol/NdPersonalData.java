/*
 * Parses a personal-info response into public fields and a list of extra entries. parseData first
 * has parsePersonalData read the NetReader response into a list of strings: the result code, then
 * either the error message or 19 body strings. setMasterList then maps that list by position onto
 * the fields. After that, parseMetadataEntry splits the metadata string into Entry objects in
 * extendEntryList. The order matters, because metadata is empty until setMasterList has filled it.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import com.nd.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人信息类
 *
 */
public class NdPersonalData extends BaseNdData implements Serializable {
    /**
     * 序列化
     */
    private static final long serialVersionUID = 1L;
    /**
     * The fields from account to giftHintUrl are filled by setMasterList from positions 1 to 19 of
     * the decoded list. The position for each field is set in that method, not by the order of
     * these declarations.
     */
    public String account;
    public String nickName;
    public String userHeadImgUrl;
    public int userLevel;
    public String userLevelUrl;
    public int userVipLevel;
    public String userVipLevelUrl;
    public int noReadCount;
    public int noReadCommentCount;
    public float userTotalCoin;
    public float userPandaCoin;
    public float userPandaGiftCoin;
    public boolean signIn;
    /**
     * Comma-separated entry descriptions from position 11 of the decoded list. It is read only
     * inside this class, by parseMetadataEntry.
     */
    private String metadata;
    public String orderBy;
    public String vipHint;
    public String vipHintUrl;
    public String userId;

    public String giftHintUrl;

    /**
     * Its boolean result is ignored by parseData. Reads the response through NetReader into the
     * decoded list that setMasterList takes: the result code, then the 19 fields of the body
     * record, or the error message when the header check fails.
     */
    private boolean parsePersonalData(byte[] data) { // 解析个人信息
        NetReader reader = new NetReader(data);
        boolean ok = reader.headCheck();
        // The result code always goes first, so setMasterList can read index 0 whether or not the
        // header check passed.
        ArrayList<String> master = new ArrayList<String>();
        master.add(String.valueOf(reader.getResult()));
        // When the header check fails, only the error message follows the code; setMasterList
        // stores it in errMsg when the code is not 10000.
        if (!ok) {
            master.add(reader.getErrorMsg());
        } else if (reader.readInt() > 0) {
            reader.recordBegin();
            // i runs from 1 to 19, so it makes 19 reads that land at indices 1 to 19. A full list
            // therefore has 20 entries, which matches the size check in setMasterList.
            for (int i = 1; i < 20; i++) {
                master.add(reader.readString());
            }
            reader.recordEnd();
        }
        setMasterList(master);
        return ok;
    }

    // //////////////////////////////////////////////////////////////////////////////
    public ArrayList extendEntryList; // 额外的项

    // //////////////////////////////////////////////////////////////////////////////

    /**
     * 构造
     *
     * @param data 数据
     */
    public NdPersonalData(byte[] data) {
        super(data);
    }

    /**
     * 构造
     *
     * @param personalData 数据
     */
    public NdPersonalData(NdPersonalData personalData) {
        // A null argument leaves every field at its default. Only the listed fields are copied;
        // extendEntryList is not among them.
        if (personalData != null) {
            this.account = personalData.account;
            this.nickName = personalData.nickName;
            this.userHeadImgUrl = personalData.userHeadImgUrl;
            this.userLevel = personalData.userLevel;
            this.userLevelUrl = personalData.userLevelUrl;
            this.userVipLevel = personalData.userVipLevel;
            this.userVipLevelUrl = personalData.userVipLevelUrl;
            this.noReadCount = personalData.noReadCount;
            this.userTotalCoin = personalData.userTotalCoin;
            this.userPandaCoin = personalData.userPandaCoin;
            this.userPandaGiftCoin = personalData.userPandaGiftCoin;
            this.signIn = personalData.signIn;
            this.metadata = personalData.metadata;
            this.orderBy = personalData.orderBy;
            this.vipHint = personalData.vipHint;
            this.vipHintUrl = personalData.vipHintUrl;

            this.userId = personalData.userId;
            this.noReadCommentCount = personalData.noReadCommentCount;
            this.giftHintUrl = personalData.giftHintUrl;
        }
    }

    /**
     * 解析数据
     *
     * @param data 数据
     */
    @Override
    protected void parseData(byte[] data) {
        // This call must come first, because parseMetadataEntry reads metadata, which only
        // setMasterList (called from here) assigns.
        parsePersonalData(data);
        parseMetadataEntry();
    }

    /**
     * 解析metadata字段 由个人入口数据组成，各项以","分隔，
     * 每项至少含5个字段：模板、别名、标题、图标地址、数据
     */
    private void parseMetadataEntry() {
        // With null or empty metadata, extendEntryList is left as it was.
        if (!TextUtils.isEmpty(metadata)) {

            String listSepa = ",";
            String[] eStrAy = split(metadata, listSepa);
            if (eStrAy != null && eStrAy.length > 0) {
                // An existing list is reused, so parsed entries are appended after any entries
                // already in it.
                if (extendEntryList == null)
                    extendEntryList = new ArrayList(eStrAy.length);
                for (String eStr : eStrAy) {
                    if (!TextUtils.isEmpty(eStr)) {
                        String[] minStrAy = split(eStr);
                        // Any item that splits into fewer than 5 parts is skipped without an
                        // error.
                        if (minStrAy != null && minStrAy.length >= 5) {
                            Entry entry = new Entry();
                            entry.templet = Entry.getTemplet(minStrAy[0]);
                            // Uses the template's own code when it is non-empty, and the alias
                            // otherwise. Both Templet constants carry an empty code, so the code
                            // equals parts[1]. For example, parts {"temp1","vip",...} give templet
                            // temp1 and code "vip".
                            entry.code = TextUtils.isEmpty(entry.templet.code) ? minStrAy[1] : entry.templet.code;
                            entry.alias = minStrAy[1];
                            entry.title = minStrAy[2];
                            // Metadata carries only an icon URL at part 3, so the resource id is
                            // set to -1.
                            entry.iconResId = -1;
                            entry.iconResURL = minStrAy[3];
                            entry.data = minStrAy[4];

                            extendEntryList.add(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * 转换为类
     *
     * @param master 解码列表
     */
    protected void setMasterList(ArrayList master) {
        // A null or empty list returns early and leaves resultState untouched.
        if (master == null || master.isEmpty())
            return;

        // Index 0 holds the result code; -1 is passed to parseInt as its second argument.
        resultState = parseInt((String) master.get(0), -1);
        // 10000 is the success code. A success list with fewer than 20 entries sets resultState to
        // -99 and leaves the fields unchanged. For example, a body count of 0 gives a one-entry
        // list.
        if (resultState == 10000) {
            if (master.size() >= 20) {
                account = (String) master.get(1);
                nickName = (String) master.get(2);
                userHeadImgUrl = (String) master.get(3);
                userLevel = parseInt((String) master.get(4));
                userVipLevel = parseInt((String) master.get(5));
                noReadCount = parseInt((String) master.get(6));
                userTotalCoin = parseInt((String) master.get(7));
                userPandaCoin = parseInt((String) master.get(8));
                userPandaGiftCoin = parseInt((String) master.get(9));
                signIn = parseBoolean((String) master.get(10));
                metadata = (String) master.get(11);
                orderBy = (String) master.get(12);
                vipHint = (String) master.get(13);
                vipHintUrl = (String) master.get(14);
                userId = (String) master.get(15);
                userLevelUrl = (String) master.get(16);
                userVipLevelUrl = (String) master.get(17);
                noReadCommentCount = parseInt((String) master.get(18));
                giftHintUrl = (String) master.get(19);

            } else
                resultState = -99;
        } else if (master.size() >= 2) { // 出错时取的消息
            errMsg = (String) master.get(1);
        }
    }

    /**
     * 显示测试信息
     */
    @Override
    public String toString() {
        // Writes one "name: value" line per field; extendEntryList is not included.
        return new StringBuilder().append("userId: ").append(userId).append("\n").append("account: ").append(account)
                .append("\n").append("nickName: ").append(nickName).append("\n").append("userHeadImgUrl: ")
                .append(userHeadImgUrl).append("\n").append("userLevel: ").append(userLevel).append("\n")
                .append("userLevelUrl: ").append(userLevelUrl).append("\n").append("userVipLevel: ")
                .append(userVipLevel).append("\n").append("userVipLevelUrl: ").append(userVipLevelUrl).append("\n")
                .append("noReadCount: ").append(noReadCount).append("\n").append("userTotalCoin: ").append(userTotalCoin)
                .append("\n").append("userPandaCoin: ").append(userPandaCoin).append("\n").append("userPandaGiftCoin: ")
                .append(userPandaGiftCoin).append("\n").append("signIn: ").append(signIn).append("\n")
                .append("metadata: ").append(metadata).append("\n").append("orderBy: ").append(orderBy).append("\n")
                .append("vipHint: ").append(vipHint).append("\n").append("vipHintUrl: ").append(vipHintUrl).append("\n")
                .append("noReadCommentCount: ").append(noReadCommentCount).append("\n").append("giftHintUrl: ")
                .append(giftHintUrl).append("\n").toString();
    }
    /**
     * 个人入口: one entry of the personal page (from metadata, or the app's own list).
     */
    public static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Set by getTemplet from the first metadata part.
         */
        public Templet templet;
        public String code;
        public String alias;
        public String title;
        /**
         * -1 for entries built from metadata.
         */
        public int iconResId;
        public String iconResURL;
        public String data;
        /** The personal data the entry was listed from. */
        public NdPersonalData parent;
        /** Unread count shown on the entry. */
        public int noCount;

        /** The page template an entry opens; code is the template's own entry code. */
        public enum Templet {
            /**
             * Both constants have an empty code, which makes parseMetadataEntry fall back to the
             * alias.
             */
            auto(""), temp1("");

            public final String code;

            Templet(String code) {
                this.code = code;
            }
        }

        /** The template of the given name; an unknown name gives auto. */
        public static Templet getTemplet(String name) {
            // The name is trimmed and compared without regard to case, so " Temp1 " matches temp1.
            // A null name is compared as "", which matches no constant.
            for (Templet t : Templet.values()) {
                if (t.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                    return t;
                }
            }
            return Templet.auto;
        }
    }
}
