package com.baidu.shucheng.task;

import com.baidu.shucheng.util.ThreadUtils;

/**
 * The app's background tasks (execute(Runnable)); the worker pool of ThreadUtils.
 */
public class TaskExecutor extends ThreadUtils {
}
