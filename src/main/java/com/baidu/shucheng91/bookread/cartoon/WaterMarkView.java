package com.baidu.shucheng91.bookread.cartoon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

/** The chapter name over the comic pages; may be set from any thread. */
public class WaterMarkView extends TextView {

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(final ZoneChapter chapter) {
        post(() -> setText(chapter == null ? "" : chapter.getChapterName()));
    }
}
