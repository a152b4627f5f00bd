package com.baidu.pandareader.engine.note;

import com.baidu.netprotocol.OpenReadRewardBean;
import com.baidu.pandareader.engine.render.page.PageView;

/**
 * The mark at a paragraph's end that opens the paragraph's notes.
 */
public class NotePointer {
    private final OpenReadRewardBean rewardInfo = new OpenReadRewardBean();

    /** The open-read reward offered at this mark (can_open as the server last said). */
    public OpenReadRewardBean getRewardInfo() {
        return rewardInfo;
    }

    public interface NoteClickListener {
        void onNoteClick(PageView pageView, NotePointer notePointer);
    }
}
