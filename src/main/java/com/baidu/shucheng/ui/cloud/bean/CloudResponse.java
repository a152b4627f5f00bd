/*
 * Parses a JSON envelope into its request_id, error_msg and error_code fields. Empty text, or text
 * that is not valid JSON, leaves the defaults: a null message, request id 0 and error code 0.
 */
package com.baidu.shucheng.ui.cloud.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class CloudResponse {

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    private String errorMsg;
    private long requestId;
    private int errorCode;

    public CloudResponse(byte[] data) {
        // The bytes are decoded with the platform default charset before parsing.
        this(new String(data));
    }

    public CloudResponse(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                init(jsonObject);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void init(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Keys are read in this order, and the first missing or mistyped key stops the rest.
            // For {"request_id":5}, requestId becomes 5 while errorMsg stays null and errorCode
            // stays 0.
            try {
                setRequestId(jsonObject.getLong("request_id"));
                setErrorMsg(jsonObject.getString("error_msg"));
                setErrorCode(jsonObject.getInt("error_code"));
            } catch (Throwable e) {

            }
        }
    }
}
