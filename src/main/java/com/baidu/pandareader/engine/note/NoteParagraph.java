package com.baidu.pandareader.engine.note;

/**
 * A paragraph of a chapter that carries readers' ideas (notes): its chapter, its index and how
 * many ideas it has.
 */
public interface NoteParagraph {
    Callback getCallback();

    int getCount();

    int getParagraph();

    String getChapterId();

    /** Told about the paragraph's ideas by whoever shows them. */
    interface Callback {
    }
}
