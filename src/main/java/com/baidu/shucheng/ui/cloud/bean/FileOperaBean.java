/*
 * Parses the disk's answer to a file operation into a list of per-file results, each a path and an
 * error number. The constructor hands the raw text to CloudResponse first, then reads the "info"
 * array. An answer that is not JSON, or has no such array, leaves the list empty instead of
 * throwing.
 */
package com.baidu.shucheng.ui.cloud.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The answer of a file operation on the disk (delete): "info", one entry per file (path, errno). */
public class FileOperaBean extends CloudResponse {
    private final List<InfoBean> info = new ArrayList<>();

    public static class InfoBean {
        private final String path;
        private final int errno;

        InfoBean(String path, int errno) {
            this.path = path;
            this.errno = errno;
        }

        public String getPath() {
            return path;
        }

        public int getErrno() {
            return errno;
        }
    }

    public FileOperaBean(String text) {
        super(text);
        try {
            JSONArray list = new JSONObject(text).optJSONArray("info");
            // The null check sits in the loop condition, so a missing "info" array runs the loop
            // zero times.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // optString and optInt give an empty path and errno 0 when an entry lacks those
                // keys.
                info.add(new InfoBean(item.optString("path"), item.optInt("errno")));
            }
        } catch (Exception e) {
            // no info: an error answer
        }
    }

    public List<InfoBean> getInfo() {
        return info;
    }
}
