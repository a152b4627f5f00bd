package com.baidu.shucheng.ui.cloud.upload;

/** A queued upload: its request, who follows it and the step it is at. */
public class UploadTask {

    private UploadRequest request;
    private UploadCallback callback;
    private Executable<?> step;

    public UploadRequest getRequest() {
        return request;
    }

    public void setRequest(UploadRequest request) {
        this.request = request;
    }

    public UploadCallback getCallback() {
        return callback;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public Executable<?> getStep() {
        return step;
    }

    public void setStep(Executable<?> step) {
        this.step = step;
    }
}
