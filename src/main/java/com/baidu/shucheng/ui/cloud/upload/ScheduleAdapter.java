/*
 * Backs a list view of transfers. Each row shows the file name, whether it is an upload or a
 * download, and its status text. It reuses the disk file row layout and hides that layout's check
 * box.
 */
package com.baidu.shucheng.ui.cloud.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng.ui.cloud.db.ScheduleEntity;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

/** The transfers: name, and whether it is an upload or a download in which state. */
public class ScheduleAdapter extends BaseAdapter {

    private final Context context;
    private List<ScheduleEntity> schedules;

    public ScheduleAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public ScheduleAdapter(Context context, List<ScheduleEntity> schedules) {
        this.context = context;
        this.schedules = schedules;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws nothing; the caller must call
     * notifyDataSetChanged.
     */
    public void setData(List<ScheduleEntity> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_cloud_file, null);
        }
        ScheduleEntity schedule = schedules.get(position);
        ((TextView) convertView.findViewById(R.id.cloud_item_name)).setText(schedule.getName());
        // Any type other than exactly "upload", including null, is labelled as a download.
        String kind = context.getString("upload".equals(schedule.getType()) ? R.string.cloud_schedule_upload : R.string.cloud_schedule_download);
        ((TextView) convertView.findViewById(R.id.cloud_item_info)).setText(kind + " " + schedule.getStatus());
        // The shared layout's check box is hidden on every draw, because a recycled row may come
        // from a list that shows it.
        convertView.findViewById(R.id.cloud_item_check).setVisibility(View.GONE);
        return convertView;
    }
}
