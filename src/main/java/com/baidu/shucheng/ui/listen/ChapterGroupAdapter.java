/*
 * Shows chapters grouped under expandable headers; each group row carries either a checkbox or a
 * download sign, plus an expand icon. Child rows are built by ChapterSelectAdapter.bindView with
 * the same selected-chapter set, status map and excluded ids that this adapter holds, so selection
 * and download state look the same as in the flat list. A tap on a group's expand icon reports the
 * group position to the PositionClickListener through the icon's tag.
 */
package com.baidu.shucheng.ui.listen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ChapterGroupAdapter extends BaseExpandableListAdapter {

    private List<ChapterGroup> groups;
    private Context context;
    private PositionClickListener listener;
    private Activity activity;
    /**
     * Selection shared with the child rows; bindView reads it to check each child's box.
     */
    private TreeSet<ZoneChapter> selectedChapters;
    private boolean selectMode;
    private ConcurrentHashMap<String, Integer> statusMap;
    /**
     * Null until setExcludedIds is called; it is passed to bindView on every child bind.
     */
    private Set<String> excludedIds;
    private String downloadDir = StorageUtils.getRootPath("") + "download" + File.separator;

    public ChapterGroupAdapter(Activity context, List<ChapterGroup> groups, TreeSet<ZoneChapter> selectedChapters,
                               ConcurrentHashMap<String, Integer> statusMap,
                               boolean selectMode) {
        this.activity = context;
        this.context = context;
        this.groups = groups;

        this.statusMap = statusMap;
        this.selectMode = selectMode;
        this.selectedChapters = selectedChapters;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChapters().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id and group id is 0; hasStableIds returns false, so the list does not rely
        // on them.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return ChapterSelectAdapter.bindView(childPosition, convertView, parent, R.layout.listitem_listen_chapter_for_select_2,
                groups.get(groupPosition).getChapters().get(childPosition), context, selectMode, selectedChapters, statusMap, excludedIds);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups == null ? 0 : groups.get(groupPosition).getChapters().size();
    }

    @Override
    public ChapterGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * One listener is shared by all expand icons; it reads the group position from the tag set in
     * getGroupView, and clicks before setListener are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (listener != null) {
                int position = (int) v.getTag();

                listener.onPositionClick(position);
            }
        }
    };

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ChapterGroup chapterGroup = groups.get(groupPosition);
        ViewHolder holder = ViewHolder.get(context, convertView, parent,
                R.layout.listitem_listen_chapter_group, groupPosition);

        if (chapterGroup == null) {
            return holder.getConvertView();
        }

        View checkBox = holder.getView(R.id.checkbox);
        // The group's checkable flag picks between the checkbox and the download sign: a hidden
        // checkbox is INVISIBLE and keeps its space, while the sign is GONE whenever the box
        // shows.
        boolean cb_enable = chapterGroup.isCheckable();
        checkBox.setVisibility(cb_enable ? View.VISIBLE : View.INVISIBLE);
        checkBox.setSelected(chapterGroup.isSelected());
        checkBox.setTag(chapterGroup);


        View downloading = holder.getView(R.id.downloading);
        downloading.setVisibility(cb_enable ? View.GONE : View.VISIBLE);
        // The sign uses the downloading drawable while the group is downloading and the ondownload
        // drawable otherwise.
        downloading.setBackgroundResource(chapterGroup.isDownloading() ? R.drawable.chapter_downloading_sign : R.drawable.chapter_ondownload_sign);

        ((TextView) holder.getView(R.id.title)).setText(chapterGroup.getName());

        ImageView expandView = (ImageView) (holder.getView(R.id.expand));
        // The position is tagged again on each bind because expand icons are recycled across
        // groups.
        expandView.setTag(groupPosition);
        expandView.setOnClickListener(clickListener);
        // The icon follows the isExpanded state that the list passes in.
        expandView.setImageResource(isExpanded ? R.drawable.list_expand
                : R.drawable.list_collapsed);

        View view = holder.getConvertView();
        // Tags the row with its group under R.id.extra_data.
        view.setTag(R.id.extra_data, chapterGroup);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable.
        return true;
    }

    public void setExcludedIds(Set<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    public interface PositionClickListener {
        void onPositionClick(int position);
    }

    public void setListener(PositionClickListener listener) {
        this.listener = listener;
    }

}
