package common.reader.service.book;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The reader's delayed tasks; cancelAll drops those not run yet. */
public class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void cancelAll() {
        executor.getQueue().clear();
    }
}
