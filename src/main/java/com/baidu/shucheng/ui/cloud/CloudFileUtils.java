package com.baidu.shucheng.ui.cloud;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;

/** Small questions about cloud files. */
public class CloudFileUtils {

    /** Whether the file's download waits or runs (the task list's record). */
    public static boolean isDownloading(CloudFile file) {
        return file != null && file.getPath() != null && CloudManager.isDownloading(file.getPath());
    }
}
