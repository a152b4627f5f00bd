package com.baidu.pandareader.engine.render.page;

/**
 * Where the page maker is to open its book: at a position (offset + 1, 0 none) or at a percent,
 * once needJump is set.
 */
public class PageLoader {

    private int offset;
    private Float percent;
    private boolean needJump;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setPercent(Float percent) {
        this.percent = percent;
    }

    public Float getPercent() {
        return percent;
    }

    public void setNeedJump(boolean needJump) {
        this.needJump = needJump;
    }

    public boolean isNeedJump() {
        return needJump;
    }
}
