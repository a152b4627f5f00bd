package com.baidu.pandareader.engine.bean;

/**
 * A reader's note in a book's text (the engine's note mark): where it starts and ends (chapter,
 * paragraph, line, position), the marked text, the note written on it, its colour and its id
 * once stored.
 */
public class BookNote {
    private int id;
    private int chapterIndex;
    private String selectedText;
    private String noteText;
    private long startOffset;
    private long endOffset;
    private long offset;
    private int startPosition;
    private int startParagraph;
    private int endParagraph;
    private int startLine;
    private int endLine;
    private int color;
    private int noteType;

    public int getId() {
        return id;
    }

    public void setNoteId(int id) {
        this.id = id;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public String getNoteText() {
        return noteText;
    }

    /** = getNoteText: the note written on the marked text. */
    public String getContent() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getStartParagraph() {
        return startParagraph;
    }

    public int getEndParagraph() {
        return endParagraph;
    }

    public void setParagraphs(int startParagraph, int endParagraph) {
        this.startParagraph = startParagraph;
        this.endParagraph = endParagraph;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setLines(int startLine, int endLine) {
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** 0: a plain mark, 1: a mark with an idea written on it. */
    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }
}
