/*
 * Mutable state record for reading a chapter. It holds where the reader is (book path, chapter
 * indexes and URL, offsets), how the chapter was reached (next, previous, jump type, from start,
 * go end), purchase, monthly and cache flags, and a loaded chapter result with its page list. A
 * second group of fields holds a source id, selection, enabled, lock, level, index, ratio, state
 * and a network response. Only setResult does more than store a value: it also copies the page
 * list out of the result.
 */
package com.baidu.shucheng91.bookread.text;

import com.baidu.shucheng91.common.image.NetRequest;

public class ReadStatus {
    private String bookPath;
    private int chapterIndex;
    private String chapterUrl;
    private int currentChapterIndex;
    private int jumpOffset;
    private boolean cached;
    private boolean monthly;
    private boolean next;
    private boolean previous;
    private float adTime;
    private int chapterOffset;
    private boolean fromStart;
    private boolean goEnd;
    private boolean inPurchase;
    private int jumpType;
    /**
     * pages holds result.getPages() as of the last non-null setResult call, unless setPages has
     * replaced it since; the two can therefore differ.
     */
    private sdk.core.reader.content.result.ChapterLoadResult result;
    private java.util.List<String> pages;


    /**
     * sourceId and extra start null, index starts at 0, and selected and locked start false; the
     * other fields keep the Java defaults.
     */
    private String sourceId = null;
	private boolean selected = false;
	private boolean enabled;
	/**
	 * state is read three ways: 1 makes isPositive true, -1 makes isNegative true, and any other
	 * value, including the default 0, makes both false.
	 */
	private int state;
	private int level;
	private int index = 0;
	/**
	 * Network response info attached through setExtra; null until then.
	 */
	private NetRequest.ResponseInfo extra = null;
	private boolean locked = false;
	private float ratio;
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public NetRequest.ResponseInfo getExtra() {
		return extra;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public float getRatio() {
		return ratio;
	}

	public int getLevel() {
		return level;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPositive() {
		return state == 1;
	}

	public boolean isNegative() {
		return state == -1;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setExtra(NetRequest.ResponseInfo extra) {
		this.extra = extra;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

    public String getBookPath() {
        return bookPath;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public int getCurrentChapterIndex() {
        return currentChapterIndex;
    }

    public int getJumpOffset() {
        return jumpOffset;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isMonthly() {
        return monthly;
    }

    public boolean isNext() {
        return next;
    }

    public boolean isPrevious() {
        return previous;
    }

    public void setAdTime(float adTime) {
        this.adTime = adTime;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    public void setGoEnd(boolean goEnd) {
        this.goEnd = goEnd;
    }

    public void setInPurchase(boolean inPurchase) {
        this.inPurchase = inPurchase;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    /** The chapter load this status reports (its chapter and, when known, its file). */
    public void setResult(sdk.core.reader.content.result.ChapterLoadResult result) {
        this.result = result;
        // A null result clears result but keeps the previous pages list, so getPages can still
        // return the pages of an earlier chapter.
        if (result != null) {
            this.pages = result.getPages();
        }
    }

    /** The loaded chapter (the load's result), or null. */
    public com.baidu.shucheng91.zone.novelzone.ZoneChapter getChapter() {
        return result;
    }

    public java.util.List<String> getPages() {
        return pages;
    }

    public void setPages(java.util.List<String> pages) {
        this.pages = pages;
    }
}
