package com.baidu.shucheng.ui.cloud.upload;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.R;

/**
 * The download center's upload tab. It shows that no upload is under way; the upload list
 * (UploadListFragment, cloud part) is not in the build yet.
 */
public class UploadFragment extends BaseFragment {

    public static UploadFragment newInstance() {
        return new UploadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.upload_empty);
        return empty;
    }
}
