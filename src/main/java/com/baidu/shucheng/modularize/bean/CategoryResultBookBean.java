/*
 * Holds one book of a category result: id, name, author, description and cover as strings, and
 * type, size, status and isvipfree as numbers, all through plain accessors.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * One book of a category result.
 */
public class CategoryResultBookBean {

    private String bookid;
    private String bookname;
    private String authorname;
    private String bookdesc;
    private String frontcover;
    private int book_type;
    /**
     * booksize is a double, unlike the other numeric fields, and like them it reads as 0 when
     * never set.
     */
    private double booksize;
    private int isvipfree;
    private int status;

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

    public String getBookdesc() {
        return bookdesc;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public void setFrontcover(String frontcover) {
        this.frontcover = frontcover;
    }

    public int getBook_type() {
        return book_type;
    }

    public void setBook_type(int book_type) {
        this.book_type = book_type;
    }

    public double getBooksize() {
        return booksize;
    }

    public void setBooksize(double booksize) {
        this.booksize = booksize;
    }

    /**
     * isvipfree has only a getter, as does bookdesc, so neither can be changed through this class.
     */
    public int getIsvipfree() {
        return isvipfree;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores the value unchanged; nothing limits it to a set of codes.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
