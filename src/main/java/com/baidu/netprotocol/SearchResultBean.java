/*
 * Holds one parsed page of search results. getIns turns the server's JSON text into this bean with
 * Gson, which matches each JSON key to the field of the same name, so the SearchResult fields must
 * keep the server's spellings. Callers read total, page and the list, and for each book either the
 * raw values or the boolean getters that turn the server's 0/1 flags into true or false. A key the
 * JSON lacks leaves its field at the Java default: null, 0 or 0.0.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * One page of search results from the server: {"total", "page", "list": [SearchResult]}.
 */
public class SearchResultBean {
    private int total;
    private int page;
    private List<SearchResult> list;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static SearchResultBean getIns(String json) {
        // Null and "" are both turned away here, so they give null without creating a Gson
        // instance.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SearchResultBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    /**
     * Null when the answer has no "list" key; an empty JSON array gives an empty list.
     */
    public List<SearchResult> getList() {
        return list;
    }

    /** One book found: book_type 1 text, 2 comic, 3 audio; book_status 1 finished. */
    public static class SearchResult {
        private String book_id;
        private String book_name;
        private String author_name;
        private String book_desc;
        private String cover_picture;
        private int book_type;
        private String book_type_name;
        private int book_status;
        private float book_score;
        private float book_size;
        private int book_chaptercount;
        private int extra_type;
        private int is_free;
        private int is_vip_free;
        private int has_same_audio;
        private int has_same_comic;

        public String getBook_id() {
            return book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public String getBook_desc() {
            return book_desc;
        }

        public String getCover_picture() {
            return cover_picture;
        }

        public int getBook_type() {
            return book_type;
        }

        public String getBook_type_name() {
            return book_type_name;
        }

        public int getBook_status() {
            return book_status;
        }

        public float getBook_score_float() {
            return book_score;
        }

        public float getBook_size() {
            return book_size;
        }

        public int getBook_chaptercount() {
            return book_chaptercount;
        }

        public int getExtra_type() {
            return extra_type;
        }

        /**
         * Only the value 1 counts: is_free 0, 2 or an absent key all read as false, and the other
         * flag getters below follow the same rule.
         */
        public boolean getIsFree() {
            return is_free == 1;
        }

        public boolean getIsVipFree() {
            return is_vip_free == 1;
        }

        public boolean isAudio() {
            return book_type == 3;
        }

        public boolean getHasSameAudio() {
            return has_same_audio == 1;
        }

        public boolean getHasSameComic() {
            return has_same_comic == 1;
        }
    }
}
