/*
 * Models the VIP purchase page, which getIns builds from the server's JSON with Gson, putting the
 * cards, recommended books and benefits into three nested lists. Gson matches each private field
 * to the JSON key of the same name, so renaming a field drops its value. Any key the JSON lacks
 * stays null, lists included, so callers check what each getter returns.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The VIP purchase page as the server sends it: the VIP cards on sale (type 1 = promotion card;
 * vipStatus and sign pick how another card shows), a warning under them,
 * recommended books, the member benefits and the "more" link (bText, bHref).
 */
public class PurchaseMember {

    /**
     * These texts and links are copied straight from the JSON for display, with no checks or
     * changes here.
     */
    private String warnText;
    private String explain;
    private String explainUrl;
    private String bText;
    private String bHref;
    /**
     * Null, not empty, when the answer has no vipCard key, and the same holds for the other two
     * lists.
     */
    private List<VipCardBean> vipCard;
    private List<RecomBookInfoBean> recomBookInfo;
    private List<VipEquityListBean> vipEquityList;

    /**
     * Returns null for null or empty text and for JSON that Gson rejects with a
     * JsonParseException. Otherwise a new Gson instance parses the text on each call.
     */
    public static PurchaseMember getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PurchaseMember.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The purchase terms' title and link. */
    public String getExplain() {
        return explain;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public String getWarnText() {
        return warnText;
    }

    public String getBText() {
        return bText;
    }

    public String getBHref() {
        return bHref;
    }

    public List<VipCardBean> getVipCard() {
        return vipCard;
    }

    public List<RecomBookInfoBean> getRecomBookInfo() {
        return recomBookInfo;
    }

    public List<VipEquityListBean> getVipEquityList() {
        return vipEquityList;
    }

    /** One VIP card on sale. */
    public static class VipCardBean {

        /**
         * The nested types are static, so Gson can create them without a PurchaseMember. Prices
         * such as oriPrice stay strings and are shown as sent, with no number parsing.
         */
        private String id;
        private int type;
        private int vipStatus;
        private String sign;
        private String mainTitle;
        private String subTitle;
        private String promoInfo;
        private String button;
        private String oriPrice;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getVipStatus() {
            return vipStatus;
        }

        public String getSign() {
            return sign;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getPromoInfo() {
            return promoInfo;
        }

        public String getButton() {
            return button;
        }

        public String getOriPrice() {
            return oriPrice;
        }
    }

    /** A recommended book. */
    public static class RecomBookInfoBean {

        private int bookType;
        private String bookid;
        private String bookname;
        private String authorname;
        private String frontcover;

        public int getBookType() {
            return bookType;
        }

        public String getBookid() {
            return bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public String getAuthorname() {
            return authorname;
        }

        public String getFrontcover() {
            return frontcover;
        }
    }

    /** One member benefit: its icon, text and link. */
    public static class VipEquityListBean {

        /**
         * Each benefit pairs the icon img with its desc and the url it opens, and any of them is
         * null if the server leaves it out.
         */
        private String img;
        private String desc;
        private String url;

        public String getImg() {
            return img;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }
}
