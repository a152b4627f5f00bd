/*
 * Shows a book's chapters for listening. newInstance puts the book id, name and chapter count into
 * the arguments, onCreate copies them into fields, and onViewCreated binds the views and then
 * starts loadEpisodes. Loading fetches the whole chapter array on a background thread. It then
 * posts either an adapter or an error state to the UI thread, and the error state's retry button
 * calls loadEpisodes again. The adapter puts one header row before the chapters, and the header's
 * button reverses the same array the adapter reads, so the list order flips in place. Row binding
 * formats dates and word counts through two caches that the loader also fills.
 */
package com.baidu.shucheng.ui.listen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookdetail.BookReadLauncher;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.ChapterParser;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class ChapterListFragment extends BaseFragment {
    private String bookId, bookName;
    private RecyclerView chapterList;
    private View emptyStateView;
    private ProgressBar progressBar;
    private ImageView errorIcon;
    private TextView errorText;
    private Button retryButton;
    private int episodeCount;
    private String episodeSuffix;
    /**
     * Formatted strings keyed by the raw update time and the raw word count, so equal raw values
     * share one entry. They are concurrent maps because a background task fills them while row
     * binding on the UI thread reads and writes them.
     */
    public ConcurrentHashMap<Long, String> dateCache = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, String> wordCountCache = new ConcurrentHashMap<>();
    /**
     * Shared by every chapter row, and rows without an episode tag are ignored. The tag is parsed
     * with 0 as the default value, and the last-but-one argument passes whether the book is
     * missing from the shelf.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != v.getTag(R.id.tag_episode_id)) {
                boolean isBookInShelf = BookShelfDao.containsBook(bookId);
                BookReadLauncher
                    .launch(getHostActivity(), bookId, bookName, true, Utils.parseInt(v.getTag(R.id.tag_episode_id).toString(), 0), !isBookInShelf, 1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was not built through newInstance; the three fields
        // then keep their defaults of null, null and 0.
        Bundle args = getArguments();
        if (null != args) {
            this.bookId = args.getString("bookId");
            this.bookName = args.getString("bookName");
            this.episodeCount = args.getInt("episodeCount");
        }
        // Text appended after the formatted date in each row.
        this.episodeSuffix = ApplicationInit.baseContext.getString(R.string.listen_contentchapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chapterlist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loading starts, because the UI-thread step of loadEpisodes
        // writes to them.
        bindViews(view);
        loadEpisodes();
    }

    private void loadEpisodes() {
        // Network loading runs off the UI thread. Any exception is logged and leaves the result
        // null, and the UI step treats null the same as an empty list.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Starts at page 1 with a size of 100000, so one request covers every chapter of a
                // book.
                String book_update_url = UrlBuilder.buildChapterListUrl(bookId, 1, 100000, 0);
                ZoneChapter[] result = null;
                try {
                    result = ChapterLoader.loadChapters(new ChapterParser(), book_update_url, bookId, bookName, 1, 100000, "", false, 0);
                } catch (Exception e) {
                    Logger.logError(e);
                }
                final ZoneChapter[] finalResult = result;
                // Pre-fills the caches on a separate background task so the UI step does not wait
                // for formatting; binding later fills any entry this task has not reached yet.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (null != finalResult) {
                            int length = finalResult.length;
                            for (int i = 0; i < length; i++) {
                                ZoneChapter episode = finalResult[i];
                                long update_time = episode.getUpdateTime();
                                dateCache.put(update_time, Utils.formatDate(update_time));
                                int word_count = episode.getWordCount();
                                wordCountCache.put(word_count, Utils.formatWordCount((long) word_count));
                            }
                        }
                    }
                });
                // The header title uses the chapter count passed in the arguments, not the length
                // of the loaded array.
                ListenHeaderItem header = new ListenHeaderItem(ApplicationInit.baseContext.getString(R.string
                    .listen_volume, Integer.valueOf(episodeCount)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load (null) and a zero-length array both take the error branch,
                        // which shows the error icon and the no-data text and makes retry visible.
                        if (null != finalResult && finalResult.length > 0) {
                            emptyStateView.setVisibility(View.GONE);
                            chapterList.setAdapter(new ChapterListAdapter(header, finalResult));
                        } else {
                            emptyStateView.setVisibility(View.VISIBLE);
                            errorIcon.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            errorText.setText(R.string.no_data_try_again);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
    }

    private void bindViews(@NonNull View view) {
        chapterList = view.findViewById(R.id.chapter_list);
        emptyStateView = view.findViewById(R.id.ll_empty_view);
        progressBar = view.findViewById(R.id.pb_common_loading);
        errorIcon = view.findViewById(R.id.iv_common_error);
        errorText = view.findViewById(R.id.tv_common_error);
        retryButton = view.findViewById(R.id.btn_common_retry);
        // Switches the empty view to its loading look before reloading. The retry button becomes
        // INVISIBLE, which keeps its space but stops it from taking clicks, so a second tap cannot
        // start another load meanwhile.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyStateView.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                errorText.setText(R.string.list_refreshing);
                retryButton.setVisibility(View.INVISIBLE);
                loadEpisodes();
            }
        });
        /// 设置空状态页默认状态
        emptyStateView.setVisibility(View.VISIBLE);
        // Until the first result arrives, the empty view shows its loading content and retry stays
        // hidden.
        retryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the three values under the same keys that onCreate reads back, so the keys must match
     * in both places.
     */
    public static ChapterListFragment newInstance(String bookId, String bookName, int episodeCount) {
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putString("bookName", bookName);
        bundle.putInt("episodeCount", episodeCount);
        ChapterListFragment fragment = new ChapterListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    class ChapterItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView, dateView, episodeNameView, wordCountView;

        public ChapterItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.episode_title);
            dateView = itemView.findViewById(R.id.episode_published_date);
            episodeNameView = itemView.findViewById(R.id.episode_name);
            wordCountView = itemView.findViewById(R.id.episode_word_count);
        }

        /**
         * Fills one row. The shown number is the chapter index plus one (index 0 shows "1"), the
         * chapter name goes into dateView, and the formatted update date plus the suffix goes into
         * episodeNameView.
         */
        public void bind(ZoneChapter episode) {
            if (null != this.itemView) {
                /// 设置章节ID
                this.itemView.setTag(R.id.tag_episode_id, episode.getChapterId());
                this.itemView.setOnClickListener(itemClickListener);
            }
            if (null == episode) {
                return;
            }
            /// 标题
            this.titleView.setText(String.valueOf(episode.getIndex() + 1));
            /// 章节名
            this.dateView.setText(episode.getChapterName());
            long episodeUpdateDateRaw = episode.getUpdateTime();
            // Looks up the cache by raw timestamp; a missing or empty entry is formatted here and
            // stored for later rows.
            String update_date = dateCache.get(episodeUpdateDateRaw);
            if (TextUtils.isEmpty(update_date)) {
                update_date = Utils.formatDate(episodeUpdateDateRaw);
                dateCache.put(episodeUpdateDateRaw, update_date);
            }
            int wordCountRaw = episode.getWordCount();
            String wordCount = wordCountCache.get(wordCountRaw);
            if (TextUtils.isEmpty(wordCount)) {
                wordCount = Utils.formatWordCount((long) wordCountRaw);
                wordCountCache.put(wordCountRaw, wordCount);
            }

            this.episodeNameView.setText(update_date);
            this.episodeNameView.append(episodeSuffix);

            // A word count of zero or less hides the count but keeps its space, so the row layout
            // does not shift.
            this.wordCountView.setVisibility(wordCountRaw > 0 ? View.VISIBLE : View.INVISIBLE);
            this.wordCountView.setText(wordCount);
        }


    }

    /**
     * Header row holder. Its click handler captures the header item, the adapter and the array
     * passed in the latest bind.
     */
    class ActionHeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleText, reverseButton;

        public ActionHeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.listen_header_title);
            reverseButton = (TextView) itemView.findViewById(R.id.reverse_button);
        }

        public void bind(final ListenHeaderItem headerItem, final ChapterListAdapter adapter, final ZoneChapter[] episodes) {
            if (null == headerItem) {
                return;
            }
            titleText.setText(headerItem.getTitle());
            int order = headerItem.getOrder();
            // Order 0 is ascending, so the button offers the reverse-order label; order 1 offers
            // the normal-order label.
            reverseButton.setText(order == 0 ? R.string.listen_reverse_order : R.string.listen_order);
            reverseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /// 为0是正序排
                    int order = headerItem.getOrder();

                    if (order == 0) {
                        headerItem.setOrder(1);
                    } else {
                        headerItem.setOrder(0);
                    }
                    if (null != episodes && null != adapter) {
                        int length = episodes.length;
                        // Swaps pairs from both ends up to the middle; with 5 chapters it swaps
                        // 0↔4 and 1↔3 and leaves 2. The adapter holds this same array, so
                        // notifyDataSetChanged redraws every row in the new order, including the
                        // header with its toggled label.
                        for (int j = 0; j < length / 2; j++) {
                            ZoneChapter chapter = episodes[j];
                            episodes[j] = episodes[length - 1 - j];
                            episodes[length - 1 - j] = chapter;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Adapter over one header item and the chapter array. Position 0 is the header (view type 0),
     * and any position p ≥ 1 shows episodes[p - 1].
     */
    public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ListenHeaderItem headerItem;
        private ZoneChapter[] episodes;

        public ChapterListAdapter(ListenHeaderItem headerItem, ZoneChapter[] episodes) {
            this.headerItem = headerItem;
            this.episodes = episodes;

        }

        @Override
        public int getItemCount() {
            // Adds one row for the header; a null array yields no rows at all, not even the
            // header.
            return episodes == null ? 0 : (episodes.length + 1);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ActionHeaderHolder actionItemHolder = (ActionHeaderHolder) holder;
                actionItemHolder.bind(headerItem, this, episodes);
            } else {
                ChapterItemHolder episodeHolder = (ChapterItemHolder) holder;
                episodeHolder.bind(episodes[position - 1]);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ActionHeaderHolder(LayoutInflater
                    .from(getHostActivity()).inflate(R.layout.fragment_chapterlist_header, parent, false));
            } else {
                return new ChapterItemHolder(
                    LayoutInflater.from(getHostActivity())
                        .inflate(R.layout.fragment_chapterlist_item, parent, false)
                );
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }


}
