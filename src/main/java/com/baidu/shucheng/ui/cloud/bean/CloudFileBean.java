package com.baidu.shucheng.ui.cloud.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A folder listing of the cloud disk: "list" of files, besides the error fields. */
public class CloudFileBean extends CloudResponse {

    private final List<CloudFile> fileList = new ArrayList<>();

    public CloudFileBean(String text) {
        super(text);
        try {
            JSONArray list = new JSONObject(text).optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                fileList.add(CloudFile.from(list.getJSONObject(i)));
            }
        } catch (Exception e) {
            // no list: an error answer
        }
    }

    public List<CloudFile> getFileList() {
        return fileList;
    }
}
