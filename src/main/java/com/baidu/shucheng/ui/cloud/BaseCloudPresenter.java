package com.baidu.shucheng.ui.cloud;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.ui.cloud.oauth.BaiduAuthManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The state a cloud listing presenter keeps for its screen: the files shown (a page at a time
 * until finished), the selection of edit mode, the total count, and a local receiver registered
 * while the screen is made.
 */
public abstract class BaseCloudPresenter implements CloudPresenter {

    /** Told when a page asked for by loadMore is in. */
    public interface LoadMoreListener {
        void onLoadFinished();
    }

    protected CloudView view;
    protected final List<CloudFile> files = new ArrayList<>();
    protected final List<CloudFile> selectedFiles = new ArrayList<>();
    protected boolean editMode;
    protected boolean finished;
    protected int totalCount;
    protected LoadMoreListener loadMore;
    protected BroadcastReceiver receiver;

    /** Signed in to the disk: an access token is kept. */
    protected boolean isLoggedIn() {
        return !TextUtils.isEmpty(BaiduAuthManager.getInstance().getAccessToken());
    }

    @Override
    public void init() {
        registerReceiver();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /** Asks for the next page. */
    public void reload() {
    }

    @Override
    public void loadMore(LoadMoreListener listener) {
        loadMore = listener;
        if (finished) {
            listener.onLoadFinished();
            return;
        }
        reload();
    }

    protected void registerReceiver() {
    }

    protected void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(view.getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public List<CloudFile> getData() {
        return files;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isFileSelected(CloudFile file) {
        return selectedFiles.contains(file);
    }

    @Override
    public void toggleEditMode() {
        if (editMode) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    protected void enterEditMode() {
        editMode = true;
        selectedFiles.clear();
        view.setNormalBarVisibility(View.GONE);
        view.setEditBarVisibility(View.VISIBLE);
        view.setTitleText(getTitle());
        view.refresh();
    }

    @Override
    public void exitEditMode() {
        editMode = false;
        selectedFiles.clear();
        view.setNormalBarVisibility(View.VISIBLE);
        view.setEditBarVisibility(View.GONE);
        view.setTitleText(getTitle());
        view.refresh();
    }

    /** A tap in edit mode: the file joins or leaves the selection. */
    protected void toggleFileSelection(CloudFile file) {
        if (!selectedFiles.remove(file)) {
            selectedFiles.add(file);
        }
        view.setTitleText(getTitle());
        view.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
