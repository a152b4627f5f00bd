package com.baidu.shucheng.reader.jump;

/**
 * A request to move the reader to a place: chapter, offset in it and the kind of jump.
 */
public class JumpEvent {
    private final int chapterIndex;
    private final long offset;
    private final int jumpType;

    public JumpEvent(int chapterIndex, long offset, int jumpType) {
        this.chapterIndex = chapterIndex;
        this.offset = offset;
        this.jumpType = jumpType;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getOffset() {
        return offset;
    }

    public int getJumpType() {
        return jumpType;
    }
}
