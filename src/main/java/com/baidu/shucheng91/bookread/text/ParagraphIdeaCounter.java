/*
 * Supplies the note count for one paragraph of one chapter. The count is looked up on every call
 * in a shared map of per-chapter note data, so later changes to that map show up without
 * rebuilding this object. A fixed default covers a missing map, chapter or paragraph.
 */
package com.baidu.shucheng91.bookread.text;

import com.baidu.pandareader.engine.note.NoteParagraph;
import com.baidu.pandareader.engine.txt.contentinfo.ChapterNoteBean;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ParagraphIdeaCounter implements NoteParagraph {
    /**
     * Shared map keyed by chapter id; when it is null, getCount always returns defaultCount.
     */
    private ConcurrentHashMap<String, ChapterNoteBean> noteMap;
    private int defaultCount;
    private String chapterId;
    private int paragraphIndex;
    private Callback callback;

    public ParagraphIdeaCounter(ConcurrentHashMap<String, ChapterNoteBean> noteMap, String chapterId, int paragraphIndex, int defaultCount, Callback callback) {
        this.noteMap = noteMap;
        this.chapterId = chapterId;
        this.paragraphIndex = paragraphIndex;
        this.defaultCount = defaultCount;
        this.callback = callback;
    }

    @Override
    public Callback getCallback() {
        return callback;
    }


    @Override
    public int getCount() {
        // The first list entry whose paragraph number equals this one wins: with entries
        // (paragraph 2, cnt 5) and (paragraph 4, cnt 1), paragraphIndex 4 gives 1, and
        // paragraphIndex 3 falls through to defaultCount.
        if (noteMap != null) {
            ChapterNoteBean chapterNoteBean = noteMap.get(chapterId);
            if (chapterNoteBean != null && chapterNoteBean.getParagraph_cnt_list() != null) {
                //把所有paragraph 都放在一个List中，找到自己所属的段落
                List<ChapterNoteBean.ParagraphIdea> paragraph_cnt_list = chapterNoteBean.getParagraph_cnt_list();
                for (int i = 0; i < paragraph_cnt_list.size(); i++) {
                    if (paragraph_cnt_list.get(i).getParagraph() == paragraphIndex) {
                        return paragraph_cnt_list.get(i).getCnt();
                    }
                }
            }
        }
        return defaultCount;
    }

    @Override
    public int getParagraph() {
        return paragraphIndex;
    }

    @Override
    public String getChapterId() {
        return chapterId;
    }
}
