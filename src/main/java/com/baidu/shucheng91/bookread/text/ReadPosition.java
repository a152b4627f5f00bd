/*
 * Mutable reading position made of three values (index, offset and actualOffset), with toString
 * for logging.
 */
package com.baidu.shucheng91.bookread.text;

public class ReadPosition {

    private int index;
    private long offset;
    private long actualOffset;



    /**
     * setIndex, setCharOffset and setLineOffset all write the same index field, so whichever runs
     * last wins.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * setOffset and setParagraphOffset likewise share the offset field.
     */
    public void setOffset(long off) {
        this.offset = off;
    }

    @Override
    public String toString() {
        return "index: " + index + ", offset: " + offset + ", actualOffset: " + actualOffset;
    }

    public long getActualOffset() {
        return actualOffset;
    }

    public void setActualOffset(long oOff) {
        this.actualOffset = oOff;
    }

    /** The paragraph's byte offset (as setOffset). */
    public void setParagraphOffset(long offset) {
        this.offset = offset;
    }

    /** The character's place in its paragraph (as setIndex). */
    public void setCharOffset(int index) {
        this.index = index;
    }

    public void setLineOffset(int index) {
        this.index = index;
    }
}
