package com.baidu.shucheng.ui.cloud.upload;

import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.cloud.db.ResumeRecord;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Prepares an upload on the disk (precreate: the path and size) and keeps the upload id it gives as
 * a resume record; false (and an error report) when the disk refuses.
 */
class PreUploadStep implements Executable<Boolean> {

    @Override
    public Boolean execute(UploadTask task) throws Exception {
        UploadRequest request = task.getRequest();
        task.getCallback().onStart(request.getKey());
        byte[] answer = CloudManager.request("POST", "/file/precreate?path=" + CloudManager.encode(request.getKey())
                + "&size=" + request.getFile().length(), null);
        JSONObject json = answer == null ? null : new JSONObject(new String(answer, StandardCharsets.UTF_8));
        if (json == null || json.optInt("error_code", -1) != 0 || json.optString("uploadid").isEmpty()) {
            task.getCallback().onError(request.getKey(), json == null ? null : json.optString("error_msg"));
            return false;
        }
        request.setUploadId(json.getString("uploadid"));
        UploadRepository.saveResumeRecord(new ResumeRecord(request.getRecordKey(), request.getUploadId()));
        return true;
    }
}
