/*
 * A window of page text together with its place in a chunk. startIndex and endIndex locate it,
 * offset is how far speech has been committed, and pendingSkip is progress that has been reported
 * but not yet committed by advance.
 */
package com.baidu.shucheng.reader.tts.text;

public class TextSlice {

    public long chapterId;
    public int startIndex;
    public int endIndex;
    public String text;
    private int offset;
    private boolean hasRemaining;
    public int pendingSkip;

    public TextSlice() {
        text = "";
    }

    public TextSlice(long chapterId, int position, String text) {
        this.chapterId = chapterId;
        this.startIndex = position;
        this.endIndex = position + text.length();
        this.text = text;
    }

    public boolean hasMore() {
        // True only after advance has found non-whitespace and at least two characters remain from
        // offset; takeText clears the flag.
        return hasRemaining && offset < text.length() - 1;
    }

    public int getPosition() {
        return startIndex + offset + pendingSkip;
    }

    public String takeText() {
        hasRemaining = false;
        return text.substring(offset);
    }

    public void advance() {
        offset += pendingSkip;
        pendingSkip = 0;
        if (offset < text.length()) {
            for (int i = offset; i < text.length(); i++) {
                if (!TextChunk.isWhitespace(text.charAt(i))) {
                    hasRemaining = true;
                    break;
                }
            }
        }
    }

    public boolean isAtOrPastEnd(int position) {
        return position >= endIndex;
    }

    public void setPendingSkip(int skip) {
        this.pendingSkip = skip;
    }
}
