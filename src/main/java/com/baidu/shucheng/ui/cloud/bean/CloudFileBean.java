package com.baidu.shucheng.ui.cloud.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A folder listing of the cloud disk: "list" of files, besides the error fields. */
public class CloudFileBean extends CloudResponse {

    private final List<CloudFile> fileList = new ArrayList<>();
    private int cursor;
    private int hasMore;

    public CloudFileBean(String text) {
        super(text);
        try {
            JSONObject json = new JSONObject(text);
            cursor = json.optInt("cursor");
            hasMore = json.optInt("has_more");
            JSONArray list = json.optJSONArray("list");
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

    public List<CloudFile> getList() {
        return fileList;
    }

    /** Where the next page of a type listing starts. */
    public int getCursor() {
        return cursor;
    }

    /** 1 when a type listing has more pages. */
    public int getHasMore() {
        return hasMore;
    }
}
