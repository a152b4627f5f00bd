// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): an engine error.
package com.iflytek.cloud;

public class SpeechError {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }
}
