/*
 * Upload tab of the download list screen. It supplies the upload adapter and record keys, and
 * passes deletion and item loading straight to UploadRepository. loadData() turns the repository's
 * record source into an Rx stream: updates are observed with this fragment as owner, debounced on
 * the background executor, delivered on the main thread to ListLoadCallback, and held in the
 * inherited disposable.
 */
package com.baidu.shucheng.ui.cloud.upload;

import android.text.TextUtils;

import com.baidu.shucheng.ui.cloud.db.UploadRecord;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.download.DownloadListAdapter;
import com.baidu.shucheng.ui.download.DownloadListFragment;
import com.baidu.shucheng.util.ThreadUtils;
import com.nd.android.pandareader.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import java.util.concurrent.TimeUnit;

public class UploadListFragment extends DownloadListFragment<UploadRecord> {

    public static UploadListFragment newInstance() {
        return new UploadListFragment();
    }

    @Override
    public void loadData() {
        // The 300 ms debounce emits only the last of a burst of record-list updates, so rapid
        // progress changes cause one list refresh instead of many.
        disposable = Observable.create((ObservableOnSubscribe<List>) emitter -> UploadRepository.getRecordSource().observe(UploadListFragment.this, emitter::onNext)).debounce(300L, TimeUnit.MILLISECONDS, Schedulers.from(ThreadUtils.getBackgroundExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new ListLoadCallback(UploadListFragment.this));
    }

    @Override
    public DownloadListAdapter<UploadRecord> createAdapter() {
        return new UploadListAdapter(getActivity(), this);
    }

    @Override
    public boolean hasActive(UploadRecord uploadRecord) {
        // True only when the status is neither the uploading label nor the waiting label.
        return !TextUtils.equals("正在上传", uploadRecord.getStatus()) &&
            !TextUtils.equals("等待上传", uploadRecord.getStatus());
    }

    @Override
    public String getKey(UploadRecord uploadRecord) {
        return uploadRecord.getPath();
    }

    @Override
    public void deleteAll() {
        // Clears every upload record in the repository at once, not one key at a time.
        UploadRepository.clear();
    }

    @Override
    public String getItemLabel() {
        return getString(R.string.download_group_uploads);
    }

    @Override
    public void loadItems(Consumer<String> resultCallback) {
        UploadRepository.loadItems(resultCallback);
    }

    @Override
    public void loadItemsWithDone(Consumer<String> resultCallback, Consumer<Boolean> donePredict) {
        UploadRepository.loadItemsWithDone(resultCallback, donePredict);
    }
}
