package com.baidu.pandareader.engine.data.chapter;

/**
 * A marked stretch of a chapter as the page shows it (a note's text): its text, its place on the
 * screen and its character range in the chapter.
 */
public class ChapterInfo {
    public CharSequence text;
    private final float left;
    private final float top;
    private final float bottom;
    private final int startPosition;
    private final int endPosition;

    public ChapterInfo(CharSequence text, float left, float top, float bottom, int startPosition, int endPosition) {
        this.text = text;
        this.left = left;
        this.top = top;
        this.bottom = bottom;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }
}
