/*
 * Handles the server reply for one batch of deletions sent by PandaCloudPresenter.batchDelete. A
 * reply counts as a success only when data is non-null and data.a() returns 0. Then the batch size
 * is taken off the presenter's totalCount and the ids are removed from the bookshelf. Any other
 * reply, or an error, marks the shared flag false so the batch loop stops.
 */
package com.baidu.shucheng.ui.cloud.panda;

import android.view.View;

import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

import g.c.b.e.d.a;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

class CloudDeleteCallback implements PullCallback<a> {

    /**
     * The flag and the semaphore are shared by every batch callback of one delete run.
     */
    final PandaCloudPresenter presenter;
    final AtomicBoolean success;
    final Semaphore semaphore;
    final List bookIds;
    final List fsIds;

    CloudDeleteCallback(PandaCloudPresenter presenter, AtomicBoolean success,
                        Semaphore semaphore, List bookIds, List fsIds) {
        this.presenter = presenter;
        this.success = success;
        this.semaphore = semaphore;
        this.bookIds = bookIds;
        this.fsIds = fsIds;
    }

    @Override
    public void onPulled(int taskType, a data, NetRequest.ResponseInfo responseInfo) {
        // Null data and any non-zero code take the same failure path as onError.
        if (data == null || data.a() != 0) {
            success.set(false);
            semaphore.release();
            return;
        }
        // For example, a batch of 5 book ids and 15 fs ids lowers totalCount by 20.
        presenter.totalCount -= (bookIds.size() + fsIds.size());
        // The deleted entries are still in files at this point, because RemoveFilesRunnable drops
        // them only after every batch has finished.
        if (presenter.files.isEmpty()) {
            presenter.view.setEmptyVisibility(View.VISIBLE);
        }
        BookShelfDao.removeBooks(bookIds, fsIds);
        success.set(true);
        // Each path must release exactly once, or the acquire in batchDelete never returns.
        semaphore.release();
    }

    @Override
    public void onError(int taskType, int statusCode, NetRequest.ResponseInfo responseInfo) {
        success.set(false);
        semaphore.release();
    }
}
