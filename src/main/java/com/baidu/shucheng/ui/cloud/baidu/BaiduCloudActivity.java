/*
 * Hosts one cloud-disk directory listing on top of BaseCloudActivity and routes every click from
 * the header, the filter panel and the filter grid to a BaiduCloudPresenter. The presenter is
 * built in initPresenter and hands itself to this view through setPresenter. The activity casts
 * the inherited presenter field to BaiduCloudPresenter for the filter calls. The filter panel is a
 * constraint Group holding a grid of filter labels, top and bottom check toggles and buttons. The
 * presenter reads the panel back through isTopChecked, isBottomChecked and isGroupVisible and
 * changes it through the matching setters.
 */
package com.baidu.shucheng.ui.cloud.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.BaseCloudActivity;
import com.baidu.shucheng.ui.cloud.BaseCloudAdapter;
import com.baidu.shucheng.ui.cloud.CloudPresenter;
import com.baidu.shucheng91.R;

public class BaiduCloudActivity extends BaseCloudActivity implements BaiduCloudView<CloudPresenter> {

    private Group selectGroup;
    /**
     * Intent extra keys for the directory path and the edit-mode flag; the presenter reads both in
     * init, and reads the path again in isRootDir.
     */
    protected static String EXTRA_DIR_PATH = "dir_path";
    protected static String EXTRA_EDIT = "edit";

    /**
     * Grid adapter with one cell per filter name from the presenter. A cell shows as selected when
     * isSelectedAt returns true for its position, and each label stores that position so
     * toggleItem knows which flag to flip.
     */
    private class FolderAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView label;
        }

        @Override
        public int getCount() {
            return ((BaiduCloudPresenter) presenter).getFilterNames().length;
        }

        @Override
        public Object getItem(int position) {
            return ((BaiduCloudPresenter) presenter).getFilterNames()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it already carries a ViewHolder tag; otherwise a
            // fresh cell is inflated and tagged.
            ViewHolder viewHolder = (convertView != null && convertView.getTag() != null) ?
                    (ViewHolder) convertView.getTag() :
                    null;
            if (viewHolder == null) {
                convertView = LayoutInflater.from(BaiduCloudActivity.this).inflate(R.layout.item_baidu_cloud_filter, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.label = convertView.findViewById(R.id.label);
                convertView.setTag(viewHolder);
            }
            viewHolder.label.setText(((BaiduCloudPresenter) presenter).getFilterNames()[position]);
            viewHolder.label.setSelected(((BaiduCloudPresenter)presenter).isSelectedAt(position));
            // Label clicks reach click() under the R.id.label case; the position stored under
            // R.id.tag is what toggleItem reads back.
            viewHolder.label.setOnClickListener(BaiduCloudActivity.this);
            viewHolder.label.setTag(R.id.tag, position);
            return convertView;
        }
    }

    private ImageView selectAllCheck;
    private ImageView bottomCheck;
    private BaseAdapter adapter;

    /**
     * Called from onCreate right after super.onCreate. Each check image and its surrounding row
     * share one click case, so tapping either toggles the same state.
     */
    private void bindViews() {
        selectGroup = findViewById(R.id.group_select);
        (selectAllCheck = findViewById(R.id.check_top)).setOnClickListener(this);
        findViewById(R.id.top).setOnClickListener(this);
        (bottomCheck = findViewById(R.id.check_bottom)).setOnClickListener(this);
        findViewById(R.id.bottom).setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        setupGrid();
    }

    private void setupGrid() {
        GridView gridView = findViewById(R.id.grid);
        gridView.setAdapter(adapter = new FolderAdapter());
    }

    /**
     * Opens the disk root "/" with edit mode off.
     */
    public static void start(Context context) {
        startWithPath(context, "/", false);
    }

    @Override
    public boolean isBottomChecked() {
        return bottomCheck.isSelected();
    }

    @Override
    protected View createHeaderView() {
        View headerView;
        // The root header, with file search and filter buttons, is used only when the presenter's
        // current path equals the app folder path "/apps/pandaReader/"; every other path gets the
        // folder header with search only.
        if (((BaiduCloudPresenter) presenter).isRootDir()) {
            headerView = View.inflate(this, R.layout.baidu_cloud_header_root, null);
            headerView.findViewById(R.id.btn_file).setOnClickListener(this);
            headerView.findViewById(R.id.btn_filter).setOnClickListener(this);
        } else {
            headerView = View.inflate(this, R.layout.baidu_cloud_header_folder, null);
            headerView.findViewById(R.id.funTop).setOnClickListener(this);
            ((TextView) headerView.findViewById(R.id.text)).setText(R.string.baidu_cloud_search_folder);
        }
        return headerView;
    }

    @Override
    public void initPresenter() {
        // The constructor registers the new presenter with this view, so nothing needs to be
        // stored here.
        new BaiduCloudPresenter(this);
    }

    @Override
    protected BaseCloudAdapter createAdapter() {
        return new BaiduCloudFileAdapter(this, presenter.getData());
    }

    @Override
    public boolean isGroupVisible() {
        return selectGroup.getVisibility() == View.VISIBLE;
    }

    @Override
    public void click(View v) {
        switch (v.getId()) {
            // The toggle passes the negation of the image's current selected state to the
            // presenter, which writes it back through setTopChecked; the bottom pair below works
            // the same way.
            case R.id.check_top:
            case R.id.top:
                ((BaiduCloudPresenter) presenter).setTopChecked(!selectAllCheck.isSelected());
                break;

            case R.id.check_bottom:
            case R.id.bottom:
                ((BaiduCloudPresenter) presenter).setBottomChecked(!bottomCheck.isSelected());
                break;

            case R.id.btn_file:
            case R.id.funTop:
                presenter.onSearch();
                break;

            // Opens the filter panel; clearSelection resets every flag and both checks first, and
            // does nothing while the panel is already showing or edit mode is on.
            case R.id.btn_filter:
                ((BaiduCloudPresenter) presenter).clearSelection();
                break;

            case R.id.cloud_close:
                ((BaiduCloudPresenter) presenter).finishWithClose();
                break;

            // "finish" applies the chosen filters and reloads, while btn_ok only hides the panel
            // and leaves the listing as it is.
            case R.id.finish:
                ((BaiduCloudPresenter) presenter).applyFilter();
                break;

            case R.id.btn_ok:
                ((BaiduCloudPresenter) presenter).hideGroup();
                break;

            case R.id.label:
                ((BaiduCloudPresenter) presenter).toggleItem(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void setTopChecked(boolean check) {
        selectAllCheck.setSelected(check);
    }

    @Override
    public void setBottomChecked(boolean check) {
        bottomCheck.setSelected(check);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter regardless of request code; only RESULT_OK with the
        // "close" extra has an effect there.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; the presenter finishes this screen if the user is no longer logged
        // in.
        presenter.start();
    }

    @Override
    public boolean isTopChecked() {
        return selectAllCheck.isSelected();
    }

    @Override
    public void setGroupVisibility(int visibility) {
        selectGroup.setVisibility(visibility);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity. The child is started for
     * result with request code 524, which lets a "close" result finish each parent in turn.
     */
    public static void startWithPath(Context context, String path, boolean edit) {
        Intent i = new Intent(context, BaiduCloudActivity.class);
        i.putExtra(EXTRA_DIR_PATH, path);
        i.putExtra(EXTRA_EDIT, edit);
        ((Activity) context).startActivityForResult(i, 524);
    }

    @Override
    public void setCheckVisibility(int visibility) {
        // checkContainer is inherited from BaseCloudActivity; the presenter hides it at the root
        // and in edit mode.
        checkContainer.setVisibility(visibility);
    }
}
