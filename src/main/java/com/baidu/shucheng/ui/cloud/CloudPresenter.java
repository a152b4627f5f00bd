package com.baidu.shucheng.ui.cloud;

import android.content.Intent;
import android.widget.AdapterView;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;

import java.util.List;

/** What a cloud disk listing screen asks of its presenter. */
public interface CloudPresenter extends AdapterView.OnItemClickListener {

    /** The screen is made: load the first page. */
    void init();

    /** The screen shows again. */
    void start();

    /** The screen is hidden. */
    void stop();

    /** The files the list shows. */
    List<CloudFile> getData();

    boolean isEditMode();

    boolean isFileSelected(CloudFile file);

    /** The header's right button: edit mode on or off. */
    void toggleEditMode();

    void exitEditMode();

    /** The list reached its end: the next page, if there is one. */
    void loadMore(BaseCloudPresenter.LoadMoreListener listener);

    String getTitle();

    int getTitleRes();

    void onSearch();

    void openSettings();

    void showDownloadOptions();

    void delete();

    void downloadAll();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
