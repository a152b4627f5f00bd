/*
 * Holds a book's detail as Gson decodes it from the detail endpoint's JSON. getIns parses the
 * whole text in one call, and Gson fills each private field whose name equals a JSON key, leaving
 * keys it does not find at null, 0 or false. Nested objects and lists (price, discount, VIP and ad
 * info, topic, author and related-book entries) are decoded into the static nested types by the
 * same name rule. Setters let callers replace the buy status, discount, topic and related-book
 * lists after parsing; the other fields have only getters.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * A book's detail as the detail endpoint answers it (JSON; field names as the server writes them).
 */
public class BookDetailBaseInfoBean implements Serializable {

    /**
     * Each field name is the JSON key Gson matches it against, so renaming a field makes Gson
     * leave it at its default without any error.
     */
    private String book_id;
    private String book_name;
    private String author_name;
    private String author_sign_name;
    private List<Author> authors;
    private AuthorBookBean author_books;
    private AuthorBookBean author_sign_books;
    private String cover_picture;
    private String cover_picture_horizontal;
    private String book_desc;
    private String recommend;
    private List<String> book_keywords;
    private String book_type_name;
    private String book_type1_name;
    private List<ComicCategory> categories;
    /**
     * The int, long, float and boolean fields cannot be null: a key missing from the JSON leaves
     * them at 0 or false, the same as a value the server sent as zero.
     */
    private int book_from;
    private int extra_type;
    private int book_origin_type;
    private int book_status;
    private long book_size;
    private float book_score;
    /**
     * The chapter count arrives twice, as the text book_chapter_count and as the number chapters;
     * each getter returns its own field without converting between them.
     */
    private String book_chapter_count;
    private int chapters;
    private String last_chapter_name;
    private String last_update_time;
    private int charge_type;
    private int check_status;
    private int buy_status;
    private boolean audio_paid;
    private boolean buy_whole_audio;
    private int audio_discountedprice;
    private int discount_percent;
    private float e_book_price;
    private String epub_url;
    private int is_epub;
    private boolean is_comic;
    private boolean benefit;
    private BookPrice book_price;
    private BookDiscount book_discount;
    private int vip_tag;
    private vipInfo vip_info;
    private adInfo ad_info;
    private String free_zone_url;
    private String free_zone_desc;
    private String contact_name;
    private String contact_full_name;
    private String contact_cp_info;
    private Topic custom_topic;
    private List<SimilarBook> similar_books;
    private List<SameBook> samename_books;
    private List<BookCollection> book_collection;

    /**
     * Any exception from Gson, whether malformed JSON or a type mismatch such as text in an int
     * field, is swallowed and returns null, so callers must check for null before reading any
     * field.
     */
    public static BookDetailBaseInfoBean getIns(String json) {
        try {
            return new Gson().fromJson(json, BookDetailBaseInfoBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getBook_id() {
        return book_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_sign_name() {
        return author_sign_name;
    }

    public List<Author> getAuthors() {
        return authors;
    }

    public AuthorBookBean getAuthor_books() {
        return author_books;
    }

    public AuthorBookBean getAuthor_sign_books() {
        return author_sign_books;
    }

    public String getCover_picture() {
        return cover_picture;
    }

    public String getCoverPictureHorizontal() {
        return cover_picture_horizontal;
    }

    public String getBook_desc() {
        return book_desc;
    }

    public String getRecommend() {
        return recommend;
    }

    public List<String> getBook_keywords() {
        return book_keywords;
    }

    public String getBook_type_name() {
        return book_type_name;
    }

    public String getBook_type1_name() {
        return book_type1_name;
    }

    public List<ComicCategory> getCategories() {
        return categories;
    }

    public int getBook_from() {
        return book_from;
    }

    public int getExtra_type() {
        return extra_type;
    }

    public int getBook_origin_type() {
        return book_origin_type;
    }

    public int getBook_status() {
        return book_status;
    }

    /** Status 1 is a finished book. */
    public boolean isBookDone() {
        return book_status == 1;
    }

    public long getBook_size() {
        return book_size;
    }

    public float getBook_score() {
        return book_score;
    }

    public String getBook_chapter_count() {
        return book_chapter_count;
    }

    public int getChapters() {
        return chapters;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public int getCharge_type() {
        return charge_type;
    }

    public int getCheck_status() {
        return check_status;
    }

    public int getBuy_status() {
        return buy_status;
    }

    /**
     * Overwrites the decoded buy status, so later calls to getBuy_status return the caller's value
     * rather than the server's.
     */
    public void setBuy_status(int buy_status) {
        this.buy_status = buy_status;
    }

    public boolean audioPaid() {
        return audio_paid;
    }

    public boolean isBuyWholeAudio() {
        return buy_whole_audio;
    }

    public int getAudio_discountedprice() {
        return audio_discountedprice;
    }

    public int getDiscount_percent() {
        return discount_percent;
    }

    public float getE_book_price() {
        return e_book_price;
    }

    public String getEpub_url() {
        return epub_url;
    }

    /**
     * Only is_epub equal to 1 counts as an EPUB; 0, a missing key or any other number gives false,
     * e.g. is_epub 2 returns false.
     */
    public boolean isEpubBook() {
        return is_epub == 1;
    }

    public boolean isComic() {
        return is_comic;
    }

    public boolean isBenefit() {
        return benefit;
    }

    public BookPrice getBook_price() {
        return book_price;
    }

    public BookDiscount getBook_discount() {
        return book_discount;
    }

    /**
     * Replaces the decoded discount object and may also set it to null; getBook_discount then
     * returns exactly what was passed.
     */
    public void setBook_discount(BookDiscount book_discount) {
        this.book_discount = book_discount;
    }

    public int getVip_tag() {
        return vip_tag;
    }

    public vipInfo getVip_info() {
        return vip_info;
    }

    public adInfo getAd_info() {
        return ad_info;
    }

    public String getFreeZoneUrl() {
        return free_zone_url;
    }

    public String getFreeZoneDesc() {
        return free_zone_desc;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_full_name() {
        return contact_full_name;
    }

    public String getContact_cp_info() {
        return contact_cp_info;
    }

    public Topic getCustom_topic() {
        return custom_topic;
    }

    public void setCustom_topic(Topic custom_topic) {
        this.custom_topic = custom_topic;
    }

    public List<SimilarBook> getSimilar_books() {
        return similar_books;
    }

    /**
     * The similar and same-name lists are replaced as whole references, so a caller may install a
     * filtered list; nothing is copied here.
     */
    public void setSimilar_books(List<SimilarBook> similar_books) {
        this.similar_books = similar_books;
    }

    public List<SameBook> getSamename_books() {
        return samename_books;
    }

    public void setSamename_books(List<SameBook> samename_books) {
        this.samename_books = samename_books;
    }

    public List<BookCollection> getBook_collection() {
        return book_collection;
    }

    /**
     * Similar books use the keys book_id and book_type, while SameBook below uses bookid and
     * booktype; each nested type must keep the spelling its own JSON object uses.
     */
    public static class SimilarBook implements Serializable {
        private String book_id;
        private String book_name;
        private String cover_picture;
        private int book_type;

        public String getBook_id() {
            return book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public String getCover_picture() {
            return cover_picture;
        }

        public int getBook_type() {
            return book_type;
        }
    }

    /**
     * The nested types implement Serializable because serializing this bean also writes every
     * nested object; one without it would make writeObject throw NotSerializableException.
     */
    public static class SameBook implements Serializable {
        private String bookid;
        private int booktype;

        public String getBookid() {
            return bookid;
        }

        public int getBooktype() {
            return booktype;
        }
    }

    /** The VIP offer on the book: discount_type 1..4, discount in percent. */
    public static class vipInfo implements Serializable {
        private int discount;
        private int discount_type;
        private String img_desc;
        private String vip_desc;

        public int getDiscount() {
            return discount;
        }

        public int getDiscount_type() {
            return discount_type;
        }

        public String getImg_desc() {
            return img_desc;
        }

        public String getVip_desc() {
            return vip_desc;
        }
    }

    /**
     * The ad status is an int and desc its text; with no ad_info key the whole object, not just
     * its fields, is null, so getAd_info needs a null check.
     */
    public static class adInfo implements Serializable {
        private int status;
        private String desc;

        public int getStatus() {
            return status;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * A topic is an image with a link; setCustom_topic can replace or clear it after parsing.
     */
    public static class Topic implements Serializable {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Used for both author_books and author_sign_books: has_more is an int flag as sent and more a
     * string, both decoded without checks.
     */
    public static class AuthorBookBean implements Serializable {
        private int has_more;
        private String more;

        public int getHas_more() {
            return has_more;
        }

        public String getMore() {
            return more;
        }
    }

    public static class ComicCategory implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * bcid is an int while buy_type stays text, so a numeric buy type in the JSON still decodes as
     * its string form.
     */
    public static class BookCollection implements Serializable {
        private int bcid;
        private String title;
        private String buy_tips;
        private String buy_type;

        public int getBcid() {
            return bcid;
        }

        public String getTitle() {
            return title;
        }

        public String getBuy_tips() {
            return buy_tips;
        }

        public String getBuy_type() {
            return buy_type;
        }
    }

    /**
     * Each entry of authors carries only a name; the single-name fields author_name and
     * author_sign_name are separate keys and are not derived from this list.
     */
    public static class Author implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
