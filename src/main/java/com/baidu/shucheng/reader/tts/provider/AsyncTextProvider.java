/*
 * Runs the slow steps of a BookTextProvider as tasks on a background executor so callers do not
 * block: opening the reader, turning chapters and fetching the paragraph reader. Only the latest
 * submitted task is tracked in pendingTask. While that task runs, every read returns status 0 with
 * no text and chapter turns are refused. lastStatus keeps the status of the previous synchronous
 * read, so that a status 2 is answered by a background fetch on the next call.
 */
package com.baidu.shucheng.reader.tts.provider;

import android.util.Log;
import android.util.Pair;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.util.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class AsyncTextProvider extends BookTextProvider {

    /**
     * -2 means no remembered status; each chapter turn resets it so that a status 2 from the old
     * chapter does not start a fetch.
     */
    private int lastStatus = -2;

    private ExecutorService executor;
    private Future<?> pendingTask;

    public AsyncTextProvider(BookInformation bookInformation) {
        super(bookInformation);
        executor = ThreadUtils.newExecutor();
    }

    private void submitTask(Runnable task) {
        pendingTask = executor.submit(task);
    }

    private void cancelPending() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    private boolean isIdle() {
        return pendingTask == null || pendingTask.isDone();
    }

    @Override
    public boolean turnNextChapter() {
        lastStatus = -2;
        if (isIdle() && hasNextChapter()) {
            Log.e("xxxxxx", "turnNextChapter");
            // The move runs later on the executor, so true here only means it was queued, and the
            // move's own result is dropped.
            submitTask(() -> super.turnNextChapter());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean turnPrevChapter() {
        lastStatus = -2;
        if (isIdle() && hasPrevChapter()) {
            Log.e("xxxxxx", "turnPrevChapter");
            submitTask(() -> super.turnPrevChapter());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Pair<Integer, String> readNextText() {
        if (isIdle()) {
            if (lastStatus == 2) {
                // no paragraph reader yet: fetch it in the background
                lastStatus = -2;
                submitTask(() -> reader.getReader());
                return new Pair<>(0, null);
            } else {
                Pair<Integer, String> result = super.readNextText();
                lastStatus = result.first;
                return result;
            }
        } else {
            return new Pair<>(0, null);
        }
    }

    @Override
    void openReader() {
        submitTask(() -> super.openReader());
    }

    @Override
    public void onDestroy() {
        // Cancelling first interrupts a running task before the executor stops taking work and the
        // reader that task may be using is released.
        cancelPending();
        executor.shutdown();
        super.onDestroy();
    }
}
