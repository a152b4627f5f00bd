/*
 * Runs queued uploads one job at a time on the shared task executor. Each start() call submits a
 * job that asks UploadManager for the current task and quits quietly if the controller was
 * stopped, no task or request exists, or the request is already cancelled. When the repository has
 * no resume records for the request's record key, the job binds the request to a handler-thread
 * NetRequest and runs the preparation step first. Otherwise it reuses the stored upload id. In
 * both cases it then runs the file upload step. The static stopped flag is shared between start()
 * and stop().
 */
package com.baidu.shucheng.ui.cloud.upload;

import android.os.HandlerThread;

import com.baidu.shucheng.ui.cloud.db.ResumeRecord;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.image.NetRequest;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;

class UploadController {

    private static ExecutorService executor = ThreadUtils.getTaskExecutor();
    /**
     * Read only at the top of each job, so stop() skips jobs that have not begun but does not
     * interrupt one already past that check.
     */
    private static volatile boolean stopped = false;

    private static NetRequest requestHandler;

    static {
        HandlerThread handlerThread = new HandlerThread("UploadController");
        handlerThread.start();
        // A single looper thread is created once per process, and every request that goes through
        // the preparation step shares its NetRequest.
        requestHandler = new NetRequest(handlerThread.getLooper());
    }

    public static void start() {
        // Reset before submitting, so a start() after stop() runs again.
        stopped = false;
        executor.execute(() -> {
            if (stopped) {
                return;
            }
            final UploadTask task = UploadManager.currentTask();
            if (task == null) {
                return;
            }
            try {
                final UploadRequest request = task.getRequest();
                if (request == null) {
                    return;
                }
                if (request.isCancelled()) {
                    // 若提前取消, 则直接返回
                    return;
                }
                // An empty list means this upload has never been prepared; a non-empty one lets it
                // resume from the first record's upload id.
                List<ResumeRecord> records = UploadRepository.getResumeRecords(request.getRecordKey());
                if (records.isEmpty()) {
                    // No resume record yet: run the preparation step first
                    request.setHandler(requestHandler);
                    final Executable<Boolean> check = new PreUploadStep();
                    task.setStep(check);
                    // A false result from the preparation step ends the job without running the
                    // upload step.
                    if (!check.execute(task)) {
                        return;
                    }
                } else {
                    request.setUploadId(records.get(0).getUploadId());
                }
                final Executable<Object> upload = new FileUploadStep();
                task.setStep(upload);
                upload.execute(task);
            } catch (Exception e) {
                Logger.error(e);
                // Any exception from the steps is logged and reported as an error with a null
                // message.
                if (task.getCallback() != null) {
                    task.getCallback().onError(task.getRequest().getKey(), null);
                }
            }
        });

    }
    public static void stop() {
        stopped = true;
    }

}
