/*
 * Runs on the UI thread after every delete batch has succeeded. It removes the deleted entries
 * from the presenter's list, refreshes the view, and shows the empty state once the list is empty.
 */
package com.baidu.shucheng.ui.cloud.panda;

import android.view.View;

import java.util.List;

class RemoveFilesRunnable implements Runnable {

    final PandaCloudPresenter presenter;
    final List files;

    RemoveFilesRunnable(PandaCloudPresenter presenter, List files) {
        this.presenter = presenter;
        this.files = files;
    }

    @Override
    public void run() {
        presenter.files.removeAll(files);
        presenter.view.notifyDataChanged();
        if (presenter.files.isEmpty()) {
            presenter.view.setEmptyVisibility(View.VISIBLE);
        }
    }
}
