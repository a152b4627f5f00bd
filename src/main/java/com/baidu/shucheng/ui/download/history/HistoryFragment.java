/*
 * Shows download history in a ListView. onViewCreated builds the list and adapter and asks
 * DownloadManager to load history. onResume attaches a single observer to
 * DownloadManager.getHistory that replaces the adapter's list on each update. Item clicks open a
 * detail screen or the reader, depending on the entry's type. The adapter must exist before the
 * observer fires, which holds because onViewCreated runs before onResume.
 */
package com.baidu.shucheng.ui.download.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.download.db.DownloadInfo;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.historydetail.DownloadHistoryDetailActivity;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.R;

public class HistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ViewGroup rootView;

    private HistoryAdapter adapter;

    /**
     * Set once the history observer is registered, so later resumes do not add another observer
     * for the same owner.
     */
    private boolean observing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_history_list, container, false);
    }

    private View getEmptyView() {
        View emptyView = rootView.findViewById(R.id.download_history_empty);
        TextView textView = rootView.findViewById(R.id.download_history_empty_text);
        textView.setText(R.string.download_history_empty_text);
        return emptyView;
    }

    private void setupListView() {
        // Sets the loading drawable and text. The empty view set below is shown whenever the
        // adapter has no rows.
        ProgressBar progressBar = rootView.findViewById(R.id.image);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.download_history_loading));
        TextView empty = rootView.findViewById(R.id.download_history_empty_text);
        empty.setText(R.string.download_history_loading_text);
        ListView listView = rootView.findViewById(R.id.download_history_list);
        listView.setEmptyView(getEmptyView());
        adapter = new HistoryAdapter(getActivity());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void observeDownloads() {
        DownloadManager.getHistory().observe(this, downloadInfos -> {
            adapter.setItems(downloadInfos);
            adapter.notifyDataSetChanged();
        });
    }

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (ViewGroup) view;
        setupListView();
        // Only triggers the load; the rows arrive through the observer added in onResume.
        DownloadManager.loadHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!Utils.canClick(800)) {
            return;
        }

        DownloadInfo item = adapter.getItemAt(position);

        // nda and ndc entries open the history detail screen.
        if (TextUtils.equals("nda", item.getType()) || TextUtils.equals("ndc", item.getType())) {
            DownloadHistoryDetailActivity.start(getActivity(), item);
        } else if (TextUtils.equals("cloud", item.getType())) {
            // Cloud paths are looked up with callbacks: a found path opens the reader, and an
            // error shows a toast.
            BookShelfDao.getCloudBookPath(item.getKey(),
                    path -> ReaderLauncher.open(getActivity(), path),
                    error -> ToastUtil.show(R.string.download_cloud_open_failed)
            );
        } else {
            // Other types get their path synchronously from the bookshelf and open it directly.
            ReaderLauncher.open(getActivity(), BookShelfDao.getBookPath(item.getKey()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!observing) {
            observing = true;
            observeDownloads();
        }
    }
}
