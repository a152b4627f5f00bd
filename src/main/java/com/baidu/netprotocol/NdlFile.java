/*
 * Holds an online book's shelf details and works out the file path where its entry is saved.
 * Callers fill it through the setters, may switch the file type with setNdcType or setEpubType,
 * and then call getAbsolutePath, which joins the books folder, the book name and the current
 * suffix.
 */
package com.baidu.netprotocol;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.Serializable;

/**
 * An online book's shelf entry (an .ndl file; .ndc for cartoons, .epub for EPUB parts): what the
 * shelf shows for the book and where its entry is saved (the books folder, named after the book).
 */
public class NdlFile implements Serializable {

    private String bookId;
    private String bookName;
    private String author;
    private String introduction;
    private String imgUrl;
    private String contactname;
    private String updatetime;
    private String readUrl;
    private String epub_part_url;
    private int bookstatus;
    /**
     * Integer, so it stays null until set, while the int bookstatus reads 0 when never set.
     */
    private Integer chapternum;
    /**
     * Starts as .ndl and only the two type setters change it. Nothing here sets it back, so the
     * last type call decides the extension.
     */
    private String suffix = ".ndl";

    public String getAbsolutePath() {
        // Built anew on each call, so a later rename or type switch changes the result. For
        // example, bookName Foo after setEpubType gives the books folder, a separator and
        // Foo.epub, and a null bookName is joined in as the text null.
        return StorageUtils.getBooksDir() + File.separator + bookName + suffix;
    }

    public void setNdcType() {
        suffix = ".ndc";
    }

    public void setEpubType() {
        suffix = ".epub";
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setBookstatus(int bookstatus) {
        this.bookstatus = bookstatus;
    }

    public Integer getChapternum() {
        return chapternum;
    }

    public void setChapternum(Integer chapternum) {
        this.chapternum = chapternum;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public void setEpub_part_url(String epub_part_url) {
        this.epub_part_url = epub_part_url;
    }
}
