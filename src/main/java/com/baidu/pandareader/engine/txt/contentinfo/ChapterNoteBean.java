package com.baidu.pandareader.engine.txt.contentinfo;

import java.util.List;

/**
 * The ideas (notes) of one chapter from the server: a count per paragraph.
 */
public class ChapterNoteBean {
    private List<ParagraphIdea> paragraph_cnt_list;

    public List<ParagraphIdea> getParagraph_cnt_list() {
        return paragraph_cnt_list;
    }

    /** The number of ideas of one paragraph. */
    public static class ParagraphIdea {
        private int paragraph;
        private int cnt;

        public int getParagraph() {
            return paragraph;
        }

        public int getCnt() {
            return cnt;
        }
    }
}
