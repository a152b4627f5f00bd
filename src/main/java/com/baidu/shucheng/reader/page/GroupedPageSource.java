/*
 * Treats each run of consecutive pages that share a path as one chapter, so a move steps over a
 * whole run at once. pageGroups is filled after the superclass has already loaded the starting
 * page. Each move loads the first page of the neighbouring run.
 */
package com.baidu.shucheng.reader.page;

import android.text.TextUtils;

import com.baidu.shucheng.reader.BookInformation;

import java.util.List;

public class GroupedPageSource extends ChapterPageSource {

    private int[] pageGroups;

    public GroupedPageSource(BookInformation information, List<String> paths, int currentIndex, long offset) {
        super(information, paths.size(), currentIndex, offset);
        pageGroups = new int[paths.size()];

        // each page maps to the index of the first consecutive page with the same path
        String path = null;
        int groupIndex = 0;
        int i = 0;
        for (String pagePath : paths) {
            // TextUtils.equals treats two nulls as equal, so leading null paths form one group.
            if (!TextUtils.equals(path, pagePath)) {
                groupIndex = i;
                path = pagePath;
            }
            pageGroups[i] = groupIndex;
            i++;
        }
    }

    /**
     * Scans from the current page in direction step until the group changes, and returns that
     * group's first index, or -1 at either end. For example, groups [0,0,2,2,2,5] from index 3
     * give 5 forward and 0 backward.
     */
    private int findGroupBoundary(int step) {
        int currentIndex = getCurrentIndex();
        int currentGroupIndex = pageGroups[currentIndex];

        currentIndex += step;
        while (currentIndex >= 0 && currentIndex < pageGroups.length) {
            if (pageGroups[currentIndex] != currentGroupIndex) {
                // found
                return pageGroups[currentIndex];
            }
            currentIndex += step;
        }

        return -1;
    }

    @Override
    public boolean moveNext() {
        int nextIndex = findGroupBoundary(1);
        if (nextIndex < 0) {
            return false;
        }
        load(nextIndex, 0);
        return true;
    }

    @Override
    public boolean hasNext() {
        return findGroupBoundary(1) >= 0;
    }

    @Override
    public boolean hasPrevious() {
        return findGroupBoundary(-1) >= 0;
    }

    @Override
    public boolean movePrevious() {
        int previousIndex = findGroupBoundary(-1);
        if (previousIndex < 0) {
            return false;
        }
        load(previousIndex, 0);
        return true;
    }

}
