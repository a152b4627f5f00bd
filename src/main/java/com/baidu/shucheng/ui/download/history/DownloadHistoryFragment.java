/*
 * Shows the download history as a list and opens a tapped record in the reader. Views are built
 * once in onViewCreated, which runs before onResume, so the adapter the observer writes into
 * already exists. Each onResume registers historyObserver with DownloadTaskManager, and each list
 * it delivers replaces the adapter's data. A click reads the record at the tapped position and
 * chooses how to open its path from the record's type.
 */
package com.baidu.shucheng.ui.download.history;

import android.arch.lifecycle.Observer;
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
import com.baidu.shucheng.ui.download.DownloadTaskManager;
import com.baidu.shucheng.ui.download.db.DownloadInfo;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng91.bookshelf.BookshelfUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

import java.util.List;

/**
 * 下载历史记录列表
 */
public class DownloadHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ViewGroup rootView;
    /**
     * Created in initViews; historyObserver and onItemClick both read it, so it has to exist
     * before the first register in onResume.
     */
    DownloadHistoryAdapter adapter;

    public static DownloadHistoryFragment newInstance() {
        return new DownloadHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (ViewGroup) view;
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    /**
     * Passes this fragment as the owner together with the same observer field on every call, so
     * repeated resumes reuse one observer instance.
     */
    private void loadHistory() {
        // 加载完成后刷新列表
        DownloadTaskManager.getInstance().register(this, historyObserver);
    }

    /** One observer for every resume: the history keeps it once, and each register reloads. */
    private final Observer<List<DownloadInfo>> historyObserver = list -> {
        // setData alone does not redraw the ListView; notifyDataSetChanged makes it rebuild its
        // rows and re-check whether to show the empty view.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    };

    private void initViews() {
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.image);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.icon_no_download_history));

        // setupEmptyView later sets a text on this same TextView, so the text left on screen is
        // the one set there.
        TextView textView = (TextView) rootView.findViewById(R.id.no_result);
        textView.setText(R.string.no_downloaded);

        ListView listView = (ListView) rootView.findViewById(R.id.download_history_list);
        // The ListView shows no_data_container only while the adapter is empty, and hides the list
        // at that time.
        listView.setEmptyView(setupEmptyView());
        adapter = new DownloadHistoryAdapter(getHostActivity());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private View setupEmptyView() {
        View root = rootView.findViewById(R.id.no_data_container);

        TextView textView = (TextView) rootView.findViewById(R.id.no_result);
        textView.setText(R.string.download_history_empty);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap goes on only when UrlUtil.isFastClick(200) returns true; otherwise the click is
        // ignored.
        if (!UrlUtil.isFastClick(200)) {
            return;
        }

        DownloadInfo record = adapter.getRecord(position);
        // Records typed "nda" open through the longer openBook call with its extra flags and null
        // argument; any other type, including a null type, uses the short overload. Both build the
        // book from the record's path.
        if (TextUtils.equals("nda", record.getType())) {
            ReaderLauncher.openBook(getHostActivity(), BookshelfUtil.toBook(record.getPath()), true, false,null);
        } else {
            ReaderLauncher.openBook(getHostActivity(), BookshelfUtil.toBook(record.getPath()));
        }
    }

}
