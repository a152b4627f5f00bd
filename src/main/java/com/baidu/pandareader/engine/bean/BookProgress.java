/*
 * Holds a reader's place in a book as mutable fields and carries it two ways: as Serializable, and
 * as a Parcelable whose Parcel constructor reads back exactly what writeToParcel writes, field for
 * field in the same order. Three reset levels nest: resetPosition clears the offsets and percents
 * inside a chapter, reset also drops the chapter, and clear also drops the book's identity and
 * type. None of them touches fileExists or totalChapters. The accessors are plain, with no checks.
 */
package com.baidu.pandareader.engine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Where a reader stands in a book: chapter, offsets and percent. Travels inside a
 * BookInformation (Parcelable) and is the base of the history record HistoryData.
 */
public class BookProgress implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String bookId;
    private String bookName;
    private String bookPath;
    private String filePath;
    private String chapterName;
    private String chapterFilePath;
    private String readUrl;
    private String chapterUrl;
    private String extraInfo;
    private int chapterIndex;
    private int chapterOffset;
    private int offset;
    private int pageOffset;
    private int sectOffset;
    private int type;
    private long position;
    private float percent;
    private float chapterPercent;
    private boolean usePercent;
    private boolean useChapterPercent;
    /**
     * Starts true for a new object; a parcelled copy takes the written flag instead, and no reset
     * level changes it.
     */
    private boolean fileExists = true;
    /** The book's chapter count when known (0: not known; not parcelled). */
    private int totalChapters;

    public BookProgress() {
    }

    /**
     * Must read in the order writeToParcel writes: nine strings, five ints, one long, two floats,
     * then the flag array. Any mismatch shifts every later value, and a copy's totalChapters comes
     * back 0.
     */
    protected BookProgress(Parcel in) {
        bookId = in.readString();
        bookName = in.readString();
        bookPath = in.readString();
        filePath = in.readString();
        chapterName = in.readString();
        chapterFilePath = in.readString();
        readUrl = in.readString();
        chapterUrl = in.readString();
        extraInfo = in.readString();
        chapterIndex = in.readInt();
        chapterOffset = in.readInt();
        offset = in.readInt();
        pageOffset = in.readInt();
        sectOffset = in.readInt();
        type = in.readInt();
        position = in.readLong();
        percent = in.readFloat();
        chapterPercent = in.readFloat();
        // readBooleanArray throws when the array's length differs from the written one, so adding
        // a flag means growing this array and the written one together.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        usePercent = flags[0];
        useChapterPercent = flags[1];
        fileExists = flags[2];
    }

    /**
     * Writes only the fields declared here. Subclasses that do not override it, such as
     * HistoryData and BookMarkData, lose their own fields when parcelled. The flags go as one
     * boolean array in the order usePercent, useChapterPercent, fileExists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(bookName);
        dest.writeString(bookPath);
        dest.writeString(filePath);
        dest.writeString(chapterName);
        dest.writeString(chapterFilePath);
        dest.writeString(readUrl);
        dest.writeString(chapterUrl);
        dest.writeString(extraInfo);
        dest.writeInt(chapterIndex);
        dest.writeInt(chapterOffset);
        dest.writeInt(offset);
        dest.writeInt(pageOffset);
        dest.writeInt(sectOffset);
        dest.writeInt(type);
        dest.writeLong(position);
        dest.writeFloat(percent);
        dest.writeFloat(chapterPercent);
        dest.writeBooleanArray(new boolean[]{usePercent, useChapterPercent, fileExists});
    }

    /**
     * 0: nothing written needs special handling, such as a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always rebuilds a plain BookProgress, so an object of a subclass read back through this
     * creator is no longer that subclass.
     */
    public static final Creator<BookProgress> CREATOR = new Creator<BookProgress>() {
        @Override
        public BookProgress createFromParcel(Parcel in) {
            return new BookProgress(in);
        }

        @Override
        public BookProgress[] newArray(int size) {
            return new BookProgress[size];
        }
    };

    /**
     * Clears the place in the book (chapter, offsets, percents); the book itself stays, with chapterUrl: an online
     * book's read link, which NdlInformation reopens it by after a move to another chapter.
     */
    public void reset() {
        // Index 0 is set rather than a marker value, so after a reset the place reads as chapter
        // index 0 at offset 0.
        chapterIndex = 0;
        chapterName = null;
        chapterFilePath = null;
        extraInfo = null;
        resetPosition();
    }

    /** Clears the offsets and percents inside the chapter. */
    public void resetPosition() {
        chapterOffset = 0;
        offset = 0;
        pageOffset = 0;
        sectOffset = 0;
        position = 0;
        percent = 0;
        chapterPercent = 0;
        usePercent = false;
        useChapterPercent = false;
    }

    /**
     * Drops the book's identity (id, name, paths, links, type) and then calls reset, so everything
     * reset clears is cleared too.
     */
    public void clear() {
        bookId = null;
        bookName = null;
        bookPath = null;
        filePath = null;
        readUrl = null;
        chapterUrl = null;
        type = 0;
        reset();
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

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * Returns the chapter's name, not the book's; it reads the same field as getChapterName.
     */
    public String getTitle() {
        return chapterName;
    }

    public String getChapterFilePath() {
        return chapterFilePath;
    }

    public void setChapterFilePath(String chapterFilePath) {
        this.chapterFilePath = chapterFilePath;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public void setTotalChapters(int totalChapters) {
        this.totalChapters = totalChapters;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public int getSectOffset() {
        return sectOffset;
    }

    public void setSectOffset(int sectOffset) {
        this.sectOffset = sectOffset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /** Read-aloud starts at this paragraph (its byte offset in the file): the position. */
    public void setParagraphIndex(long paragraph) {
        // Overwrites the same field setPosition writes, so whichever of the two runs last wins.
        this.position = paragraph;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public float getChapterPercent() {
        return chapterPercent;
    }

    public void setChapterPercent(float chapterPercent) {
        this.chapterPercent = chapterPercent;
    }

    /**
     * Only a flag stored beside percent; nothing here chooses between the percent and the offsets
     * by it.
     */
    public boolean isUsePercent() {
        return usePercent;
    }

    public void setUsePercent(boolean usePercent) {
        this.usePercent = usePercent;
    }

    public boolean isUseChapterPercent() {
        return useChapterPercent;
    }

    public void setUseChapterPercent(boolean useChapterPercent) {
        this.useChapterPercent = useChapterPercent;
    }

    public boolean isFileExists() {
        return fileExists;
    }

    public void setFileExists(boolean fileExists) {
        this.fileExists = fileExists;
    }
}
