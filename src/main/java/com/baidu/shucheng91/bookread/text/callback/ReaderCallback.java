package com.baidu.shucheng91.bookread.text.callback;

import java.lang.ref.WeakReference;

/**
 * Hands the reader's page helpers the reader's answers (page picked, leave, cloud progress) while
 * holding the reader weakly, so a helper that outlives the screen does not keep it.
 */
public class ReaderCallback {
    private final WeakReference<ReaderCallbackListener> listenerRef;

    public ReaderCallback(ReaderCallbackListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void onPageSelected(int pageIndex) {
        ReaderCallbackListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPageSelected(pageIndex);
        }
    }

    public void onExit() {
        ReaderCallbackListener listener = listenerRef.get();
        if (listener != null) {
            listener.onExit();
        }
    }

    public boolean isCloudProgressPending() {
        ReaderCallbackListener listener = listenerRef.get();
        return listener != null && listener.isCloudProgressPending();
    }

    /** What the reader answers its page helpers. */
    public interface ReaderCallbackListener {
        /** A page (chapter) was picked in the helper's list. */
        void onPageSelected(int pageIndex);

        /** The helper asks to leave the reader. */
        void onExit();

        /** The reader still waits for the server's reading progress. */
        boolean isCloudProgressPending();
    }
}
