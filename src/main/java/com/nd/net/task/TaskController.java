package com.nd.net.task;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The running network tasks (downloads): each gets an id when it starts, and can be cancelled by
 * that id; the task stops at its next step.
 */
public class TaskController {

    private static final TaskController INSTANCE = new TaskController();

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Set<Integer> cancelled = new HashSet<>();

    public static TaskController getInstance() {
        return INSTANCE;
    }

    /** A new task's id. */
    public int newTask() {
        return nextId.getAndIncrement();
    }

    /** Cancels the task; the tag is the caller's and not used here. */
    public synchronized void cancel(int taskId, Object tag) {
        cancelled.add(taskId);
    }

    public synchronized boolean isCancelled(int taskId) {
        return cancelled.contains(taskId);
    }

    /** Forgets a task that has ended. */
    public synchronized void finish(int taskId) {
        cancelled.remove(taskId);
    }
}
