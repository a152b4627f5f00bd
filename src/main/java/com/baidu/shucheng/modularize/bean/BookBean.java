/*
 * Carries one book's id, name, author, description, cover, category and link, plus the numeric
 * price, type, status and index. Each is read and written through plain accessors, with no checks
 * and no derived values.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * One book of a book-cover card (as the server sends it).
 */
public class BookBean {

    private String bookid;
    private String bookname;
    private String authorname;
    private String bookdesc;
    private String frontcover;
    private String category;
    private String href;
    /**
     * The int fields default to 0, so an unset price, type, status or index reads as 0 rather than
     * as missing.
     */
    private int price;
    private int book_type;
    private int book_status;
    private int index;

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    /**
     * bookdesc, category and book_status have getters but no setters, so this class never changes
     * them.
     */
    public String getBookdesc() {
        return bookdesc;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public void setFrontcover(String frontcover) {
        this.frontcover = frontcover;
    }

    public String getCategory() {
        return category;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBook_type() {
        return book_type;
    }

    public void setBook_type(int book_type) {
        this.book_type = book_type;
    }

    public int getBook_status() {
        return book_status;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Takes any int, including negatives; no range is kept.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
