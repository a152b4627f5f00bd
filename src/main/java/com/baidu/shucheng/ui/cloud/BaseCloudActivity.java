/*
 * Hosts a cloud disk listing whose state lives in the presenter. onCreate finds the views, sends
 * the taps of eight fixed ids to onClick, and has the subclass make the presenter (via
 * setPresenter), the header and the adapter. It then wires row taps and end-of-list paging to the
 * presenter and only then calls presenter.init(). The presenter drives the screen back through the
 * CloudView setters below. Edit mode and selection are read from the presenter, and download state
 * from CloudManager's transfer records.
 */
package com.baidu.shucheng.ui.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng91.R;

/**
 * A cloud disk listing screen (layout activity_cloud_list): title bar with back, close and the
 * edit button, the list with the subclass's header, the normal bar (settings, tasks) and the edit
 * bar (download, delete), and the empty, error and loading views. The subclass makes the
 * presenter, the header and the adapter; taps the base does not handle go to click(View).
 */
public abstract class BaseCloudActivity extends CloudBaseActivity implements CloudView<CloudPresenter>,
        View.OnClickListener {

    /**
     * Null until the subclass's initPresenter calls setPresenter; the row tap, scroll and click
     * handlers all read it, so initPresenter has to set it.
     */
    protected CloudPresenter presenter;
    protected View checkContainer;
    /**
     * Null until createAdapter runs in onCreate, which is why refresh checks it.
     */
    protected BaseCloudAdapter adapter;
    private ListView listView;
    private TextView titleView;
    private TextView rightButton;

    protected abstract View createHeaderView();

    /** Makes the presenter; it hands itself to setPresenter. */
    public abstract void initPresenter();

    protected abstract BaseCloudAdapter createAdapter();

    /** A tap the base screen does not handle. */
    public abstract void click(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_list);
        titleView = findViewById(R.id.header_title);
        rightButton = findViewById(R.id.header_right_btn);
        checkContainer = findViewById(R.id.cloud_check_container);
        listView = findViewById(R.id.cloud_list);
        // cloud_close is registered here but has no branch in onClick, so its tap falls through to
        // the subclass's click(v).
        for (int id : new int[] {R.id.header_left_btn, R.id.header_right_btn, R.id.cloud_close, R.id.cloud_settings,
                R.id.cloud_tasks, R.id.cloud_download, R.id.cloud_delete, R.id.cloud_error}) {
            findViewById(id).setOnClickListener(this);
        }
        // Runs before the listeners are set and before presenter.init(), so every later step that
        // reads presenter finds it set.
        initPresenter();
        View header = createHeaderView();
        if (header != null) {
            listView.addHeaderView(header);
        }
        listView.setAdapter(adapter = createAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions count header rows: with one header, a tap at position 3 is file 2. A
            // tap on the header gives -1 and one past the data gives at least size(), and both are
            // dropped.
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index < presenter.getData().size()) {
                presenter.onItemClick(parent, view, index, id);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True while a page asked for here is still on its way, so repeated scroll events ask
            // for only one page at a time.
            private boolean loading;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is in view: first 10 + visible 5 >= total 15. total
                // includes header rows. An empty file list never asks for more, so the first page
                // has to come from presenter.init().
                if (!loading && total > 0 && first + visible >= total && !presenter.getData().isEmpty()) {
                    loading = true;
                    // The flag clears only when the presenter calls onLoadFinished. If it never
                    // does, no further page is asked for.
                    presenter.loadMore(() -> loading = false);
                }
            }
        });
        presenter.init();
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped and the waiting dialog closed before the activity is torn down.
        presenter.stop();
        hideWaiting();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_left_btn) {
            finish();
        } else if (id == R.id.header_right_btn) {
            presenter.toggleEditMode();
        } else if (id == R.id.cloud_settings) {
            presenter.openSettings();
        } else if (id == R.id.cloud_tasks) {
            presenter.showDownloadOptions();
        } else if (id == R.id.cloud_download) {
            presenter.downloadAll();
        } else if (id == R.id.cloud_delete) {
            presenter.delete();
        } else if (id == R.id.cloud_error) {
            // The error view is the retry button: it hides itself and runs the presenter's first
            // load again.
            setErrorVisibility(View.GONE);
            presenter.init();
        } else {
            click(v);
        }
    }

    @Override
    public void setPresenter(CloudPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showWaiting() {
        showWaiting(0);
    }

    @Override
    public void refresh() {
        // refresh can be called before createAdapter has run, so a null adapter is skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataChanged() {
        refresh();
    }

    @Override
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    @Override
    public void setNormalBarVisibility(int visibility) {
        findViewById(R.id.cloud_normal_bar).setVisibility(visibility);
    }

    @Override
    public void setEditBarVisibility(int visibility) {
        findViewById(R.id.cloud_edit_bar).setVisibility(visibility);
    }

    @Override
    public void setErrorVisibility(int visibility) {
        findViewById(R.id.cloud_error).setVisibility(visibility);
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        findViewById(R.id.cloud_empty).setVisibility(visibility);
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        findViewById(R.id.cloud_loading).setVisibility(visibility);
    }

    @Override
    public boolean isEditMode() {
        return presenter.isEditMode();
    }

    @Override
    public boolean isFileSelected(CloudFile file) {
        return presenter.isFileSelected(file);
    }

    @Override
    public boolean isDownloading(CloudFile file) {
        // True only while CloudManager holds a download record for the file's path in the waiting
        // or downloading state.
        return CloudFileUtils.isDownloading(file);
    }
}
