/*
 * Binds a list of audio chapters to rows that show the name, the duration, a download status
 * label, a progress figure and an action toggle. While the selected chapter is playing or paused,
 * its row shows an animated playing flag in place of the progress figure and the toggle. Callers
 * push state in through setters (chapters, download tasks, progress list, selected id, playback
 * flags, header text) and then have the list rebind. getView reads all of that state on each bind
 * and keeps nothing per row. The status label comes first from a downloaded file on disk and then
 * from the matching download task. Row clicks go to ChapterMenu and then to the optional
 * ChapterActionListener.
 */
package com.baidu.shucheng.ui.listen;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.ViewHolder;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng.ui.listen.db.DownloadProgress;
import com.baidu.shucheng.ui.listen.view.CusPlayingFlagViewNew;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.List;

public class ChapterDownloadAdapter extends BaseAdapter {
    private List<ZoneChapter> chapters;
    private Context context;

    private ListView listView;
    /**
     * playing, paused and enabled are set together by setPlaybackState; setEnabled, setPlaying and
     * setPaused each set one flag and clear the other flags they touch, e.g. setPaused(true)
     * leaves playing and enabled false.
     */
    private boolean playing = false;
    private boolean paused = false;
    private boolean enabled = true;
    private boolean highlighted = false;
    /**
     * Compared with each chapter's id in getView, so null matches no row.
     */
    private String selectedId;
    private String headerText;

    /**
     * Download byte counts per chapter, read by getProgress; null or empty means no row shows a
     * progress figure.
     */
    private List<DownloadProgress> progressList = null;
    /**
     * Root folder for downloaded chapter files, computed once when the adapter is built;
     * buildFilePath appends the book id as a folder and the chapter id as the file name.
     */
    private String downloadDir = StorageUtils.getRootPath("") + "download" + File.separator;
    /**
     * Scanned by getStatusText; null or empty makes it return downloadingStatus for every chapter.
     */
    private List<DownloadTask> downloadTasks;
    private String downloadingStatus = "";
    private String failedStatus = "";
    private String waitingStatus = "";
    private String completedStatus = "";
    private String pausedStatus = "";
    private ChapterActionListener actionListener;

    public ChapterDownloadAdapter(Context context, ListView listView, List<ZoneChapter> chapters) {
        this.listView = listView;
        this.context = context;
        this.chapters = chapters;
    }

    /**
     * Clears playing and paused, so the next bind shows no playing flag on the selected row.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        playing = false;
        paused = false;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int getCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public ZoneChapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is passed, so any view that a branch below leaves untouched
        // keeps the value from the row's previous binding.
        ViewHolder holder = ViewHolder.get(context, convertView, parent,
                R.layout.listitem_listen_chapter, position);

        final ZoneChapter chapter = chapters.get(position);
        // A null entry returns the row without binding it.
        if (chapter == null) {
            return holder.getConvertView();
        }

        // avoid resetting the text so a running marquee is not restarted
        if (!chapter.getChapterName().equals(((TextView) holder.getView(R.id.name)).getText())) {
            ((TextView) holder.getView(R.id.name)).setText(chapter.getChapterName());
        }
        ((TextView) holder.getView(R.id.duration)).setText(formatDuration(chapter.getDuration()));

        // A file already at downloadDir/bookId/chapterId marks the chapter completed, whatever any
        // download task says.
        File tmpDownloadFile = new File(buildFilePath(chapter.getBookId(), chapter.getChapterId()));
        if (tmpDownloadFile.exists()) {
            ((TextView) holder.getView(R.id.downloadstatus)).setText(context.getString(R.string.download_status_completed));
            ((TextView) holder.getView(R.id.downloadstatus)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_green, 0, 0, 0);
        } else {
            // Otherwise the label comes from the first download task with this chapter id; the
            // colour is reset first so that only the failed branch ends in red.
            String downloadStatus = getStatusText(chapter.getChapterId());
            ((TextView) holder.getView(R.id.downloadstatus)).setTextColor(context.getResources().getColor(R.color.color_eeeeee));
            // getStatusText returns either one of the five status fields or a percentage string;
            // this chain maps the fields to their labels and icons and shows any other text, such
            // as "45%", unchanged.
            if (downloadingStatus.equals(downloadStatus)) {
                ((TextView) holder.getView(R.id.downloadstatus)).setText(context.getString(R.string.download_status_downloading));
                ((TextView) holder.getView(R.id.downloadstatus)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow, 0, 0, 0);
            } else if (failedStatus.equals(downloadStatus)) {
                ((TextView) holder.getView(R.id.downloadstatus)).setText(context.getString(R.string.download_status_failed));
                ((TextView) holder.getView(R.id.downloadstatus)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error_outline, 0, 0, 0);
                ((TextView) holder.getView(R.id.downloadstatus)).setTextColor(context.getResources().getColor(R.color.red));
            } else if (waitingStatus.equals(downloadStatus)) {
                ((TextView) holder.getView(R.id.downloadstatus)).setText(context.getString(R.string.download_status_waiting));
                ((TextView) holder.getView(R.id.downloadstatus)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timelapse, 0, 0, 0);
            } else if (completedStatus.equals(downloadStatus)) {
                ((TextView) holder.getView(R.id.downloadstatus)).setText(context.getString(R.string.download_status_completed));
                ((TextView) holder.getView(R.id.downloadstatus)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_green, 0, 0, 0);
            } else if (pausedStatus.equals(downloadStatus)) {
                ((TextView) holder.getView(R.id.downloadstatus)).setText(context.getString(R.string.download_status_paused));
                ((TextView) holder.getView(R.id.downloadstatus)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow, 0, 0, 0);
            } else {
                ((TextView) holder.getView(R.id.downloadstatus)).setText(downloadStatus);
                ((TextView) holder.getView(R.id.downloadstatus)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow, 0, 0, 0);
            }
        }
        final CusPlayingFlagViewNew playingFlag = (CusPlayingFlagViewNew) holder.getView(R.id.playing_flag);
        // The name colour depends on whether this row holds selectedId and, for that row, on
        // whether any of the four state flags is set.
        if (chapter.getChapterId().equals(selectedId)) {
            if (highlighted || playing || paused || enabled) {
                ((TextView) holder.getView(R.id.name))
                        .setTextColor(Color.parseColor(""));
            } else {
                ((TextView) holder.getView(R.id.name))
                        .setTextColor(Color.parseColor(""));
            }
        } else {
            ((TextView) holder.getView(R.id.name))
                    .setTextColor(Color.parseColor(""));
        }

        // Only the selected chapter, and only while playing or paused, swaps the progress figure
        // and the action toggle for the playing flag, whose animation runs or pauses to match.
        if (chapter.getChapterId().equals(selectedId) && (playing || paused)) {
            setViewVisibility(holder, R.id.progress, View.GONE);
            setViewVisibility(holder, R.id.action_toggle, View.GONE);
            // After 300 ms the title is set to a selected marquee so that a long name scrolls; the
            // delayed task is posted on the row view.
            holder.getConvertView().postDelayed(() -> setTitleMarquee(true, holder), 300);
            playingFlag.setVisibility(View.VISIBLE);
            if (playing) {
                playingFlag.play();
            } else {
                playingFlag.pause();
            }

        } else {
            // Every other row hides the flag and shows the download progress and the action toggle
            // instead.
            playingFlag.setVisibility(View.GONE);
            float progress = getProgress(chapter.getChapterId());
            // getProgress returns 0 when no entry matches, which hides the progress text.
            if (progress > 0) {
                setViewVisibility(holder, R.id.progress, View.VISIBLE);
                String progressStr = "";
                // At 0.99 or more the text is empty and grey; below that it reads a truncated
                // percentage, e.g. 0.456 gives "45%".
                if (progress >= 0.99f) {
                    ((TextView) holder.getView(R.id.progress)).setTextColor(0xffaaaaaa);
                } else {
                    ((TextView) holder.getView(R.id.progress)).setTextColor(0xffff9966);
                    progressStr += (int) (progress * 100);
                    progressStr += "%";
                }

                ((TextView) holder.getView(R.id.progress)).setText(progressStr);

            } else {
                holder.getView(R.id.progress).setVisibility(View.GONE);
            }
            setViewVisibility(holder, R.id.action_toggle, View.VISIBLE);
            // The toggle icon follows the chapter's own download status code: 0, 1 and 2 each pick
            // a different drawable, and any other value leaves the current image.
            if (chapter.getDownloadStatus() == 0) {
                ((ImageView) holder.getView(R.id.action_toggle)).setImageResource(R.drawable.download_start_icon);
            } else if (chapter.getDownloadStatus() == 1) {
                ((ImageView) holder.getView(R.id.action_toggle)).setImageResource(R.drawable.download_stop_icon);
            } else if (chapter.getDownloadStatus() == 2) {
                ((ImageView) holder.getView(R.id.action_toggle)).setImageResource(R.drawable.pause_download_icon);
            }
        }

        // A fresh listener is set on each bind, so the position it captures matches this row after
        // recycling.
        holder.getView(R.id.action_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Utils.canClick throttles repeated taps; a refused click does nothing at all.
                if (!Utils.canClick(100001, 1000)) {
                    return;
                }
                // ChapterMenu handles the click first, then the optional listener is told.
                ChapterMenu.getInstance(context).onChapterClick(position);

                if (actionListener != null) {
                    actionListener.onChapterAction(position);
                }
            }
        });
        // the header text is only shown above the first item
        if (position == 0 && !TextUtils.isEmpty(headerText)) {
            setViewVisibility(holder, R.id.header, View.VISIBLE);
            ((TextView) holder.getView(R.id.header)).setText(headerText);
        } else {
            // Hiding the header here matters because a recycled first row would otherwise carry it
            // to another position.
            setViewVisibility(holder, R.id.header, View.GONE);
        }

        View view = holder.getConvertView();
        // The chapter is stored on the row under R.id.extra_data, so code holding the view can get
        // back to its chapter.
        view.setTag(R.id.extra_data, chapter);
        return view;
    }

    // listened share of the chapter, at least 0.01 once anything was listened
    private float getProgress(String chapterId) {
        float progress = 0;
        // No list, an empty list or an empty id gives 0.
        if (progressList == null || progressList.size() == 0 || TextUtils.isEmpty(chapterId)) {
            return progress;
        }
        for (int index = 0; index < progressList.size(); index++) {
            if (chapterId.equals(progressList.get(index).getChapterId())) {
                // Uses the first entry with this id, e.g. 250 of 1000 bytes gives 0.25.
                progress = progressList.get(index).getDownloadedSize() / (float) progressList.get(index).getTotalSize();
                // Example: 5 of 1000 bytes gives 0.005, which is raised here so the row reads 1%
                // instead of 0%.
                if (progress < 0.01 && progressList.get(index).getDownloadedSize() > 0) {
                    progress = 0.01f;
                }
                break;
            }
        }
        return progress;
    }

    /**
     * Sets the selection, all three flags and the click listener at once, without the clearing
     * that the single-flag setters do.
     */
    public void setPlaybackState(String selectedId, boolean playing, boolean paused,
                                 boolean enabled, ChapterActionListener actionListener) {
        this.selectedId = selectedId;
        this.playing = playing;
        this.paused = paused;
        this.enabled = enabled;
        this.actionListener = actionListener;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * An out-of-range position or a null list is caught and printed, and selectedId is left
     * unchanged.
     */
    public void selectChapter(int position) {
        try {
            String selectedId = getItem(position).getChapterId();
            this.selectedId = selectedId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getStatusText(String chapterID) {
        // With no tasks every chapter gets downloadingStatus, and so does a chapter with no
        // matching task.
        if (ListUtils.size(downloadTasks) == 0) {
            return downloadingStatus;
        }
        for (DownloadTask task : downloadTasks) {
            if (chapterID.equals(task.getChapterId())) {
                int status = -1;

                // Maps the task's status text to a code from 0 to 3; text that matches none of the
                // four cases leaves -1, which falls to the default branch.
                switch (task.getStatus()) {
                    case "\u4e0b\u8f7d\u5931\u8d25":
                        status = 3;
                        break;
                    case "\u6682\u505c\u4e0b\u8f7d":
                        status = 2;
                        break;
                    case "\u6b63\u5728\u4e0b\u8f7d":
                        status = 0;
                        break;
                    case "\u7b49\u5f85\u4e0b\u8f7d":
                        status = 1;
                        break;
                }

                switch (status) {
                    case 0:
                        // For code 0, a total of zero or less reads as waiting; otherwise the
                        // percentage is rounded, e.g. 994 of 1000 gives "99%", while 995 of 1000
                        // rounds to 100 and reads as completed.
                        if (task.getTotalSize() <= 0) {
                            return waitingStatus;
                        } else {
                            int v = Math.round(task.getDownloadedSize() / (float) task.getTotalSize() * 100);
                            if (v >= 100) {
                                return completedStatus;
                            } else {
                                return v + "%";
                            }
                        }
                    case 1:
                        return waitingStatus;
                    case 2:
                        return pausedStatus;
                    case 3:
                        return failedStatus;
                    default:
                        return downloadingStatus;
                }
            }
        }
        return downloadingStatus;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        paused = false;
        enabled = false;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setDownloadTasks(List<DownloadTask> list) {
        this.downloadTasks = list;
    }

    public void setChapters(List<ZoneChapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * Reaches only the rows currently attached to the list; any exception ends the loop and is
     * printed, so later rows are not stopped.
     */
    public void stopPlayingAnimations() {
        if (listView != null) {
            try {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    CusPlayingFlagViewNew playingFlag =
                            (CusPlayingFlagViewNew) listView.getChildAt(i).findViewById(R.id.playing_flag);
                    playingFlag.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        playing = false;
        enabled = false;
    }

    /**
     * Formats seconds as mm:ss with two-digit padding, e.g. 125 gives "02:05"; zero or negative
     * gives "00:00", and past 99 minutes the field grows wider, e.g. 6000 gives "100:00".
     */
    public String formatDuration(int duration) {
        String result = "00:00";
        if (duration > 0) {
            int minute = duration / 60;
            int second = duration % 60;
            String minuteStr = minute < 10 ? "0" + minute : minute + "";
            String secondStr = second < 10 ? "0" + second : second + "";
            result = minuteStr + ":" + secondStr;
        }
        return result;
    }

    /**
     * true turns on a marquee, which scrolls only while the TextView is selected; false restores
     * end ellipsis and clears the selection.
     */
    private void setTitleMarquee(boolean isPlaying, ViewHolder holder) {
        if (isPlaying) {
            ((TextView) holder.getView(R.id.name))
                    .setEllipsize(TextUtils.TruncateAt.MARQUEE);
            ((TextView) holder.getView(R.id.name)).setSelected(true);
        } else {
            ((TextView) holder.getView(R.id.name))
                    .setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) holder.getView(R.id.name)).setSelected(false);
        }
    }

    public void setProgressList(List<DownloadProgress> progressList) {
        this.progressList = progressList;
    }

    /**
     * Calls setVisibility only when the new value differs from the current one.
     */
    private void setViewVisibility(ViewHolder holder, int newViewId, int visibility) {
        if (holder.getView(newViewId).getVisibility() != visibility) {
            holder.getView(newViewId).setVisibility(visibility);
        }
    }

    /**
     * Returns the progress list as it was set, not the chapters.
     */
    public List<DownloadProgress> getItems() {
        return progressList;
    }

    /**
     * e.g. bookId "b" and chapterId "c" give downloadDir followed by "b/c" where the separator is
     * '/'.
     */
    private String buildFilePath(String bookId, String chapterId) {
        return downloadDir + bookId + File.separator
                + chapterId;
    }
}
