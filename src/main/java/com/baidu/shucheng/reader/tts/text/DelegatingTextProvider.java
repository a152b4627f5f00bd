/*
 * Forwards each TextProvider call unchanged to the wrapped provider, so a subclass can override
 * only the calls it changes and reach the wrapped behaviour through super. The delegate is set in
 * the constructor and never replaced.
 */
package com.baidu.shucheng.reader.tts.text;

import android.util.Pair;

import com.baidu.shucheng.reader.tts.provider.TextProvider;

class DelegatingTextProvider implements TextProvider {

    /**
     * Every method reads this one field, so a null delegate makes every call throw.
     */
    private TextProvider delegate;

    public DelegatingTextProvider(TextProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public float getProgress() {
        return delegate.getProgress();
    }

    @Override
    public boolean turnNextChapter() {
        return delegate.turnNextChapter();
    }

    @Override
    public boolean hasNextChapter() {
        return delegate.hasNextChapter();
    }

    @Override
    public boolean hasPrevChapter() {
        return delegate.hasPrevChapter();
    }

    @Override
    public boolean turnPrevChapter() {
        return delegate.turnPrevChapter();
    }

    @Override
    public String getCurrentText() {
        return delegate.getCurrentText();
    }

    @Override
    public float getChapterProgress() {
        return delegate.getChapterProgress();
    }

    @Override
    public String getBookName() {
        return delegate.getBookName();
    }

    @Override
    public Pair<Integer, String> readNextText() {
        // BufferedTextProvider calls this through super to pull raw paragraphs, while its own
        // readNextText returns pages.
        return delegate.readNextText();
    }

    @Override
    public long getReadOffset() {
        return delegate.getReadOffset();
    }

    @Override
    public String getBookFormat() {
        return delegate.getBookFormat();
    }

    @Override
    public void onDestroy() {
        // Passed straight through, with no cleanup of its own.
        delegate.onDestroy();
    }

    @Override
    public String getBookId() {
        return delegate.getBookId();
    }

    @Override
    public int getChapterIndex() {
        return delegate.getChapterIndex();
    }
}
