/*
 * Holds one audio book's id, name, chapter name, cover, link and duration as plain fields behind
 * getters and setters, with no logic of its own. Each field starts as null or 0 until it is set.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * One audio book of an audio card.
 */
public class AudioBean {

    private String bookid;
    private String bookname;
    private String chaptername;
    private String frontcover;
    private String href;
    private int duration;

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

    /**
     * chaptername has a getter but no setter, so no method of this class assigns it.
     */
    public String getChaptername() {
        return chaptername;
    }

    public String getFrontcover() {
        return frontcover;
    }

    public void setFrontcover(String frontcover) {
        this.frontcover = frontcover;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
