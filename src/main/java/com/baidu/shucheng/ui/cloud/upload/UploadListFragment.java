package com.baidu.shucheng.ui.cloud.upload;

import android.text.TextUtils;

import com.baidu.shucheng.ui.cloud.db.UploadRecord;
import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.ui.download.DownloadListAdapter;
import com.baidu.shucheng.ui.download.DownloadListFragment;
import com.baidu.shucheng.util.ThreadUtils;

import h.a.j_2;
import h.a.x.d_2;

import java.util.concurrent.TimeUnit;

public class UploadListFragment extends DownloadListFragment<UploadRecord> {

    public static UploadListFragment newInstance() {
        return new UploadListFragment();
    }

    @Override
    public void loadData() {
        // The repository's record source is observed with this fragment as owner. The resulting
        // subscription is kept in disposable.
        disposable = j_2.a((h.a.l_2<Object>) emitter -> UploadRepository.getRecordSource().observe(UploadListFragment.this, emitter::a)).c(300L, TimeUnit.MILLISECONDS, h.a.c0.a.a(ThreadUtils.getBackgroundExecutor())).a(h.a.u.b.a.a()).a(new ListLoadCallback(UploadListFragment.this));
    }

    @Override
    public DownloadListAdapter<UploadRecord> createAdapter() {
        return new UploadListAdapter(getHostContext(), this);
    }

    @Override
    public boolean hasActive(UploadRecord uploadRecord) {
        // True only when the record is neither uploading nor waiting, for example when it failed.
        return !TextUtils.equals("正在上传", uploadRecord.getStatus()) &&
            !TextUtils.equals("等待上传", uploadRecord.getStatus());
    }

    @Override
    public String getKey(UploadRecord uploadRecord) {
        // Must match UploadListAdapter.getKey, which is the file path, so that checked states line
        // up.
        return uploadRecord.getPath();
    }

    @Override
    public void deleteAll() {
        UploadRepository.clear();
    }

    @Override
    public String getItemLabel() {
        return getString(2131625841);
    }

    @Override
    public void loadItems(d_2<String> resultCallback) {
        UploadRepository.loadItems(resultCallback);
    }

    @Override
    public void loadItemsWithDone(d_2<String> resultCallback, d_2<Boolean> donePredict) {
        UploadRepository.loadItemsWithDone(resultCallback, donePredict);
    }
}
