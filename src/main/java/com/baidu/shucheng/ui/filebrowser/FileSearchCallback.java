package com.baidu.shucheng.ui.filebrowser;

import java.io.File;

/** Follows a file scan: each file found, then all of them when the scan ends. */
public interface FileSearchCallback {

    /** A file the scan accepted; found is the number found so far, depth its folder depth. */
    void onFileFound(File file, float found, float depth);

    void onScanFinished(File[] files);
}
