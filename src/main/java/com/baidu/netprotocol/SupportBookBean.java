/*
 * Carries the support-the-book page, which getIns parses with Gson into the outer bean and its
 * ticket, recommend and book parts. Every class here is Serializable, so the whole parsed tree can
 * be written with Java serialization; a nested type without it would make that fail with
 * NotSerializableException.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * What the support-the-book page shows: the monthly ticket and the recommendation offers, with
 * the books shown beside them.
 */
public class SupportBookBean implements Serializable {

    private TicketBean ticket;
    private RecommendBean recommend;

    /** The support page's data (JSON), or null when it does not parse. */
    public static SupportBookBean getIns(String json) {
        // RuntimeException covers Gson's JsonParseException and its subclasses, so any parse
        // failure yields null, and a null json gives null from Gson itself.
        try {
            return new Gson().fromJson(json, SupportBookBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public TicketBean getTicket() {
        return ticket;
    }

    public RecommendBean getRecommend() {
        return recommend;
    }

    public static class TicketBean implements Serializable {
        private int bookticket;
        private int userticket;
        private int ranking;

        public int getBookticket() {
            return bookticket;
        }

        public int getUserticket() {
            return userticket;
        }

        public int getRanking() {
            return ranking;
        }
    }

    public static class RecommendBean implements Serializable {
        private int recommendations;
        private int ranking;
        private int is_recommended;
        /**
         * Null when the JSON has no "books" key; the int fields above default to 0 in the same
         * way.
         */
        private List<BookBean> books;

        public int getRecommendations() {
            return recommendations;
        }

        public int getRanking() {
            return ranking;
        }

        public int getIs_recommended() {
            return is_recommended;
        }

        public List<BookBean> getBooks() {
            return books;
        }
    }

    public static class BookBean implements Serializable {
        private String bookid;
        private String bookname;
        private String cover;
        private int booktype;

        public String getBookid() {
            return bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public String getCover() {
            return cover;
        }

        public int getBooktype() {
            return booktype;
        }
    }
}
