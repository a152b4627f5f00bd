package com.baidu.shucheng.reader.tts.provider;

import android.util.Pair;

public interface TextProvider {

    float getProgress();

    boolean turnNextChapter();

    boolean hasNextChapter();

    boolean hasPrevChapter();

    boolean turnPrevChapter();

    String getCurrentText();

    float getChapterProgress();

    String getBookName();

    // status and paragraph: 1 text read, 2 no paragraph reader for the chapter,
    // 3 last chapter ended, 4 chapter ended with a next one, 5 chapter not readable, -1 error
    Pair<Integer, String> readNextText();

    long getReadOffset();

    String getBookFormat();

    void onDestroy();

    String getBookId();

    int getChapterIndex();
}
