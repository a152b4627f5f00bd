package com.baidu.shucheng91.zone.novelzone;

import java.io.Serializable;

/**
 * A chapter (or episode) of an online book as its chapter list gives it: ids, name, position,
 * price, length, and its local state (download status 0 not downloaded, 1 downloading, 2 paused;
 * whether it may be selected for download). Chapters order by their index.
 */
public class ZoneChapter implements Serializable, Comparable<ZoneChapter>, EpisodeItem {

    private String id;
    private String chapterId;
    private String bookId;
    private String bookName;
    private String chapterName;
    private String chapterUrl;
    private String fileName;
    private int chapterIndex;
    private int offset;
    private int chargeType;
    private int price;
    private String priceText;
    private int wordCount;
    private long updateTime;
    private int duration;
    private int showType;
    private boolean unavailable;
    private int downloadStatus;
    private int downloadedCount;
    private transient boolean checkable;
    private transient com.baidu.shucheng.reader.pay.PayRequest payRequest;
    private transient com.baidu.shucheng.reader.pay.PayInfo payInfo;
    private transient com.baidu.shucheng91.payment.BaseBuyPayment payDialog;

    public ZoneChapter() {
    }

    /** A chapter of a fetched catalogue: its id, name and 0-based place in the book. */
    public ZoneChapter(String chapterId, String chapterName, int chapterIndex) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
    }

    public String getId() {
        return id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /** The chapter's name (an episode's name in the episode list). */
    public String getName() {
        return chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getTitle() {
        return chapterName;
    }

    public String getChapterTitle() {
        return chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getIndex() {
        return chapterIndex;
    }

    public int getOffset() {
        return offset;
    }

    /** 0 free, 1 paid by chapter, 2 paid by book. */
    public int getChargeType() {
        return chargeType;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    public int getWordCount() {
        return wordCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** Seconds of an audio episode. */
    public int getDuration() {
        return duration;
    }

    /** How a comic chapter is shown: 0 page by page (horizontal), 1 as one strip. */
    public int getShowType() {
        return showType;
    }

    /** Taken off the shelf by the server: its content can not be had. */
    public boolean isUnavailable() {
        return unavailable;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /** 0: not downloaded, 1: downloaded, 2: partly downloaded. */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /** Pages (images) of a comic chapter already downloaded. */
    public int getDownloadedCount() {
        return downloadedCount;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public int compareTo(ZoneChapter other) {
        return Integer.compare(chapterIndex, other.chapterIndex);
    }

    /** What buying the chapter needs (set by the load that found it not readable), or null. */
    public com.baidu.shucheng.reader.pay.PayRequest getPayRequest() {
        return payRequest;
    }

    public void setPayRequest(com.baidu.shucheng.reader.pay.PayRequest payRequest) {
        this.payRequest = payRequest;
    }

    public com.baidu.shucheng.reader.pay.PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(com.baidu.shucheng.reader.pay.PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /** The purchase pop-up of the chapter (set with the pay request). */
    public com.baidu.shucheng91.payment.BaseBuyPayment getPayDialog() {
        return payDialog;
    }

    public void setPayDialog(com.baidu.shucheng91.payment.BaseBuyPayment payDialog) {
        this.payDialog = payDialog;
    }

    /** The chapter's file on the device (ChapterLoader's chapter folder of the book). */
    public String getFilePath() {
        return com.baidu.shucheng91.zone.loder.ChapterLoader.getChapterFile(bookId, chapterId).getAbsolutePath();
    }

    /** The chapter itself, as the reader's online source takes it. */
    public ZoneChapter getChapterInfo() {
        return this;
    }
}
