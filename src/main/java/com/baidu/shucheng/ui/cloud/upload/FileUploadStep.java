package com.baidu.shucheng.ui.cloud.upload;

import com.baidu.shucheng.ui.cloud.CloudManager;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.cloud.bean.CloudFile;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sends the file under its prepared upload id; the disk answers the new file's entry, which goes to
 * onSuccess, and the resume record is dropped. A refused upload keeps its resume record.
 */
class FileUploadStep implements Executable<Object> {

    @Override
    public Object execute(UploadTask task) throws Exception {
        UploadRequest request = task.getRequest();
        if (request.isCancelled()) {
            task.getCallback().onError(request.getKey(), "cancelled");
            return null;
        }
        byte[] data = Files.readAllBytes(request.getFile().toPath());
        task.getCallback().onProgress(request.getKey(), 0, data.length);
        byte[] answer = CloudManager.request("POST", "/file/upload?path=" + CloudManager.encode(request.getKey())
                + "&uploadid=" + CloudManager.encode(request.getUploadId()), data);
        JSONObject json = answer == null ? null : new JSONObject(new String(answer, StandardCharsets.UTF_8));
        if (json == null || json.optInt("error_code", -1) != 0) {
            task.getCallback().onError(request.getKey(), json == null ? null : json.optString("error_msg"));
            return null;
        }
        task.getCallback().onProgress(request.getKey(), data.length, data.length);
        UploadRepository.deleteResumeRecords(request.getRecordKey());
        CloudFile file = CloudFile.from(json);
        task.getCallback().onSuccess(request.getKey(), file);
        return file;
    }
}
