/*
 * Lists chapters for selection, with a static bindView that ChapterGroupAdapter also uses for its
 * child rows. bindView looks up each chapter's download state in statusMap by chapter id. Chapters
 * that are downloading or queued lose their checkbox and show a sign instead. All other chapters
 * get a checkbox whose checked look comes from the shared selected-chapter set. bindView writes
 * the result onto the chapter through setCheckable and tags the row with both the chapter and its
 * id.
 */
package com.baidu.shucheng.ui.listen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.ListDataAdapter;
import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ChapterSelectAdapter extends ListDataAdapter<ZoneChapter> {

    /**
     * The same list as the items passed to the superclass; getView binds from it by position.
     */
    private List<ZoneChapter> chapters;
    private boolean selectMode;
    private Activity activity;
    private ConcurrentHashMap<String, Integer> statusMap;
    private TreeSet<ZoneChapter> selectedChapters;
    private Set<String> excludedIds;
    private String downloadDir = StorageUtils.getRootPath("") + "download" +
            File.separator;

    public ChapterSelectAdapter(Activity activity, List<ZoneChapter> items,
                                TreeSet<ZoneChapter> chapters,
                                ConcurrentHashMap<String, Integer> statusMap, boolean selectMode) {
        super(activity, items);

        this.activity = activity;
        this.chapters = items;
        this.statusMap = statusMap;
        this.selectMode = selectMode;
        this.selectedChapters = chapters;
    }

    @Override
    public int getCount() {
        // A null item list gives 0 without asking the superclass.
        return items == null ? 0 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return bindView(position, convertView, parent, R.layout.listitem_listen_chapter_for_select,
                chapters.get(position), context, selectMode, selectedChapters, statusMap, excludedIds);

    }

    public static View bindView(int position, View convertView, ViewGroup parent, int res,
                                ZoneChapter zoneChapter, Context context, boolean selectMode,
                                TreeSet<ZoneChapter> selectedChapters, ConcurrentHashMap<String, Integer> statusMap,
                                Set<String> excludedIds) {
        // res picks the row layout, so the flat list and the grouped list can share this binding
        // while using different layouts.
        ViewHolder holder = ViewHolder.get(context, convertView, parent,
                res, position);
        final ZoneChapter chapter = zoneChapter;

        if (chapter == null) {
            return holder.getConvertView();
        }

        ((TextView) holder.getView(R.id.title)).setText(chapter.getChapterName());

        View checkbox = holder.getView(R.id.checkbox);

        // 2: downloading, 1: queued for download
        Integer status = statusMap.get(chapter.getChapterId());
        boolean downloading = status != null && status == 2;
        boolean ondownload = status != null && status == 1;

        ImageView downloadingView = (ImageView) holder.getView(R.id.downloading);
        View selectView = holder.getView(R.id.selectview);

        if (downloading) {
            // The checkable flag is written onto the chapter itself, so it reflects the last time
            // that chapter was bound.
            chapter.setCheckable(false);
            downloadingView.setBackgroundResource(R.drawable.chapter_downloading_sign);
            downloadingView.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.GONE);
        } else if (ondownload) {
            chapter.setCheckable(false);
            downloadingView.setBackgroundResource(R.drawable.chapter_ondownload_sign);
            downloadingView.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.GONE);
        } else {
            // Both branches make the chapter checkable and differ only in the extra select view.
            // That view shows only outside select mode, for a chapter whose download status is
            // neither 0 nor 2 and whose id is not excluded, e.g. status 1 with no excluded ids
            // shows it.
            if (selectMode
                    || (chapter.getDownloadStatus() == 0 || chapter.getDownloadStatus() == 2)
                    || (excludedIds != null && excludedIds.contains(chapter.getChapterId()))) {
                chapter.setCheckable(true);
                // TreeSet.contains compares by the set's ordering, not by equals, so the box is
                // checked when any selected chapter compares equal to this one.
                checkbox.setSelected(selectedChapters.contains(chapter));
                downloadingView.setVisibility(View.GONE);
                selectView.setVisibility(View.GONE);
            } else {
                chapter.setCheckable(true);
                checkbox.setSelected(selectedChapters.contains(chapter));
                downloadingView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
            }
        }

        // INVISIBLE keeps the checkbox's space in the layout for rows that cannot be checked.
        checkbox.setVisibility(chapter.isCheckable() ? View.VISIBLE : View.INVISIBLE);

        View view = holder.getConvertView();
        view.setTag(R.id.extra_data, chapter);
        // The plain tag holds the chapter id, separate from the chapter stored under
        // R.id.extra_data.
        view.setTag(chapter.getChapterId());
        return view;
    }


    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public ZoneChapter getItem(int position) {
        return super.getItem(position);
    }

    public void setExcludedIds(Set<String> excludedIds) {
        // Takes effect on the next bind.
        this.excludedIds = excludedIds;
    }
}
