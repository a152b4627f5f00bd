package com.baidu.pandareader.engine.bean;

/**
 * A mark in a book: the marked text, the note written on it and its colour (an index into
 * NoteColors.getColors()).
 */
public class BookMark {
    private final String markText;
    private final String noteContent;
    private final int colorIndex;

    public BookMark(String markText, String noteContent, int colorIndex) {
        this.markText = markText;
        this.noteContent = noteContent;
        this.colorIndex = colorIndex;
    }

    public String getMarkText() {
        return markText;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public int getColorIndex() {
        return colorIndex;
    }
}
