package com.baidu.netprotocol;

import java.util.List;

/**
 * The comics recommended on a comic's end page: the list, the same-title book (book id "0" when
 * there is none) and the kind of reader they were picked for.
 */
public class CartoonRecommandBean {
    private List<RecommandBean> recommend;
    private RecommandBean same;
    private String user_type;

    public List<RecommandBean> getRecommend() {
        return recommend;
    }

    public RecommandBean getSame() {
        return same;
    }

    public String getUser_type() {
        return user_type;
    }

    /** One recommended book; the flags mark placeholders and the same-title and shelf books. */
    public static class RecommandBean {
        private String book_id;
        private String book_name;
        private String book_cover;
        private int book_type;
        private int recommendation_type;
        public transient boolean isSample;
        public transient boolean isSame;
        public transient boolean isLocal;

        public String getBook_id() {
            return book_id;
        }

        public void setBook_id(String book_id) {
            this.book_id = book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public void setBook_name(String book_name) {
            this.book_name = book_name;
        }

        public String getBook_cover() {
            return book_cover;
        }

        public int getBook_type() {
            return book_type;
        }

        public int getRecommendation_type() {
            return recommendation_type;
        }
    }
}
