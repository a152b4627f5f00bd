/*
 * Shows the files of one finished download and opens one when it is tapped. start passes the
 * record's key, title and type. On a background thread, onCreate looks up the book's path in the
 * bookshelf and lists the files under it in sorted order, or the path itself if it is a file. For
 * "nda" it also loads the episode catalogue and swaps each file name that equals an episode id for
 * that episode's name. The list and its click handler are then set on the UI thread, where a row's
 * position indexes the same files list.
 */
package com.baidu.shucheng.ui.download.historydetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.ui.download.db.DownloadInfo;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.ChapterParser;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files of a downloaded audio or chapter book ("nda"/"ndc"); a tap plays an audio book's episode or opens a
 * chapter in the reader.
 */
public class DownloadHistoryDetailActivity extends BaseActivity {

    public static void start(Context context, DownloadInfo info) {
        Intent intent = new Intent(context, DownloadHistoryDetailActivity.class);
        intent.putExtra("book_id", info.getKey());
        intent.putExtra("title", info.getTitle());
        intent.putExtra("type", info.getType());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_detail);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ListView list = findViewById(R.id.download_list);
        String bookId = getIntent().getStringExtra("book_id");
        ThreadUtils.execute(() -> {
            String path = BookShelfDao.getBookPath(bookId);
            List<File> files = new ArrayList<>();
            // A null path, or a path that is not a readable folder, leaves children null, because
            // listFiles returns null in those cases.
            File[] children = path == null ? null : new File(path).listFiles();
            if (children != null) {
                // File comparison is by path text, so "10" sorts before "9"; the order is fixed
                // before names are built, which keeps rows and files aligned.
                Arrays.sort(children);
                files.addAll(Arrays.asList(children));
            } else if (path != null && new File(path).isFile()) {
                files.add(new File(path));
            }
            // an episode's file is named by its chapter id; the book's episode catalogue gives its name
            ZoneChapter[] episodes = "nda".equals(getIntent().getStringExtra("type")) ? ChapterLoader.loadChapters(
                    new ChapterParser(), UrlBuilder.buildChapterListUrl(bookId, 1, 100000, 0), bookId,
                    getIntent().getStringExtra("title"), 1, 100000, "", false, 0) : null;
            List<String> names = new ArrayList<>();
            for (File file : files) {
                String name = file.getName();
                // Every episode is checked, so with duplicate ids the last match wins; a file with
                // no matching episode keeps its file name.
                for (ZoneChapter episode : episodes == null ? new ZoneChapter[0] : episodes) {
                    if (name.equals(episode.getChapterId())) {
                        name = episode.getChapterName();
                    }
                }
                names.add(name);
            }
            runOnUiThread(() -> {
                list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
                // position indexes files directly, because names was built from files in the same
                // order.
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if ("nda".equals(getIntent().getStringExtra("type"))) {
                        // an episode (download/<book id>/<episode id>) plays as the listen screens play it
                        BookReadLauncher.launch(this, bookId, getIntent().getStringExtra("title"), false,
                                Utils.parseInt(files.get(position).getName(), 0), true, 1);
                    } else {
                        // Any type other than "nda" opens the tapped file in the reader by its
                        // absolute path.
                        ReaderLauncher.open(this, files.get(position).getAbsolutePath());
                    }
                });
            });
        });
    }
}
