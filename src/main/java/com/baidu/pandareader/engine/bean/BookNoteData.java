/*
 * Holds a stored note as a plain record: each field here is read and written only through its own
 * getter and setter, with no checks, so unset strings stay null and numbers stay zero. The book,
 * chapter, offset, percent and time live in BookMarkData and BookProgress, whose fields are
 * private and reached only through their accessors. Being a BookProgress it is Serializable, and
 * these fields travel with it that way. The inherited writeToParcel writes only BookProgress's
 * fields, so parcelling a note drops all of the fields declared here.
 */
package com.baidu.pandareader.engine.bean;

/**
 * A note as it is stored: the bookmark fields (book, chapter, offset, percent, time) plus where the
 * marked text starts and ends (location, paragraph, line, length) and the note written on it.
 */
public class BookNoteData extends BookMarkData {
    private String noteText;
    private long startLocation;
    private int startPosition;
    private int length;
    private int bookType;
    private String siteId;
    private String sourceInfo;
    private String primevalUrl;
    private int jumpType;
    private long exactOffset;
    private long endPosition;
    private int startParagraph;
    private int endParagraph;
    private int markStart;
    private int startLine;
    private int endLine;
    private int paragraphIndex;
    private int id;
    private int colorIndex;

    /** The note's row id in the notes store. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The index of the note's colour in NoteColors. */
    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Stored as given; nothing here checks the index against the colour list.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public long getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(long startLocation) {
        this.startLocation = startLocation;
    }

    /**
     * startPosition is an int while endPosition is a long; the two are set independently and
     * nothing checks that the end follows the start.
     */
    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public String getPrimevalUrl() {
        return primevalUrl;
    }

    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    /**
     * A long kept beside BookProgress's int offset; neither is derived from the other, so setting
     * one leaves the other as it was.
     */
    public long getExactOffset() {
        return exactOffset;
    }

    public void setExactOffset(long exactOffset) {
        this.exactOffset = exactOffset;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public int getStartParagraph() {
        return startParagraph;
    }

    public void setStartParagraph(int startParagraph) {
        this.startParagraph = startParagraph;
    }

    public int getEndParagraph() {
        return endParagraph;
    }

    public void setEndParagraph(int endParagraph) {
        this.endParagraph = endParagraph;
    }

    public int getMarkStart() {
        return markStart;
    }

    public void setMarkStart(int markStart) {
        this.markStart = markStart;
    }

    public int getStartLine() {
        return startLine;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    /**
     * This overloads BookProgress's setParagraphIndex(long), which writes position. An int
     * argument resolves here and sets paragraphIndex; a long argument goes to the inherited one
     * and moves position instead.
     */
    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }
}
