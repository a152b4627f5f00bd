package com.baidu.shucheng.ui.cloud.upload;

/**
 * The download center's upload tab (DownloadActivity names it): the upload list,
 * UploadListFragment, under the name the tab uses.
 */
public class UploadFragment extends UploadListFragment {

    public static UploadFragment newInstance() {
        return new UploadFragment();
    }
}
