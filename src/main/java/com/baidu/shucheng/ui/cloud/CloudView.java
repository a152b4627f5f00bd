package com.baidu.shucheng.ui.cloud;

import android.app.Activity;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;

/**
 * A cloud disk listing screen as its presenter drives it: title and bars, the waiting sign, the
 * empty/error/loading views and the list.
 */
public interface CloudView<P> {

    void setPresenter(P presenter);

    Activity getActivity();

    void showWaiting();

    void hideWaiting();

    /** The list shows the presenter's files again. */
    void refresh();

    void notifyDataChanged();

    void setTitleText(String title);

    void setRightButtonText(String text);

    void setNormalBarVisibility(int visibility);

    void setEditBarVisibility(int visibility);

    void setErrorVisibility(int visibility);

    void setEmptyVisibility(int visibility);

    void setLoadingVisibility(int visibility);

    boolean isEditMode();

    boolean isFileSelected(CloudFile file);

    /** Whether the file is being downloaded (or waits for it). */
    boolean isDownloading(CloudFile file);
}
