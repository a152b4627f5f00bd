/*
 * Loads the book's whole episode list on a background thread, cuts it into groups of 50, and marks
 * each episode as downloaded when its file exists. Taps on groups and episodes edit one shared
 * selection set, and every change recomputes the group check states and the button. The download
 * button turns the selection into a single DownloadTask with one DownloadItem per episode. It also
 * marks those episodes in statusMap, which the adapter holds too, and clears the selection before
 * handing the task to DownloadManager.
 */
package com.baidu.shucheng.ui.listen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.db.DownloadItem;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.ChapterParser;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The episode download screen of an audio book: its episodes in groups of 50 (ChapterGroupAdapter);
 * the reader picks episodes (or a whole group) and the download button queues them in the download
 * center, each into download/&lt;book id&gt;/&lt;episode id&gt; where the player looks for it.
 * Episodes already there show as downloaded. Extras: bookId, bookName, fromDetail.
 */
public class ListenDownloadActivity extends BaseActivity {

    /**
     * With 120 episodes, showEpisodes builds groups named "1-50", "51-100" and "101-120".
     */
    private static final int GROUP_SIZE = 50;

    private String bookId;
    private String bookName;
    private final List<ChapterGroup> groups = new ArrayList<>();
    /**
     * A TreeSet, so it iterates in ZoneChapter's own ordering; downloadSelected numbers the items
     * in that order.
     */
    private final TreeSet<ZoneChapter> selectedChapters = new TreeSet<>();
    /**
     * Maps an episode id to its status and is shared with the adapter; downloadSelected puts 1 for
     * each episode it queues.
     */
    private final ConcurrentHashMap<String, Integer> statusMap = new ConcurrentHashMap<>();
    private ChapterGroupAdapter adapter;
    private TextView downloadButton;

    public static void launch(Activity activity, String bookId, String bookName, boolean fromDetail) {
        Intent intent = new Intent(activity, ListenDownloadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("fromDetail", fromDetail);
        activity.startActivity(intent);
    }

    /**
     * Same as launch.
     */
    public static void start(Activity activity, String bookId, String bookName, boolean fromDetail) {
        launch(activity, bookId, bookName, fromDetail);
    }

    /** The file of a downloaded episode. */
    public static File getEpisodeFile(String bookId, String chapterId) {
        // Returns the file named by the episode id inside the folder download/<bookId> under the
        // storage root. downloadSelected also calls it with an empty id for the task's path.
        return new File(StorageUtils.getRootPath("") + "download" + File.separator + bookId, chapterId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_download);
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        ((TextView) findViewById(R.id.title)).setText(bookName);
        findViewById(R.id.listen_download_back).setOnClickListener(v -> finish());
        downloadButton = findViewById(R.id.listen_download_start);
        downloadButton.setOnClickListener(v -> downloadSelected());
        ExpandableListView list = findViewById(R.id.listen_download_groups);
        adapter = new ChapterGroupAdapter(this, groups, selectedChapters, statusMap, false);
        // The adapter's listener opens or shuts a group, because the group click below is taken
        // for selection.
        adapter.setListener(position -> {
            if (list.isGroupExpanded(position)) {
                list.collapseGroup(position);
            } else {
                list.expandGroup(position);
            }
        });
        list.setAdapter(adapter);
        // Returning true consumes the click, so tapping a group row selects it instead of
        // expanding it.
        list.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            toggleGroup(groups.get(groupPosition));
            return true;
        });
        list.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            toggleChapter(groups.get(groupPosition).getChapters().get(childPosition));
            return true;
        });
        // Runs before the load, so the button starts disabled with a count of 0.
        updateButton();
        loadEpisodes();
    }

    private void loadEpisodes() {
        showWaiting(false, 0);
        ThreadUtils.runInBackground(() -> {
            ZoneChapter[] episodes = ChapterLoader.loadChapters(new ChapterParser(),
                    UrlBuilder.buildChapterListUrl(bookId, 1, 100000, 0), bookId, bookName, 1, 100000, "", false, 0);
            runOnUiThread(() -> {
                hideWaiting();
                // hideWaiting runs first so the waiting view is cleared even while closing; after
                // that, nothing is touched on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                if (episodes == null || episodes.length == 0) {
                    ToastUtil.show(R.string.listen_download_no_episodes);
                    return;
                }
                showEpisodes(Arrays.asList(episodes));
            });
        });
    }

    private void showEpisodes(List<ZoneChapter> episodes) {
        groups.clear();
        for (int start = 0; start < episodes.size(); start += GROUP_SIZE) {
            int end = Math.min(start + GROUP_SIZE, episodes.size());
            // Copies the slice into a new list so each group owns its chapters apart from the
            // array-backed list.
            List<ZoneChapter> chapters = new ArrayList<>(episodes.subList(start, end));
            for (ZoneChapter chapter : chapters) {
                // 0: not downloaded, 1: downloaded (ChapterSelectAdapter shows it as such)
                chapter.setDownloadStatus(getEpisodeFile(bookId, chapter.getChapterId()).isFile() ? 1 : 0);
            }
            groups.add(new ChapterGroup((start + 1) + "-" + end, chapters));
        }
        adapter.notifyDataSetChanged();
    }

    private void toggleChapter(ZoneChapter chapter) {
        // Episodes the adapter made uncheckable are ignored.
        if (!chapter.isCheckable()) {
            return;
        }
        // remove returns false when the episode was not picked, so one call both unpicks an
        // episode and tells when to pick it.
        if (!selectedChapters.remove(chapter)) {
            selectedChapters.add(chapter);
        }
        for (ChapterGroup group : groups) {
            // Every group is rechecked, so a group counts as selected exactly when all of its
            // episodes are in the set.
            group.setSelected(selectedChapters.containsAll(group.getChapters()));
        }
        adapter.notifyDataSetChanged();
        updateButton();
    }

    private void toggleGroup(ChapterGroup group) {
        if (!group.isCheckable()) {
            return;
        }
        // Flips the group, then adds or removes all of its episodes to match the new state.
        group.setSelected(!group.isSelected());
        for (ZoneChapter chapter : group.getChapters()) {
            if (group.isSelected()) {
                selectedChapters.add(chapter);
            } else {
                selectedChapters.remove(chapter);
            }
        }
        adapter.notifyDataSetChanged();
        updateButton();
    }

    private void updateButton() {
        downloadButton.setEnabled(!selectedChapters.isEmpty());
        // The button text shows how many episodes are picked.
        downloadButton.setText(getString(R.string.listen_download_selected, selectedChapters.size()));
    }

    /** Queues the picked episodes as one download-center task of the book. */
    private void downloadSelected() {
        if (selectedChapters.isEmpty()) {
            return;
        }
        // The book's folder, as an absolute path, becomes the task path, and the book id becomes
        // the task key.
        File dir = getEpisodeFile(bookId, "").getAbsoluteFile();
        DownloadTask task = new DownloadTask();
        task.setKey(bookId);
        task.setType("nda");
        task.setTitle(bookName);
        task.setPath(dir.getAbsolutePath());
        List<DownloadItem> items = new ArrayList<>();
        for (ZoneChapter chapter : selectedChapters) {
            DownloadItem item = new DownloadItem();
            // Item indexes run 0, 1, 2 in the set's order.
            item.setIndex(items.size());
            item.setUrl(chapter.getChapterUrl());
            item.setPath(getEpisodeFile(bookId, chapter.getChapterId()).getAbsolutePath());
            items.add(item);
            statusMap.put(chapter.getChapterId(), 1);
        }
        // The selection and the group checks are cleared before addTask, so the screen resets
        // whether or not the task is accepted.
        selectedChapters.clear();
        for (ChapterGroup group : groups) {
            group.setSelected(false);
        }
        adapter.notifyDataSetChanged();
        updateButton();
        DownloadManager.addTask(task, items, key -> {
            if (!isFinishing()) {
                // A null key shows the busy message and any other key shows the queued one; no
                // toast appears once the screen is finishing.
                ToastUtil.show(key != null ? R.string.listen_download_queued : R.string.listen_download_busy);
            }
        });
    }
}
