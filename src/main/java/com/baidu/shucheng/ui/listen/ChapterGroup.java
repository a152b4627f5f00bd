package com.baidu.shucheng.ui.listen;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import java.util.List;

/**
 * A group of an audio book's episodes on the episode download screen (e.g. "1-50"), with its
 * state there: selectable, selected as a whole, or being downloaded.
 */
public class ChapterGroup {

    private final String name;
    private final List<ZoneChapter> chapters;
    private boolean checkable = true;
    private boolean selected;
    private boolean downloading;

    public ChapterGroup(String name, List<ZoneChapter> chapters) {
        this.name = name;
        this.chapters = chapters;
    }

    public String getName() {
        return name;
    }

    public List<ZoneChapter> getChapters() {
        return chapters;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
