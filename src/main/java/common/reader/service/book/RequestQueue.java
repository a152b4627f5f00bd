package common.reader.service.book;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The reader's pending book-service requests; clear cancels those not started yet (a reader that
 * closes leaves nothing queued behind).
 */
public class RequestQueue {

    private static final RequestQueue INSTANCE = new RequestQueue();

    private final LinkedBlockingQueue<Future<?>> pending = new LinkedBlockingQueue<>();

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    public void clear() {
        Future<?> future;
        while ((future = pending.poll()) != null) {
            future.cancel(false);
        }
    }
}
