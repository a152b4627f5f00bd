package com.baidu.pandareader.engine.draw.page;

import com.baidu.pandareader.engine.bean.PageElement;

/** A tapped page element and where it stands in the text: its paragraph offset and character, and its line on the page. */
public class PageElementInfo {
    public PageElement element;
    public Position position;
    public Line line;

    public PageElementInfo(PageElement element, long offset, int index, int lineIndex) {
        this.element = element;
        this.position = new Position(offset, index);
        this.line = new Line(lineIndex);
    }

    public static class Position {
        private final long offset;
        private final int index;

        Position(long offset, int index) {
            this.offset = offset;
            this.index = index;
        }

        public long getOffset() {
            return offset;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class Line {
        private final int lineIndex;

        Line(int lineIndex) {
            this.lineIndex = lineIndex;
        }

        public int getLineIndex() {
            return lineIndex;
        }
    }
}
